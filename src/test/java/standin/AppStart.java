/*
 * The start: runs the app in its host, here Robolectric, against the back-end stand-in and the sample data of
 * stubs/data. It does only the host's part: it opens the launcher activity, types the account and picks the country
 * given on the command line and presses login, then runs the main looper and moves the clock on, brings up the
 * activities and runs the services that the app started, and prints each screen and the texts that it shows.
 * Run by the README's start command (mvn test -Dtest=AppStart ...), not by the test run.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs on a 1920×1080 landscape, mdpi screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class AppStart {
    private static BackEnd backEnd;
    /**
     * One controller per service class, so later intents go to the same running service.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Activity screen;
    /**
     * The last printed screen summary, so only changes get printed.
     */
    private String shown = "";
    private CharSequence toast;

    /** The network is there before the app starts, as on a device. */
    @BeforeClass
    public static void network() {
        backEnd = BackEnd.start(new File("stubs/data"));
        backEnd.useAsProxy();
    }

    @Test
    public void start() throws Exception {
        // Defaults apply when no property is given: account store.cn, country China, 120 simulated
        // seconds.
        String account = System.getProperty("start.account", "store.cn");
        String country = System.getProperty("start.country", "China");
        int seconds = Integer.parseInt(System.getProperty("start.seconds", "120"));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        // find returns views in layout order, so this is the first visible edit field.
        EditText accountField = find(screen.getWindow().getDecorView(), EditText.class).get(0);
        accountField.setText(account);
        pickCountry(country);
        print(0);
        for (TextView v : find(screen.getWindow().getDecorView(), TextView.class)) {
            // Takes the first clickable text view that is not an edit field and whose text
            // contains "log" in any case, and clicks only that one.
            if (!(v instanceof EditText) && v.isClickable() && v.getText().toString().toLowerCase().contains("log")) {
                System.out.println("[host] login as " + account + " (" + country + ")");
                v.performClick();
                break;
            }
        }
        // Each step runs 100 ms of main-looper time, so 120 seconds make 1200 steps, and a print
        // every tenth step is once per simulated second. The short real sleep gives background
        // threads time to work.
        for (int step = 0; step < seconds * 10; step++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            runStartedServices(app);
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only intents that name a component are opened.
            if (next != null && next.getComponent() != null) {
                open(next);
            }
            if (step % 10 == 0) {
                print(step / 10);
            }
        }
        System.out.println("[host] records at the analytics collector: " + backEnd.collected().size());
        backEnd.stop();
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity up to resume; clearing shown makes sure the new screen gets
        // printed.
        screen = Robolectric.buildActivity(type, intent).setup().get();
        shown = "";
        System.out.println("\n== screen: " + type.getSimpleName());
    }

    private void pickCountry(String country) {
        for (RadioButton button : find(screen.getWindow().getDecorView(), RadioButton.class)) {
            // Clicks every radio button whose text equals the country, ignoring case.
            if (country.equalsIgnoreCase(button.getText().toString())) {
                button.performClick();
            }
        }
    }

    private void runStartedServices(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                // Implicit intents are resolved through the manifest.
                String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                        : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
                ServiceController<? extends Service> controller = services.get(name);
                if (controller == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    controller = Robolectric.buildService(type, intent).create();
                    services.put(name, controller);
                }
                controller.withIntent(intent).startCommand(0, services.size());
            } catch (Exception e) {
                System.out.println("[host] service not run: " + intent + " " + e);
            }
        }
    }

    private void print(int second) {
        CharSequence latest = ShadowToast.getTextOfLatestToast();
        // Compares by reference, so the same toast is not printed twice.
        if (latest != null && latest != toast) {
            toast = latest;
            System.out.println("[" + second + "s] toast: " + latest);
        }
        List<String> texts = new ArrayList<>();
        for (TextView v : find(screen.getWindow().getDecorView(), TextView.class)) {
            // Only shown views with non-blank text count.
            if (v.isShown() && v.getText().toString().trim().length() > 0) {
                texts.add(v.getText().toString().trim());
            }
        }
        int images = 0;
        for (ImageView v : find(screen.getWindow().getDecorView(), ImageView.class)) {
            images += v.isShown() && v.getDrawable() != null ? 1 : 0;
        }
        String now = String.join(" | ", texts) + " (" + images + " images)";
        if (!now.equals(shown)) {
            shown = now;
            System.out.println("[" + second + "s] " + screen.getClass().getSimpleName() + ": " + now);
        }
    }

    /**
     * Depth-first in layout order. A view that is not VISIBLE is skipped together with everything
     * under it, so hidden branches add nothing.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }
}
