package pelvoria.belgotraque;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Uploads one picture per intent and, on success, moves it into the folder for its storm moment
 * and re-indexes it in MediaStore.
 */
public class backgroundPostImage extends IntentService {

    /**
     * Extra key holding the picture's file name inside the Belgorage folder.
     */
    public static final String PARAM_IN_MSG = "inMsg";

    belgotraque_library         BT = new belgotraque_library();
    AudioPlayer                 mPlayer       = new AudioPlayer();
    database_handler DB = new database_handler(this);


    public backgroundPostImage() {
        // The name given here is used for the service's worker thread.
        super("backgroundPostImage");
    }

    /**
     * IntentService runs this on a worker thread, one intent at a time, so the blocking network
     * call below is allowed.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        String inMsg = intent.getStringExtra(PARAM_IN_MSG);

        // Index 0 is where pictures wait for upload; indexes 1 to 4 are the destinations for
        // moments B, D, A and I.
        String[] arrFolder = {"Belgorage","Belgorage-Before",
                "Belgorage-During","Belgorage-After","Belgorage-Investigation"};

        // The trailing separator lets the file name be appended directly, e.g.
        // ".../Belgorage/" + "x.jpg".
        String strDirectory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + File.separator + arrFolder[0] + File.separator;

        if (BT.ftpUpload(inMsg,"NET")) { // Do not move this call on the main thread

            // When this code is executed, we know the ftp upload was successful

            DB.updateImageSendStatus(inMsg,"2");
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            // The confirmation sound plays only in normal ringer mode; silent and vibrate stay
            // quiet.
            if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                mPlayer.play(getApplicationContext(), R.raw.biptx3);
            }

            // Derive the destination directory from the Storm moment
            String strStormMoment = DB.getStormMoment(inMsg);
            // Stays null for any moment other than the exact, case-sensitive letters B, D, A or I;
            // the picture is then left in place.
            String strDestination = null;
            if (strStormMoment.equals("B")) {
                strDestination = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + File.separator + arrFolder[1] + File.separator;
            } else if (strStormMoment.equals("D")) {
                strDestination = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + File.separator + arrFolder[2] + File.separator;
            } else if (strStormMoment.equals("A")) {
                strDestination = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + File.separator + arrFolder[3] + File.separator;
            } else if (strStormMoment.equals("I")) {
                strDestination = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + File.separator + arrFolder[4] + File.separator;
            }

            if (strDestination != null) {

                // Taken from the same base as strDirectory, so it must match the path the picture
                // was indexed under for the delete below to find its row.
                String strSource = strDirectory + inMsg;

                // MediaStore follows the file only when it was really moved
                if (BT.moveFile(strSource,strDestination)) {

                    // Delete the MediaStore reference
                    getContentResolver().delete(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + "=?", new String[]{strSource});

                    // Insert in MediaStore with full path and set mime type
                    ContentValues values = new ContentValues();
                    // strDestination already ends with a separator, so this forms the full new path.
                    values.put(MediaStore.Images.Media.DATA, strDestination + inMsg);
                    // Every moved file is indexed as JPEG, whatever its extension.
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }  // End of IF there is a destination directory

        } else {
            // Upload failed
            DB.updateTryPicDatabase(inMsg);
        }

    }
}
