/*
 * Runs EDMManager downloads and uploads against a fresh BackEnd over a new StoreFixture store for
 * each test. Results come back as local broadcasts, and a LocalReceiver turns them into rows in
 * got. host plays the platform's part: it hands the intents EDMManager started to the service the
 * manifest names, then runs the main looper until the expected number of rows exists. got is not
 * cleared within a test, so a second host call counts the rows of the first as well.
 */
package com.huawei.mcloud.edm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.ccp.mobile.tv.utils.StringUtils;
import com.huawei.ccp.mobile.tv.utils.proxy.ShopNetConstants;
import com.huawei.ccp.mobile.tv.utils.proxy.ShopNetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BackEnd;
import standin.StoreFixture;

@RunWith(RobolectricTestRunner.class)
public class EDMTransferTest {
    /**
     * Rows in arrival order: "ok" with docName, filePath, docId and progress, or "fail" with
     * errorMsg and filePath.
     */
    private final List<String[]> got = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String tokenUrl = ShopNetworkUtils.getBusinessUrl(ShopNetConstants.GET_SOA2);
    /**
     * Uploaded files land here under docs/ named by their new doc id.
     */
    private File store;
    private BackEnd be;

    @Before
    public void setUp() {
        store = StoreFixture.make();
        be = BackEnd.start(store);
        be.useAsProxy();
        IntentFilter filter = new IntentFilter(ConstantUtil.BROADCAST_DOWNLOAD_ACTION);
        filter.addAction(ConstantUtil.BROADCAST_UPLOAD_ACTION);
        // One receiver handles both the download and the upload actions.
        LocalBroadcastManager.getInstance(app).registerReceiver(new LocalReceiver(new IEDMResult() {
            public void onSuccess(String docName, String filePath, String docId, int progress) {
                StringUtils.renameToDocid(docName, filePath, docId); // as TVPreviewActivity does
                got.add(new String[]{"ok", docName, filePath, docId, "" + progress});
            }

            public void onFaild(String errorMsg, String filePath) {
                got.add(new String[]{"fail", errorMsg, filePath});
            }
        }), filter);
    }

    @After
    public void tearDown() {
        be.stop();
    }

    /** The host's part: runs the started intents on the service named by the manifest, then the looper. */
    private void host(int broadcasts) throws Exception {
        // One controller is built for the first intent and reused for all later ones in the same
        // call.
        ServiceController<? extends Service> service = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String cls = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
            service = service != null ? service : Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), intent).create();
            service.get().onStartCommand(intent, 0, 1); // each intent before the looper runs
        }
        Thread.sleep(500); // the intents are handled
        assertFalse("stopped with work queued", shadowOf(service.get()).isStoppedBySelf());
        // Up to 500 rounds 20 ms apart, about 10 s. The exact count is then asserted, so an extra
        // broadcast fails the test as well.
        for (int i = 0; i < 500 && got.size() < broadcasts; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(broadcasts, got.size());
    }

    @Test
    public void downloadArrivesUnderItsDocId() throws Exception {
        String dir = EDMCacheUtils.getPicFilePath(app);
        new EDMManager(app).downloadSavePath(dir, "pic1", tokenUrl);
        host(1);
        // docName gains the .png postfix, progress ends at 100, and the doc id stays pic1.
        assertArrayEquals(new String[]{"ok", "pic1.png", new File(dir, "pic1.png").getPath(), "pic1", "100"}, got.get(0));
        assertTrue(new File(dir, "pic1.png").length() > 0);
    }

    @Test
    public void queuedDownloadsEachUseTheirOwnUrl() throws Exception {
        String dir = EDMCacheUtils.getPicFilePath(app);
        EDMManager edm = new EDMManager(app);
        edm.downloadSavePath(dir, "pic1", tokenUrl);
        // The second download uses a token path the back end does not know. It must fail while the
        // first succeeds, which shows each queued intent keeps its own URL.
        edm.downloadSavePath(dir, "photo1", ShopNetworkUtils.getBusinessUrl("base/noSuchToken"));
        host(2);
        assertEquals("ok", got.get(0)[0]);
        assertEquals("fail", got.get(1)[0]);
    }

    @Test
    public void uploadBringsBackNewDocIds() throws Exception {
        File a = new File(app.getFilesDir(), "a.txt"), b = new File(app.getFilesDir(), "b.txt");
        Files.write(a.toPath(), "first".getBytes());
        Files.write(b.toPath(), "second".getBytes());
        new EDMManager(app).upload(Arrays.asList(a.getPath(), b.getPath()));
        host(2);
        for (int i = 0; i < 2; i++) {
            String[] r = got.get(i);
            assertEquals(Arrays.toString(r), "ok", r[0]);
            assertEquals((i == 0 ? a : b).getPath(), r[2]);
            // Each upload's content must be found in the store under its new doc id.
            assertEquals(i == 0 ? "first" : "second", new String(Files.readAllBytes(new File(store, "docs/" + r[3] + ".txt").toPath())));
        }
    }

    @Test
    public void failuresReachOnFaild() throws Exception {
        EDMManager edm = new EDMManager(app);
        // download with a postfix starts the service with an empty URL extra.
        edm.download(EDMCacheUtils.getPicFilePath(app), "pic1", "jpg"); // the postfix stays the postfix
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("jpg", intent.getStringExtra(ConstantUtil.INTENT_DOWNLOAD_POSTFIX));
        assertEquals("", intent.getStringExtra(ConstantUtil.INTENT_DOWNLOAD_URL));

        edm.downloadSavePath(EDMCacheUtils.getPicFilePath(app), "nosuch", tokenUrl);
        host(1);
        assertEquals("fail", got.get(0)[0]);
        // For a failed download the row's file path is the doc id.
        assertEquals("nosuch", got.get(0)[2]);

        String missing = new File(app.getFilesDir(), "missing.txt").getPath();
        edm.upload(new ArrayList<>(Arrays.asList(missing)));
        // 2 because got already holds the failed download's row.
        host(2);
        assertEquals("fail", got.get(1)[0]);
        assertEquals(missing, got.get(1)[2]);
    }
}
