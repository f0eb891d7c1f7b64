/*
 * Drives the login, password-change, update and skycam screens, plus a direct FTP upload, against
 * the servers that StubHarness.start brings up. Each test checks screen text, toasts, started
 * activities and what lands in the settings database. Offline cases set the stubs.offline system
 * property, which the @After method clears so it cannot leak into the next test. FTP cases read
 * the port from the ftp.port property and fall back to 21.
 */
package pelvoria.belgotraque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.widget.TextView;

import clubstubs.StubHarness;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs that need the club's web service or FTP server, played by the stand-ins of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ClubServerJobsTest {
    /**
     * Opens the same application database the screens write to, so assertions read exactly what
     * they stored.
     */
    private final database_handler db = new database_handler(RuntimeEnvironment.getApplication());

    @Before
    public void startStubs() throws Exception {
        // Runs before every test, so each test finds the servers up.
        StubHarness.start();
    }

    @After
    public void online() {
        System.clearProperty("stubs.offline");
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only types and clicks; callers read lblmsg right away, so the login outcome is expected on
     * screen by the time performClick returns.
     */
    private activity_login login(String user, String password) {
        activity_login a = Robolectric.buildActivity(activity_login.class).setup().get();
        type(a, R.id.txtusername, user);
        type(a, R.id.txtpassword, password);
        a.findViewById(R.id.cmdenter).performClick();
        return a;
    }

    private static String next(Activity a) {
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        // Null when nothing was started, which is how a refused login or a failed update shows up.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void netLoginStoresTheAccountAndOpensMainScreen() {
        activity_login a = login("ann", "storm1");
        assertEquals("NET Login accepted, rerouting ...", text(a, R.id.lblmsg));
        // The request address must not contain the password, so the password travels outside the
        // URL.
        assertFalse(StubHarness.lastAddress().toString().contains("storm1"));
        assertEquals(MainActivity.class.getName(), next(a));
        assertEquals("ann", db.getSettingValue("USERNAME"));
        // These values come from the server's reply for this account and are copied into settings.
        assertEquals("17", db.getSettingValue("USERID"));
        assertEquals("Ann", db.getSettingValue("LASTFIRSTNAME"));
        assertEquals("5", db.getSettingValue("QUOTAPIC"));
        assertEquals("2", db.getSettingValue("UILEVELID"));
        assertEquals("Expert", db.getSettingValue("UILEVELTXT"));
        assertEquals("0", db.getSettingValue("LIVE"));
        // Local login answers "1|17", carrying the account id 17 stored from the net reply, while
        // neither the local_login table nor USERPASS holds the password as typed.
        assertEquals("1|17", db.checkLocalLogin("ann", "storm1"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "local_login", "passw = ?", new String[] {"storm1"}));
        assertNotEquals("storm1", db.getSettingValue("USERPASS"));
    }

    @Test
    public void netLoginRefusals() {
        activity_login wrong = login("ann", "nope");
        assertEquals("Login NOT accepted", text(wrong, R.id.lblmsg));
        assertNull(next(wrong));
        assertEquals("Access frozen, please contact Stormclub", text(login("bob", "hail2"), R.id.lblmsg));
        // An empty name is caught before any request and reported as a toast, not in lblmsg.
        login("", "x");
        assertEquals("Mandatory user name is missing", ShadowToast.getTextOfLatestToast());
        // A password of a single space counts as missing.
        login("ann", " ");
        assertEquals("Mandatory password is missing", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordChangeReachesNetAndLocalLogin() {
        login("cid", "squall4");
        activity_settings s = Robolectric.buildActivity(activity_settings.class).setup().get();
        type(s, R.id.txtNewPassword, "gale3");
        type(s, R.id.txtRepeatNewPassword, "gale3");
        // The settings screen changes the password for whichever account USERNAME names.
        s.findViewById(R.id.cmdChangePassword).performClick();
        assertEquals("Password changed ! (NET + Local)", ShadowToast.getTextOfLatestToast());
        assertEquals("https", StubHarness.lastAddress().getProtocol());
        // After the change, the server refuses the old password.
        assertEquals("Login NOT accepted", text(login("cid", "squall4"), R.id.lblmsg));
        // With USERNAME pointed at an account the server won't update, the NET step fails and no
        // local login is set up for that account with the new password ("0").
        db.setSettingValue("USERNAME", "bob");
        s.findViewById(R.id.cmdChangePassword).performClick();
        assertEquals("ERROR during password update (NET)", ShadowToast.getTextOfLatestToast());
        assertEquals("0", db.checkLocalLogin("bob", "gale3"));

        // Offline, login falls back to the local record, which already holds the new password,
        // while a change attempt still fails at the NET step.
        System.setProperty("stubs.offline", "true");
        activity_login local = login("cid", "gale3");
        assertEquals("LOCAL Login accepted, rerouting ...", text(local, R.id.lblmsg));
        assertEquals(MainActivity.class.getName(), next(local));
        assertEquals("Login NOT accepted", text(login("cid", "squall4"), R.id.lblmsg));
        s.findViewById(R.id.cmdChangePassword).performClick();
        assertEquals("ERROR during password update (NET)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateScreenShowsNotesAndItsButtonsLead() {
        // This is seeded so the test can see the update button clear it; LoginStartTest shows that
        // a recent lastDateTime makes the login screen skip straight to the main screen.
        db.setSettingValue("lastDateTime", "1");
        activity_update u = Robolectric.buildActivity(activity_update.class).setup().get();
        assertEquals("Faster picture upload.\n New skycam screen.\n", text(u, R.id.txtDescrWhatsNew));
        u.findViewById(R.id.cmdStartUpdate).performClick();
        Intent download = Shadows.shadowOf(u).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://www.downloads.example/Deploy/APK-Download.php", download.getDataString());
        assertNull(db.getSettingValue("lastDateTime"));
        u.findViewById(R.id.cmdLater).performClick();
        assertEquals(MainActivity.class.getName(), next(u));

        // Without update information the button only warns and starts nothing.
        System.setProperty("stubs.offline", "true");
        activity_update offline = Robolectric.buildActivity(activity_update.class).setup().get();
        offline.findViewById(R.id.cmdStartUpdate).performClick();
        assertEquals("No update information, please check the network", ShadowToast.getTextOfLatestToast());
        assertNull(next(offline));
    }

    /** Lets the main thread run until the test, run off it, has shown its result. */
    private static String awaitToast(int count) throws InterruptedException {
        // Waits up to 400 × 25 ms, ten seconds, for the toast count to reach count, idling the
        // main looper so results posted from the worker run; it returns the latest text even if
        // the count was never reached.
        for (int i = 0; i < 400 && ShadowToast.shownToastCount() < count; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void skycamTestLogsInThroughFtp() throws Exception {
        activity_skycam k = Robolectric.buildActivity(activity_skycam.class).setup().get();
        type(k, R.id.txtFTPAddress, "127.0.0.1");
        type(k, R.id.txtFTPPort, Integer.toString(Integer.getInteger("ftp.port", 21)));
        type(k, R.id.txtUsername, "skycam");
        type(k, R.id.txtPassword, "skypass");
        k.findViewById(R.id.cmdTest).performClick();
        // No toast exists right after the click, which shows the FTP test runs off the main
        // thread.
        assertNull(ShadowToast.getLatestToast());
        assertEquals("FTP connection testing OK", awaitToast(1));
        type(k, R.id.txtPassword, "wrong");
        k.findViewById(R.id.cmdTest).performClick();
        // A count of 2 waits for this second test's own toast instead of reading the first one
        // again.
        assertEquals("FTP connection testing FAILED", awaitToast(2));
    }

    @Test
    public void ftpUploadGoesOnlyIntoARemoteFolderThatExists() throws Exception {
        // Already called in @Before; calling it again here returns the directory that backs the
        // FTP server's files.
        Path store = StubHarness.start();
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Belgorage/sky_1.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[] {7, 8});
        String port = Integer.toString(Integer.getInteger("ftp.port", 21));
        generic_ftp ftp = new generic_ftp();
        // The picture is read from Pictures/Belgorage by its name; with no remote "cams" folder
        // the upload reports false and writes nothing at the root either.
        assertFalse(ftp.ftpUpload("127.0.0.1", port, "skycam", "skypass", "cams", null, "sky_1.jpg", "P"));
        assertFalse(Files.exists(store.resolve("sky_1.jpg")));
        Files.createDirectories(store.resolve("cams"));
        assertTrue(ftp.ftpUpload("127.0.0.1", port, "skycam", "skypass", "cams", null, "sky_1.jpg", "P"));
        // Once the folder exists, the two bytes arrive inside it.
        assertEquals(2, Files.size(store.resolve("cams/sky_1.jpg")));
    }
}
