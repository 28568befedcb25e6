package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Test data for the back-end stand-in: writes a small store (two partners, their users, lists, staff,
 * documents and a release) into a new temp folder in the layout BackEnd reads.
 */
public final class StoreFixture {

    private StoreFixture() {
    }

    public static File make() {
        try {
            File dir = Files.createTempDirectory("store").toFile();
            user(dir, "cn.user", "P-CN", "tok-cn", "key-cn", "China", "CN", "1");
            user(dir, "de.user", "P-DE", "tok-de", "key-de", "Germany", "DE", "2");
            partner(dir, "P-CN");
            partner(dir, "P-DE");
            write(dir, "release.json", "{\"type\":\"0\",\"version\":\"2.2.0\",\"file\":\"ShopTV-2.2.0.apk\"}");
            write(dir, "ShopTV-2.2.0.apk", "release 2.2.0");
            new File(dir, "docs").mkdirs();
            Files.write(new File(dir, "docs/pic1.png").toPath(), png(0x33, 0x99, 0xff));
            Files.write(new File(dir, "docs/photo1.png").toPath(), png(0x99, 0x99, 0x99));
            Files.write(new File(dir, "docs/medal1.png").toPath(), png(0xff, 0xcc, 0x00));
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void user(File dir, String account, String partner, String token, String key, String country,
            String countryCode, String style) throws IOException {
        write(dir, "users/" + account + ".json", "{\"uniportalAccount\":\"" + account + "\",\"fullName\":\"User "
                + partner + "\",\"sex\":1,\"partnerCode\":\"" + partner + "\",\"partnerName\":\"Store " + partner
                + "\",\"countryName\":\"" + country + "\",\"countryCode\":\"" + countryCode + "\",\"styleName\":\""
                + style + "\",\"Token\":\"" + token + "\",\"Key\":\"" + key + "\"}");
    }

    private static void partner(File dir, String code) throws IOException {
        String p = "partners/" + code + "/";
        write(dir, p + "config.json", "{\"textInfo\":\"Welcome " + code + "\",\"pics\":[\"pic1\"],"
                + "\"honormedalImages\":[\"medal1\"],\"iforcePic\":[\"photo1\"],\"refreshTime\":1,"
                + "\"upgradeCheckTime\":1,\"picChangeTime\":2,\"repairProgressTime\":2,\"textRollTime\":2,"
                + "\"employeeinfotime\":2,\"requestServiceTime\":3,\"obtainemployeetime\":3}");
        write(dir, p + "waitPickup.json", "[{\"queueingNo\":\"A001\"},{\"queueingNo\":\"A002\"},{\"queueingNo\":\"A003\"}]");
        StringBuilder repairs = new StringBuilder("[");
        for (int s = 1; s <= 5; s++) {
            repairs.append(s > 1 ? "," : "").append("{\"queueingNo\":\"B00").append(s).append("\",\"repairStatus\":\"")
                    .append(s).append("\",\"light\":\"").append(s == 3 ? "3" : "4")
                    .append("\",\"tatStartTime\":\"2024-05-06 0").append(s).append(":30:00\"}");
        }
        String list = repairs.append("]").toString();
        write(dir, p + "repairProgress.json", list);
        write(dir, p + "servStyle.json", list);
        write(dir, p + "employees.json", "{\"slogan\":\"Service first\",\"iforcePic\":[\"photo1\"],\"managerList\":["
                + staff("Manager A", "Store manager") + "],\"List\":[" + staff("Assistant B", "Engineer") + ","
                + staff("Assistant C", "Engineer") + "]}");
    }

    private static String staff(String name, String position) {
        return "{\"name\":\"" + name + "\",\"positionname\":\"" + position + "\",\"servicenumber\":\"12\","
                + "\"satisfaction\":\"98\",\"imageid\":\"photo1\",\"medalList\":[{\"imageid\":\"medal1\"}]}";
    }

    private static void write(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A 1x1 RGB PNG of one colour. */
    static byte[] png(int r, int g, int b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0});
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[] {0, (byte) r, (byte) g, (byte) b});
        deflater.finish();
        byte[] z = new byte[64];
        int n = deflater.deflate(z);
        byte[] idat = new byte[n];
        System.arraycopy(z, 0, idat, 0, n);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int4(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int4(out, (int) crc.getValue());
    }

    private static void int4(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
