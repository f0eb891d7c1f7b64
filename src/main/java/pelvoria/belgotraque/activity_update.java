package pelvoria.belgotraque;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class activity_update extends Activity {
    belgotraque_library BT = new belgotraque_library() ;
    database_handler DB = new database_handler(this) ;  // DB handler creation
    UpdateApp updateApplication = new UpdateApp() ;

    String whatsNew ;   // Description of the improvement for next release
    String newAppURL ;  // URL to download the new release

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        final TextView txtDescrWhatsNew = (TextView) findViewById(R.id.txtDescrWhatsNew);

        final String strApplVer = getResources().getString(R.string.applVersion);
        final String strURLCheckVersion = "http://www.app.example/Watchers-AppWeb/WS/watchers_versions.php" ;

        // Calling the WEB service to return the last available version and data on it  ....
        String strVersions = BT.HTTPCheckVersion(strURLCheckVersion, strApplVer);

        // A checker si la requête est nulle pour causes réseau indisponible ou autre
        if ( null != strVersions ) {
            String[] strValues;
            strValues = strVersions.split("\\|");
            newAppURL = strValues[2];
            whatsNew = strValues[3];
            newAppURL = "https://www.downloads.example/Deploy/APK-Download.php" ;

            // Affichage dans le texte
            txtDescrWhatsNew.setText(whatsNew.replace(".", ".\n"));

        }

        // Listerner update ....
        final Button cmdStartUpdate = (Button) findViewById(R.id.cmdStartUpdate);
        cmdStartUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No download address without the version check's answer
                if (null == newAppURL) {
                    Toast.makeText(getApplicationContext(), "No update information, please check the network", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Erase last upload time and date in local DB ;
                DB.deleteSettingValue("lastDateTime");

                Intent nav = new Intent(Intent.ACTION_VIEW, Uri.parse(newAppURL));
                startActivity(nav);
            }
        });

        // Listerner later ....
        final Button cmdLater = (Button) findViewById(R.id.cmdLater);
        cmdLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Call the logic / pictures utilization screen software
                Intent myIntent = new Intent(getBaseContext(), MainActivity.class);
                startActivity(myIntent);
                finish();
            }
        });

    }
}
