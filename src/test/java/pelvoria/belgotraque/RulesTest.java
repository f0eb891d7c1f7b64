/*
 * Each test calls database_handler or belgotraque_library and then reads the results back, mostly
 * through getSettingValue, so each assertion checks what the previous call stored. The database
 * sits on the Robolectric application. Each test expects to start empty, since its first
 * assertions read unset settings and a counter at 1.
 */
package pelvoria.belgotraque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on: quota, coordinates, transfer flags, counter and queue. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final database_handler db = new database_handler(RuntimeEnvironment.getApplication());
    /**
     * Formatted as dd/MM/yyyy, the form UQRDATE is expected to hold for the day of the last quota
     * use.
     */
    private final String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

    @Test
    public void dailyQuotaRunsDownStopsAtZeroAndRestartsOnANewDay() {
        // With no QUOTAPIC set, a removal still returns 0 and stores no remaining count.
        assertEquals(Integer.valueOf(0), db.removeOneFromQuota());
        assertNull(db.getSettingValue("UQRQTY"));

        db.setSettingValue("QUOTAPIC", "2");
        // With a quota of 2, the first removal fills the count from the quota and takes one off (2
        // − 1 = 1), stamping today's date.
        assertEquals(Integer.valueOf(0), db.removeOneFromQuota());
        assertEquals("1", db.getSettingValue("UQRQTY"));
        assertEquals(today, db.getSettingValue("UQRDATE"));
        // On the same day a refresh leaves the count as it is rather than refilling it to 2.
        db.refreshQuota();
        assertEquals("1", db.getSettingValue("UQRQTY"));
        assertEquals(Integer.valueOf(0), db.removeOneFromQuota());
        // At 0 left the removal returns 1 and the count stays 0, so 1 marks the day's quota as
        // used up.
        assertEquals(Integer.valueOf(1), db.removeOneFromQuota());
        assertEquals("0", db.getSettingValue("UQRQTY"));
        // Adding back stops at the quota: 0 → 1 → 2, and the third add leaves 2.
        db.addOneFromQuota();
        db.addOneFromQuota();
        db.addOneFromQuota();
        assertEquals("2", db.getSettingValue("UQRQTY"));

        db.setSettingValue("UQRQTY", "0");
        // A date from an earlier day makes the next refresh refill the count to QUOTAPIC.
        db.setSettingValue("UQRDATE", "01/01/2000");
        db.refreshQuota();
        assertEquals("2", db.getSettingValue("UQRQTY"));
        db.setSettingValue("UQRQTY", "0");
        // With 0 left this removal returns 0, unlike the same count earlier in the day. So the
        // refresh kept the old date, and the removal restarts from the quota: 2 − 1 = 1, dated
        // today.
        assertEquals(Integer.valueOf(0), db.removeOneFromQuota());
        assertEquals("1", db.getSettingValue("UQRQTY"));
        assertEquals(today, db.getSettingValue("UQRDATE"));
    }

    @Test
    public void coordinatesKeepFourDecimalsAndTheirHemisphere() {
        belgotraque_library bt = new belgotraque_library();
        // Values are cut, not rounded, to four decimals: 50.85039 gives 50.8503, where rounding
        // would give 50.8504. Negative values keep their sign beside S or W.
        assertEquals("50.8503 N", bt.ConvertLatLong(50.85039, "LAT"));
        assertEquals("-33.9249 S", bt.ConvertLatLong(-33.92499, "LAT"));
        assertEquals("4.3517 E", bt.ConvertLatLong(4.35171, "LONG"));
        assertEquals("-4.3517 W", bt.ConvertLatLong(-4.35179, "LONG"));
        // Zero gets no hemisphere letter but keeps the space.
        assertEquals("0.0 ", bt.ConvertLatLong(0.0, "LAT"));
    }

    @Test
    public void transferFlagsDefaultToWifiOnlyAndNotFrozen() {
        // Unset flags read as Y and N, and reading them stores those defaults, as the settings
        // read next show.
        assertEquals("Y", db.checkTransfertOnlyWifi());
        assertEquals("N", db.checkFreezeTransfert());
        assertEquals("Y", db.getSettingValue("ONLYWIFI"));
        assertEquals("N", db.getSettingValue("FREEZETFT"));
        db.setOffTransfertOnlyWifi();
        db.setOnFreezeTransfert();
        assertEquals("N", db.checkTransfertOnlyWifi());
        assertEquals("Y", db.checkFreezeTransfert());
    }

    @Test
    public void pictureCounterCountsOnAndRestartsAfterReset() {
        // Each call returns the next number as text, starting at 1.
        assertEquals("1", db.getPictureCounter());
        assertEquals("2", db.getPictureCounter());
        db.resetPicDatabase();
        assertEquals("1", db.getPictureCounter());
    }

    @Test
    public void queueHoldsPicturesUntilTheirImageIsSent() {
        // The last argument shows in the pending rows as before for B and after for A.
        db.insertPicRecord("BW_1.jpg", "funnel", "50.1", "4.2", "10", "N", "17/12/2026 10:00:00", "B");
        db.insertPicRecord("BW_2.jpg", "shelf", "50.3", "4.4", "95", "E", "17/12/2026 11:00:00", "A");
        db.insertPicRecord("BW_3.jpg", "", "50.5", "4.6", "200", "S", "17/12/2026 12:00:00", "I");
        // BW_3, the last inserted and latest dated, comes first; once at status 2 it leaves the
        // queue, and BW_2 comes ahead of BW_1.
        assertEquals("BW_3.jpg", db.getUnsentPictureName());
        db.updateImageSendStatus("BW_3.jpg", "2");
        // Status 1 keeps BW_2 queued, shown as Dispatch info, and the try raises its Tentative
        // count from 0 to 1.
        db.updateImageSendStatus("BW_2.jpg", "1");
        db.updateTryPicDatabase("BW_2.jpg");
        assertEquals("BW_2.jpg", db.getUnsentPictureName());
        assertEquals(2, db.getNrOfPendingToSend());

        // Rows come oldest first, numbered from 1.
        List<String> rows = db.getAllPendingPicture();
        assertEquals(2, rows.size());
        assertEquals("Pic name (1) : BW_1.jpg\nTentative : 0  Dispatch : nothing\nDate : 17/12/2026 10:00:00   Direction : N"
                + "\nLat/Long : 50.1/4.2   When : before\nNote : funnel", rows.get(0));
        assertEquals("Pic name (2) : BW_2.jpg\nTentative : 1  Dispatch : info\nDate : 17/12/2026 11:00:00   Direction : E"
                + "\nLat/Long : 50.3/4.4   When : after\nNote : shelf", rows.get(1));

        db.updateImageSendStatus("BW_1.jpg", "2");
        db.updateImageSendStatus("BW_2.jpg", "2");
        assertNull(db.getUnsentPictureName());
        assertEquals(0, db.getNrOfPendingToSend());
    }
}
