/*
 * Lets the user edit the FTP settings for camera pictures, check that the server answers, and
 * start a camera capture into a file. At creation the form is filled from database_handler
 * settings whose keys start with SK. The save button writes the fields back, along with the chosen
 * radio button's label upper-cased as the mode. The test button checks four fields, then runs
 * generic_ftp.ftpUpload on a worker thread and shows the result back on the UI thread. The start
 * button asks tp.createImageFile for a file, hands the camera its FileProvider URI, and
 * onActivityResult reports how the capture ended.
 */
package pelvoria.belgotraque;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

public class activity_skycam extends Activity {
    generic_ftp FTP = new generic_ftp();
    database_handler DB = new database_handler(this);
    takePicture tp = new takePicture();

    /**
     * Request code sent with the camera intent and matched in onActivityResult. Any value works as
     * long as both places use this constant.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    protected void onCreate(Bundle savedInstanceState) {
        // Android initial stuffs
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skycam);

        // Retrieve setting at startup
        final EditText txtFTPAddress= (EditText) findViewById(R.id.txtFTPAddress);
        final EditText txtFTPPort= (EditText) findViewById(R.id.txtFTPPort);
        final EditText txtUsername= (EditText) findViewById(R.id.txtUsername);
        final EditText txtPassword= (EditText) findViewById(R.id.txtPassword);
        final EditText txtRemoteDir= (EditText) findViewById(R.id.txtRemoteDir);
        final EditText txtPicPrefix= (EditText) findViewById(R.id.txtPicPrefix);
        final EditText txtInterval= (EditText) findViewById(R.id.txtInterval);
        final RadioGroup radioSavingMode = (RadioGroup) findViewById(R.id.radioSavingMode);

        txtFTPAddress.setText(DB.getSettingValue("SKADDRESS"));
        txtFTPPort.setText(DB.getSettingValue("SKPORT"));
        txtUsername.setText(DB.getSettingValue("SKUSERNAME"));
        txtPassword.setText(DB.getSettingValue("SKPASSWORD"));
        txtRemoteDir.setText(DB.getSettingValue("SKREMDIR"));
        txtPicPrefix.setText(DB.getSettingValue("SKPREFIX"));
        txtInterval.setText(DB.getSettingValue("SKINTERV"));

        // Saving the setting on screen save button clicked
        Button cmdSave= (Button) findViewById(R.id.cmdSave);
        cmdSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // get selected radio button from radioGroup
                int selectedId = radioSavingMode.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                RadioButton radioButton = (RadioButton) findViewById(selectedId);

               DB.setSettingValue("SKADDRESS", txtFTPAddress.getText().toString());
               DB.setSettingValue("SKPORT", txtFTPPort.getText().toString());
               DB.setSettingValue("SKUSERNAME", txtUsername.getText().toString());
               DB.setSettingValue("SKPASSWORD", txtPassword.getText().toString());
               DB.setSettingValue("SKREMDIR", txtRemoteDir.getText().toString());
               DB.setSettingValue("SKPREFIX", txtPicPrefix.getText().toString());
               DB.setSettingValue("SKINTERV", txtInterval.getText().toString());
               // The radio group is always checked further down in onCreate, before any click can
               // happen, so selectedId names a real button. Locale.ROOT upper-casing turns a label
               // such as Single into SINGLE, which is the form the mode check below compares
               // against.
               DB.setSettingValue("SKMODE", radioButton.getText().toString().toUpperCase(Locale.ROOT));

                Toast.makeText(getApplicationContext(), "Settings saved", Toast.LENGTH_SHORT).show();
            }
        });

        // Setting radio button according to the saved mode, single by default
        String strMode = DB.getSettingValue("SKMODE");

        // A missing mode falls back to single. Any stored value other than exactly SINGLE,
        // including an empty string, selects cumulative.
        if (  strMode == null ) {
            radioSavingMode.check(R.id.radioSingle);
        } else if ( strMode.equals("SINGLE") ) {
            radioSavingMode.check(R.id.radioSingle);
        } else {
            radioSavingMode.check(R.id.radioCumulative); // diplay the cumulative button
        }

        // Testing the FTP connection on test button clicked
        Button cmdTest= (Button) findViewById(R.id.cmdTest);
        cmdTest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Boolean requestInvalid = false ; // Set when an entry is missing

                // The views are looked up again at click time, so the test uses whatever is on
                // screen now, even if it has not been saved.
                EditText txtFTPAddress= (EditText) findViewById(R.id.txtFTPAddress);
                EditText txtFTPPort= (EditText) findViewById(R.id.txtFTPPort);
                EditText txtUsername= (EditText) findViewById(R.id.txtUsername);
                EditText txtPassword= (EditText) findViewById(R.id.txtPassword);
                EditText txtRemoteDir= (EditText) findViewById(R.id.txtRemoteDir);

                // Retrieving setting values for parameter of FTP function
                String strFTPAddress ;
                String strFTPPort ;
                String strUsername ;
                String strPassword ;
                String strRemoteDir ;
                String strLocalFile = null; // Not used for test
                String strRemFileName = null; // Not used for test
                // The test call passes this type with null local and remote file names instead of
                // real files.
                String strFTPType = "T" ;

                strFTPAddress = txtFTPAddress.getText().toString();
                strFTPPort = txtFTPPort.getText().toString();
                strUsername = txtUsername.getText().toString();
                strPassword = txtPassword.getText().toString();
                strRemoteDir = txtRemoteDir.getText().toString();

                // Each check is a separate if rather than else-if, so every empty field gets its
                // own toast. For example, empty address and port give two messages. The remote
                // directory is not checked.
                if ( strFTPAddress.isEmpty() ) {
                    Toast.makeText(getApplicationContext(), "Please mention a valid FTP address", Toast.LENGTH_SHORT).show();
                    requestInvalid = true ;
                }

                if ( strFTPPort.isEmpty() ) {
                    Toast.makeText(getApplicationContext(), "Please mention a valid FTP port number", Toast.LENGTH_SHORT).show();
                    requestInvalid = true ;
                }

                if ( strUsername.isEmpty() ) {
                    Toast.makeText(getApplicationContext(), "Please mention a valid username", Toast.LENGTH_SHORT).show();
                    requestInvalid = true ;
                }

                if ( strPassword.isEmpty() ) {
                    Toast.makeText(getApplicationContext(), "Please mention a valid password", Toast.LENGTH_SHORT).show();
                    requestInvalid = true ;
                }

                // The FTP call can block on the network, and Android does not allow network access
                // on the main thread, so it runs on a new Thread.
                if ( !requestInvalid ) {
                    // The test runs off the main thread, and its result is shown back on it
                    new Thread(new Runnable() {
                        public void run() {
                            // Final so the inner Runnable below can capture the result.
                            final Boolean bFTPOK;

                            // Testing of FTP using generic FTP upload
                            bFTPOK = FTP.ftpUpload(strFTPAddress, strFTPPort, strUsername, strPassword, null, strLocalFile, strRemFileName, strFTPType);

                            // Toasts must be shown from the UI thread, so the result is posted
                            // back with runOnUiThread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (bFTPOK) {
                                        Toast.makeText(getApplicationContext(), "FTP connection testing OK", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "FTP connection testing FAILED", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        });

        // Starting the taking picture sequence
        Button cmdStart= (Button) findViewById(R.id.cmdStart);
        cmdStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent picIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // Prefix and mode come from the stored settings, not from the form, so edits made
                // on screen apply to the file name only after Save.
                String strPrefix = DB.getSettingValue("SKPREFIX");
                String strSKMode = DB.getSettingValue("SKMODE");

                // Création du nom de l'image capturée
                File sPhotoFile =  tp.createImageFile(strPrefix, strSKMode);
                // If no file could be created, the click does nothing and no camera is opened.
                if (  sPhotoFile != null  ) {
                    // Mise à jour du nom du fichier image à stocker
                    picIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), "pelvoria.belgotraque.provider", sPhotoFile));

                    // Asks camera apps that honour this extra to return straight after the shot,
                    // with no confirm screen.
                    picIntent.putExtra("android.intent.extra.quickCapture", true);

                    startActivityForResult(picIntent, REQUEST_TAKE_PHOTO );
                }

            }
        });
    }

    // This is to manage return code from picture taken
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with any other request code are ignored.
        if ( requestCode == REQUEST_TAKE_PHOTO ) {

            // On RESULT_OK the image should already be in the file passed as EXTRA_OUTPUT. This
            // branch only shows a toast.
            if (resultCode == RESULT_OK) {

                String mFilePath = null;

                Toast.makeText(getApplicationContext(), "onActRes : Image OK" + mFilePath, Toast.LENGTH_LONG).show();



            } else if ( resultCode == RESULT_CANCELED ) {

                // RESULT_CANCELED is what the camera returns when the user backs out without
                // taking a picture.
                Toast.makeText(getApplicationContext(), "You cancelled picture aquisition ....", Toast.LENGTH_SHORT).show();

            } else {

                // Any other result code is reported as an acquisition error.
                Toast.makeText(getApplicationContext(), "Error during picture acquisition ....", Toast.LENGTH_SHORT).show();

            }
        }
    }
}
