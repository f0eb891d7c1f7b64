/*
 * Shows the app version, the terms of use read from an asset file, and two links for help and
 * contact requests, plus the shared options menu. The version line is built from two string
 * resources. The terms text falls back to a fixed message when the asset can't be read. The two
 * link listeners are attached when the options menu is built, and the menu handler starts the
 * chosen screen or logs out.
 */
package pelvoria.belgotraque;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class activity_about extends Activity {
    database_handler DB = new database_handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        StringBuilder sb = new StringBuilder();
        String line;
        // Fallback shown if reading CondGen.txt fails; it is replaced only after the whole file
        // has been read.
        String txtCondGen = "Unable to display : Conditions Générale d'utilisation de l'application";
        TextView tv;

        tv = (TextView) findViewById(R.id.txtViewVersion);
        // Joins the applVersion and applLastModif string resources into one line.
        tv.setText("Current version : " + getResources().getString(R.string.applVersion) + ".   Modified : " + getResources().getString(R.string.applLastModif));


        tv = (TextView) findViewById(R.id.txtCondGen);

        try {
            // Reads the asset as text in the platform default charset, line by line. readLine
            // strips line endings, so each line gets a newline again, which leaves one after the
            // last line too.
            BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("CondGen.txt")));
            while ((line = br.readLine()) != null) {
                sb.append(line).append('\n');
            }
            br.close();

            // An IOException from open or readLine skips this assignment, so the fallback text
            // stays.
            txtCondGen = sb.toString();
        } catch (IOException e) {
        }

        tv.setText(txtCondGen);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.belgorage_menu, menu);

        // These listeners rely on the layout already set in onCreate; they are attached here, when
        // the menu is built.
        TextView txt = (TextView) findViewById(R.id.txtOnlineHelp);
        txt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The help address comes from the userGuideURL string resource, while the contact
                // form address is fixed in code; both open through an ACTION_VIEW intent.
                String sUrl = getResources().getString(R.string.userGuideURL);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
                v.getContext().startActivity(intent);
            }
        });

        txt = (TextView) findViewById(R.id.txtRequestForm);
        txt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String sUrl = "https://www.stormclub.example/formulaire-de-contact-application-mobile";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
                v.getContext().startActivity(intent);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.settings:
                Intent settings = new Intent(activity_about.this, activity_settings.class);
                startActivity(settings);
                break;
            case R.id.message:
                Intent imsg = new Intent(activity_about.this, activity_message.class);
                startActivity(imsg);
                break;
            case R.id.about:
                // Reopens this screen as a new activity on top of the current one.
                Intent iabout = new Intent(activity_about.this, activity_about.class);
                startActivity(iabout);
                break;
            case R.id.exit:
                finishAffinity();
                break;
            case R.id.picture:
                Intent ipic = new Intent(activity_about.this, MainActivity.class);
                startActivity(ipic);
                break;
            case R.id.spool:
                Intent ispool = new Intent(activity_about.this, activity_post_status.class);
                startActivity(ispool);
                break;
            case R.id.exitLogin:
                // Removing lastDateTime makes activity_login show its form instead of skipping it
                // within 10 hours.
                DB.deleteSettingValue("lastDateTime");
                Intent iExitLogin = new Intent(getBaseContext(), activity_login.class);
                startActivity(iExitLogin);
                finish();
                break;
            case R.id.url:
                Intent iurl = new Intent(activity_about.this, SelectUrlActivity.class);
                startActivity(iurl);
                break;
        }

        return true;
    }
}
