/*
 * Tests backgroundPostImage, the service that uploads one picture by file name, and MainActivity's
 * push loop, which decides whether to start it. Upload tests write a picture under
 * Pictures/Belgorage, add its record and run the service. They then check the FTP store returned
 * by StubHarness.start, the local file, the database and the MediaIndex provider. Push tests set
 * the network and settings, start the screen and let five seconds pass so the loop runs once.
 */
package pelvoria.belgotraque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import clubstubs.StubHarness;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The push loop of MainActivity and the background upload of one picture. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final database_handler db = new database_handler(app);
    private Path ftpStore;

    @Before
    public void startStubs() throws Exception {
        ftpStore = StubHarness.start();
    }

    /** The device's media index, played here by a list of the indexed paths. */
    public static class MediaIndex extends ContentProvider {
        /**
         * Holds paths in the order they were indexed; tests seed the list and compare it after an
         * upload.
         */
        final List<String> paths = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Records the file path from the _data column and answers a URI whose id is the new
            // list size, 1 for the first insert.
            paths.add(values.getAsString("_data"));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        public int delete(Uri uri, String selection, String[] args) {
            // Takes the path as the first selection argument and returns 1 only if that path was
            // listed.
            return paths.remove(args[0]) ? 1 : 0;
        }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private static File pictures(String folder) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
    }

    private static void upload(String name) {
        Intent intent = new Intent().putExtra(backgroundPostImage.PARAM_IN_MSG, name);
        // create then handleIntent runs the service's work on the test thread, so results can be
        // checked as soon as it returns.
        Robolectric.buildIntentService(backgroundPostImage.class, intent).create().handleIntent();
    }

    @Test
    public void uploadSendsThePictureAndFilesItByMoment() throws Exception {
        File taken = new File(pictures("Belgorage"), "BW_1_ann_Ann_20261217101500.jpg");
        taken.getParentFile().mkdirs();
        pictures("Belgorage-During").mkdirs();
        Files.write(taken.toPath(), new byte[] {1, 2, 3, 4});
        // Registered under the "media" authority that MediaStore URIs use, so the app's index
        // calls land in this list.
        MediaIndex media = Robolectric.setupContentProvider(MediaIndex.class, "media");
        media.paths.add(taken.getPath());
        // Moment D sends the picture into Belgorage-During once it has been uploaded.
        db.insertPicRecord(taken.getName(), "wall cloud", "50.8503", "4.3517", "237", "SW", "17/12/2026 10:15:00", "D");

        upload(taken.getName());

        assertNull(db.getUnsentPictureName());
        // The four bytes reach the FTP root under the same file name.
        assertEquals(4, Files.size(ftpStore.resolve(taken.getName())));
        assertFalse(taken.exists());
        File filed = new File(pictures("Belgorage-During"), taken.getName());
        assertTrue(filed.exists());
        // The old path left the index, and the moved file's path was added in its place.
        assertEquals(List.of(filed.getPath()), media.paths);

        // With no folder for its moment the picture stays, and so does its index entry
        File kept = new File(pictures("Belgorage"), "BW_4_ann_Ann_20261217101800.jpg");
        Files.write(kept.toPath(), new byte[] {5, 6});
        media.paths.add(kept.getPath());
        // No folder exists for moment B, so after the upload the file stays where it was and the
        // index is unchanged.
        db.insertPicRecord(kept.getName(), "", "50.8503", "4.3517", "237", "SW", "17/12/2026 10:18:00", "B");
        upload(kept.getName());
        assertTrue(kept.exists());
        assertEquals(List.of(filed.getPath(), kept.getPath()), media.paths);
    }

    @Test
    public void uploadWithNoServerCountsATry() throws Exception {
        File taken = new File(pictures("Belgorage"), "BW_2_ann_Ann_20261217101600.jpg");
        taken.getParentFile().mkdirs();
        Files.write(taken.toPath(), new byte[] {5});
        db.insertPicRecord(taken.getName(), "", "50.8503", "4.3517", "90", "E", "17/12/2026 10:16:00", "B");
        // The finally block brings the FTP server back even if the upload throws, so later tests
        // find it up.
        StubHarness.ftpRunning(false);
        try {
            upload(taken.getName());
        } finally {
            StubHarness.ftpRunning(true);
        }
        assertEquals(taken.getName(), db.getUnsentPictureName());
        // The failed attempt counts one try, and the record stays unsent with its file still in
        // place.
        assertTrue(db.getAllPendingPicture().get(0).contains("Tentative : 1  Dispatch : nothing"));
        assertTrue(taken.exists());
    }

    /** Starts the main screen on the given network and lets its push loop run once. */
    private MainActivity pushOn(int networkType) {
        // Each call adds one more record with moment A, so later calls in the same test find
        // earlier records still queued.
        db.setSettingValue("QUOTAPIC", "5");
        db.setSettingValue("BUSY", "NO");
        db.setSettingValue("LIVE", "0");
        db.insertPicRecord("BW_3_ann_Ann_20261217101700.jpg", "", "50.8503", "4.3517", "0", "N", "17/12/2026 10:17:00", "A");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five seconds on the clock let the push loop's first run happen.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return main;
    }

    @Test
    public void pushLoopOnWifiPostsMetadataAndStartsTheUpload() {
        MainActivity main = pushOn(ConnectivityManager.TYPE_WIFI);
        Intent started = shadowOf(main).getNextStartedService();
        // On wifi, the loop starts the upload service for the queued picture.
        assertEquals(backgroundPostImage.class.getName(), started.getComponent().getClassName());
        assertEquals("BW_3_ann_Ann_20261217101700.jpg", started.getStringExtra(backgroundPostImage.PARAM_IN_MSG));
        // BUSY is back to NO after the loop's pass, and the record shows one try.
        assertEquals("NO", db.getSettingValue("BUSY"));
        assertTrue(db.getAllPendingPicture().get(0).contains("Tentative : 1  Dispatch : nothing"));
    }

    @Test
    public void pushLoopHoldsBackWhenFrozenOnWifiOnlyOn2gOrBusy() {
        // Frozen transfers start nothing, even on wifi.
        db.setOnFreezeTransfert();
        assertNull(shadowOf(pushOn(ConnectivityManager.TYPE_WIFI)).getNextStartedService());
        db.setOffFreezeTransfert();
        // Mobile data starts nothing until wifi-only is switched off; after that, EDGE (2G) is
        // still held back and LTE passes.
        assertNull(shadowOf(pushOn(ConnectivityManager.TYPE_MOBILE)).getNextStartedService());
        db.setOffTransfertOnlyWifi();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertNull(shadowOf(pushOn(ConnectivityManager.TYPE_MOBILE)).getNextStartedService());
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertNotNull(shadowOf(pushOn(ConnectivityManager.TYPE_MOBILE)).getNextStartedService());

        // With BUSY set, the loop's next run only warns.
        db.setSettingValue("BUSY", "YES");
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("ALREADY BUSY", ShadowToast.getTextOfLatestToast());
    }
}
