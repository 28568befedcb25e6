/*
 * Stands in for the analytics collector (collector*.example, stats*.example), which can't be had.
 * The SDK posts Base64 of "record&@&3&@&cmd"; this decodes each post and keeps the record with its
 * type (the cmd) as "type: record".
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class AnalyticsCollector {

    private static final String SEPARATOR = "&@&3&@&";

    private final List<String> records = new CopyOnWriteArrayList<String>();

    /** Returns false when the body is not a record of the SDK. */
    boolean take(byte[] body) {
        String text;
        try {
            String base64 = new String(body, StandardCharsets.US_ASCII).trim().replace('-', '+').replace('_', '/');
            text = new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int i = text.lastIndexOf(SEPARATOR);
        if (i < 0) {
            return false;
        }
        records.add(text.substring(i + SEPARATOR.length()) + ": " + text.substring(0, i));
        return true;
    }

    List<String> records() {
        return new ArrayList<String>(records);
    }
}
