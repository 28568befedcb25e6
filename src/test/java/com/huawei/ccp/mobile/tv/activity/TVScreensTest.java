/*
 * End-to-end tests of the TV screens against a BackEnd started over a fresh StoreFixture directory
 * and used as the proxy, on a 1920x1080 mdpi screen. The preview's rotation is driven by static
 * flags and the propagatePics list in DateUtils; resetRotation clears them before each test and
 * between runs within a test. runPreview advances time through step, records each view added to
 * the preview container in `shown`, and collects the visible list items and staff texts in
 * `texts`. The tests then use after to check which view followed which. The last test goes from
 * LoadingActivity to TVMainActivity for Germany and checks that screen's content and update text.
 */
package com.huawei.ccp.mobile.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.request.Request;
import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.bean.RepairInfo;
import com.huawei.ccp.mobile.tv.utils.DateUtils;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.weight.RepairView;
import com.huawei.ccp.mobile.tv.weight.StaffListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.BackEnd;
import standin.StoreFixture;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class TVScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File store;
    private BackEnd be;
    /** Views put into the preview container, and "Pictures" when the picture view comes up. */
    private final List<String> shown = new ArrayList<>();
    /**
     * Never cleared, so within one test it keeps the texts from every runPreview call.
     */
    private final List<String> texts = new ArrayList<>();

    @Before
    public void setUp() {
        store = StoreFixture.make();
        be = BackEnd.start(store);
        be.useAsProxy();
        resetRotation();
    }

    private void resetRotation() {
        // Every rotation flag goes back to false and the picture list is emptied, so one run's
        // state cannot pick the next view of another.
        DateUtils.isRequestRepairComplete = DateUtils.isRequestStaffComplete = DateUtils.isRequestPropagateComplete = false;
        DateUtils.isShowRepairView = DateUtils.isShowStaffListView = DateUtils.isShowPropagateView = false;
        DateUtils.isFinishShowWait = DateUtils.isFinishShowRepair = DateUtils.isShowRepairViewNoData = false;
        DateUtils.isChangeStaffListView = false;
        DateUtils.propagatePics.clear();
    }

    @After
    public void tearDown() {
        be.stop();
    }

    private void signIn(String user, String partner, String country, String style) {
        IPreferences.saveUserToken("tok-" + user);
        IPreferences.saveKey("key-" + user);
        IPreferences.savePartnerCode(partner);
        IPreferences.setCountry(country);
        IPreferences.saveRepairStyle(style);
    }

    /** The host's part: the clock, the looper, and (if asked) the services the app started. */
    private void step(boolean runServices) throws Exception {
        // Each step moves simulated time by 100 ms, then sleeps 10 ms of real time so background
        // threads can post their results.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(10);
        // Every started service is taken off the queue; when runServices is false they are
        // discarded and never run.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (runServices) {
                // The service class is resolved from the intent through the package manager,
                // loaded by name and started like a real start.
                String cls = app.getPackageManager().resolveService(i, 0).serviceInfo.name;
                Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), i).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Depth-first and pre-order: v itself is tested before its children, so results come in layout
     * order.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /** The first item of each list or grid under v, as text. */
    private static List<String> firstItems(View v) {
        List<String> items = new ArrayList<>();
        for (AdapterView<?> list : find(v, AdapterView.class, new ArrayList<AdapterView>())) {
            // Lists with no adapter or no items add nothing, so the result can be shorter than the
            // number of lists.
            if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                Object item = list.getAdapter().getItem(0);
                // Repair rows give their queueing number, such as "A001"; any other item gives its
                // string form.
                items.add(item instanceof RepairInfo ? ((RepairInfo) item).queueingNo : "" + item);
            }
        }
        return items;
    }

    /** Runs TVPreviewActivity until the step after `last` shows, noting what the container shows. */
    private ActivityController<TVPreviewActivity> runPreview(boolean runServices, String last) throws Exception {
        ActivityController<TVPreviewActivity> c = Robolectric.buildActivity(TVPreviewActivity.class).setup();
        ViewGroup box = c.get().findViewById(R.id.llt_preview_contain);
        View pictures = c.get().findViewById(R.id.ivw_Propagate);
        shown.clear();
        box.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                shown.add(child.getClass().getSimpleName());
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Stops after 400 steps (40 s of simulated time) or once `last` has appeared with
        // something after it. For example, [StaffListView] keeps going, while [StaffListView,
        // Pictures] with last StaffListView stops, because indexOf finds the first occurrence at
        // 0, which is less than 1.
        for (int i = 0; i < 400 && !(shown.contains(last) && shown.indexOf(last) < shown.size() - 1); i++) {
            // The picture view is not a child of the container, so its arrival is caught as a
            // change from not visible to visible across one step.
            boolean picturesBefore = pictures.getVisibility() == View.VISIBLE;
            step(runServices);
            if (!picturesBefore && pictures.getVisibility() == View.VISIBLE) {
                shown.add("Pictures");
            }
            // Only the container's first child is inspected at each step.
            View v = box.getChildAt(0);
            if (v instanceof RepairView) {
                texts.addAll(firstItems(v));
            } else if (v instanceof StaffListView) {
                for (TextView t : find(v, TextView.class, new ArrayList<TextView>())) {
                    texts.add(t.getText().toString());
                }
                View honour = v.findViewById(R.id.lvw_honour);
                texts.add("medals " + ((ViewGroup) honour).getChildCount());
                // Glide keeps its Request as the view's tag, so a Request tag means a photo load
                // was started.
                texts.add("photo " + (v.findViewById(R.id.ivw_photo).getTag() instanceof Request));
            }
        }
        return c;
    }

    private String after(String view) {
        int i = shown.indexOf(view);
        // Returns null when the view never showed or showed last.
        return i >= 0 && i < shown.size() - 1 ? shown.get(i + 1) : null;
    }

    @Test
    public void previewRotatesRepairStaffAndPictures() throws Exception {
        signIn("cn", "P-CN", "China", "1");
        // Services run here, so pictures are downloaded and can follow the staff view.
        ActivityController<TVPreviewActivity> c = runPreview(true, "Pictures");
        assertTrue(texts.toString(), texts.contains("A001") && texts.contains("B001"));
        assertTrue(texts.toString(), texts.contains("Manager A") && texts.contains("Assistant B")
                && texts.contains("Assistant C") && texts.contains("medals 1") && texts.contains("photo true"));
        assertEquals("Welcome P-CN", ((TextView) c.get().findViewById(R.id.tvw_warm_prompt)).getText().toString());
        assertEquals(shown.toString(), "Pictures", after("StaffListView"));
        assertTrue(shown.toString(), after("Pictures") != null);
        c.destroy();
    }

    @Test
    public void afterTheStaffComePicturesElseRepairElseTheStaffAgain() throws Exception {
        signIn("cn", "P-CN", "China", "1");
        File config = new File(store, "partners/P-CN/config.json");
        // Raises requestServiceTime in the partner's configuration from 3 to 600 before the screen
        // reads it.
        String slowPolls = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)
                .replace("\"requestServiceTime\":3", "\"requestServiceTime\":600");
        Files.write(config.toPath(), slowPolls.getBytes(StandardCharsets.UTF_8));
        // no picture downloaded: the repair view follows
        runPreview(false, "StaffListView").destroy();
        // Services are not run, so the picture list stays undownloaded.
        assertEquals(shown.toString(), "RepairView", after("StaffListView"));
        // no repair data either: the staff view starts again
        Files.write(new File(store, "partners/P-CN/waitPickup.json").toPath(), "[]".getBytes());
        Files.write(new File(store, "partners/P-CN/repairProgress.json").toPath(), "[]".getBytes());
        // The first run left the rotation flags set, so they are cleared before running again.
        resetRotation();
        runPreview(false, "StaffListView").destroy();
        assertEquals(shown.toString(), "StaffListView", after("StaffListView"));
    }

    @Test
    public void afterThePicturesWithNothingLeftComesTheEmptyRepairView() throws Exception {
        signIn("cn", "P-CN", "China", "1");
        // Every list is emptied and the employees answer has no managers and no staff, so there is
        // nothing left for the rotation to show.
        for (String list : new String[]{"waitPickup", "repairProgress", "servStyle"}) {
            Files.write(new File(store, "partners/P-CN/" + list + ".json").toPath(), "[]".getBytes());
        }
        Files.write(new File(store, "partners/P-CN/employees.json").toPath(), "{\"managerList\":[],\"List\":[]}".getBytes());
        ActivityController<TVPreviewActivity> c = Robolectric.buildActivity(TVPreviewActivity.class).setup();
        ViewGroup box = c.get().findViewById(R.id.llt_preview_contain);
        // Emptying the container makes child 0 whatever changePropagateView adds.
        box.removeAllViews();
        // Marking both requests complete by hand skips waiting for the screen's own requests.
        DateUtils.isRequestRepairComplete = DateUtils.isRequestStaffComplete = true;
        DateUtils.propagatePics.add("pic1"); // not downloaded
        // Called directly, with one picture listed but not downloaded.
        c.get().changePropagateView();
        ShadowLooper.idleMainLooper();
        assertTrue(box.getChildAt(0) instanceof RepairView);
        c.destroy();
    }

    @Test
    public void mainScreenShowsPicturesRepairMarqueeClockAndVersion() throws Exception {
        signIn("de", "P-DE", "Germany", "2");
        // A German session makes the loading screen start TVMainActivity.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent next = null;
        // Up to 100 steps without running services, until the loading screen starts its next
        // activity.
        for (int i = 0; i < 100 && next == null; i++) {
            step(false);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(TVMainActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is used to build the main screen, which Robolectric would not launch
        // by itself.
        ActivityController<TVMainActivity> c = Robolectric.buildActivity(TVMainActivity.class, next).setup();
        TVMainActivity a = c.get();
        ViewFlipper left = a.findViewById(R.id.vf_main_left);
        View repair = a.findViewById(R.id.flt_main_repair);
        // Services run this time so that the pictures load. The loop ends when the flipper's first
        // child has a Glide request and both repair lists show a first item.
        for (int i = 0; i < 100 && !(left.getChildAt(0).getTag() instanceof Request && firstItems(repair).size() == 2); i++) {
            step(true);
        }
        assertTrue(left.getChildAt(0).getTag() instanceof Request);
        assertTrue(left.isFlipping());
        assertEquals("[A001, B001]", firstItems(repair).toString());
        assertEquals("Welcome P-DE", ((TextView) a.findViewById(R.id.tvw_main_prompt)).getText().toString());
        String clock = ((TextView) a.findViewById(R.id.tvw_main_time)).getText().toString();
        // The clock must show two one- or two-digit numbers and a four-digit year, a 12-hour time
        // with AM or PM, two spaces and a weekday name.
        assertTrue(clock, clock.matches("\\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d\\d (AM|PM)  \\w+day"));

        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ibv_update).performClick();
        TextView version = a.findViewById(R.id.tvw_main_version);
        // The update check's answer arrives on another thread, so steps are run until the version
        // text becomes visible.
        for (int i = 0; i < 100 && version.getVisibility() != View.VISIBLE; i++) {
            step(false);
        }
        assertEquals("New version 2.2.0 found, updating", version.getText().toString());
        c.destroy();
    }
}
