/*
 * Shows a screen of clickable text rows, each of which pops a short "Opening URL ..." toast and
 * passes one fixed web address to openURL, which asks the system for any app that can view it. A
 * button and the url menu entry both open SelectUrlActivity, and the options menu routes to the
 * app's other screens. The only shared state is the DB handler, which is used solely by the logout
 * entry to clear a stored setting before the login screen is shown. Every listener is registered
 * once in onCreate and works on its own.
 */
package pelvoria.belgotraque;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class activity_url_listing extends Activity {

    /**
     * Built when the activity object is constructed, before onCreate runs, with the activity
     * itself as the argument. Its only use in this class is deleting the "lastDateTime" setting on
     * logout.
     */
    database_handler DB = new database_handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before anything else in onCreate, as Activity requires.
        super.onCreate(savedInstanceState);
        // Has to come before every findViewById call below. Without an inflated layout those
        // lookups return null, and the following setOnClickListener calls would throw.
        setContentView(R.layout.activity_url_listing);

        // The view with this id must be a Button in the layout, or the cast throws
        // ClassCastException.
        final Button cmdTrigger = (Button) findViewById(R.id.cmdTrigger);
        cmdTrigger.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the same screen as the url entry of the options menu.
                Intent intent = new Intent(getApplicationContext(), SelectUrlActivity.class);
                startActivity(intent);
            }
        });

        // Every text row below follows the same pattern: look up the view, attach a listener, show
        // the toast, then call openURL. The toast appears before the intent is sent, so it shows
        // even when opening the address then fails. To add a link, add a view id to the layout and
        // copy one of these blocks.
        final TextView txtURLsat1 = (TextView) findViewById(R.id.txturlsat1);
        txtURLsat1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://www.sat24.com", v);
            }
        });

        final TextView txtURLsat2 = (TextView) findViewById(R.id.txturlsat2);
        txtURLsat2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                // The literals are joined into one query string. Its CURRENT parameter names one
                // fixed image, so this row always asks for that same frame.
                openURL("https://www.nrlmry.navy.mil/nexsat-bin/nexsat.cgi?" +
                        "BASIN=CONUS&SUB_BASIN=focus_regions&REGION=Europe&SECTOR=Overview" +
                        "&DISPLAY=Single" +
                        "&AGE=Latest&CURRENT=20170228.1845.msg3.ir.x.nexsat_europe.x.jpg" +
                        "&INTERVAL=Most_Recent&SIZE=Full" +
                        "&PRODUCT=vap_images&SUB_PRODUCT=meteo8", v);
            }
        });

        final TextView txtURLsat3 = (TextView) findViewById(R.id.txturlsat3);
        txtURLsat3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://www.wetterzentrale.de/pics/D2u.jpg", v);
            }
        });

        final TextView txtURLsat4 = (TextView) findViewById(R.id.txturlsat4);
        txtURLsat4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://www.sat24.com/image.ashx?country=eu&sat", v);
            }
        });

        final TextView txtURLsat5 = (TextView) findViewById(R.id.txturlsat5);
        txtURLsat5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://www.sat24.com/image.ashx?country=nl&sat", v);
            }
        });

        final TextView txtURLsat6 = (TextView) findViewById(R.id.txturlsat6);
        txtURLsat6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://www.sat24.com/image.ashx?country=fr&sat", v);
            }
        });

        // The rad rows point to radar map pages, and their latitude and longitude are fixed in the
        // query string.
        final TextView txtURLrad1 = (TextView) findViewById(R.id.txturlrad1);
        txtURLrad1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://meteox.com/gmap.aspx?soort=loop3uur&zoom=7&lat=50&lon=4.25", v);
            }
        });

        final TextView txtURLrad2 = (TextView) findViewById(R.id.txturlrad2);
        txtURLrad2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://www.meteox.com/freezoom/meteox-static-zoom.html?lat=50.2966&lon=3.3289", v);
            }
        });

        // The sm rows, like several others, open single image or page addresses directly. The
        // viewer chosen by the system depends on what handles that address.
        final TextView txtURLsm1 = (TextView) findViewById(R.id.txturlsm1);
        txtURLsm1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://www.wetterzentrale.de/pics/dwdana.gif", v);
            }
        });

        final TextView txtURLsm2 = (TextView) findViewById(R.id.txturlsm2);
        txtURLsm2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://www.wetterzentrale.de/pics/dwd036.gif", v);
            }
        });

        final TextView txtURLsm3 = (TextView) findViewById(R.id.txturlsm3);
        txtURLsm3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://www.wetterzentrale.de/pics/dwd048.gif", v);
            }
        });

        final TextView txtURLsm4 = (TextView) findViewById(R.id.txturlsm4);
        txtURLsm4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://www.wetterzentrale.de/pics/dwd060.gif", v);
            }
        });

        final TextView txtURLsm5 = (TextView) findViewById(R.id.txturlsm5);
        txtURLsm5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://old.wetterzentrale.de/pics/avnpanel1.html", v);
            }
        });

        final TextView txtURLsm6 = (TextView) findViewById(R.id.txturlsm6);
        txtURLsm6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://www.meteociel.fr/cartes_obs/pression2.png", v);
            }
        });

        // The storm rows differ only in the number inside the image name, and each row opens one
        // fixed image.
        final TextView txtURLstorm1 = (TextView) findViewById(R.id.txturlstorm1);
        txtURLstorm1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://www.wetterzentrale.de/pics/Rmgfs036.gif", v);
            }
        });

        final TextView txtURLstorm2 = (TextView) findViewById(R.id.txturlstorm2);
        txtURLstorm2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://www.wetterzentrale.de/pics/Rmgfs066.gif", v);
            }
        });

        final TextView txtURLstorm3 = (TextView) findViewById(R.id.txturlstorm3);
        txtURLstorm3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://www.wetterzentrale.de/pics/Rmgfs096.gif", v);
            }
        });

        final TextView txtURLstorm4 = (TextView) findViewById(R.id.txturlstorm4);
        txtURLstorm4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://www.wetterzentrale.de/pics/Rmgfs126.gif", v);
            }
        });

        final TextView txtURLstorm5 = (TextView) findViewById(R.id.txturlstorm5);
        txtURLstorm5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("http://images.blitzortung.org/Images/image_b_eu.png", v);
            }
        });

        // From here on the cast is dropped, and the generic findViewById infers TextView from the
        // assignment. It still fails at runtime if the view is some other type.
        final TextView textBelgorageForecast = findViewById(R.id.textBelgorageForecast);
        textBelgorageForecast.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("https://stormpictures.example", v);
            }
        });

        final TextView textWWideLightning = findViewById(R.id.textWWideLightning);
        textWWideLightning.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                // Everything after the '#' is a fragment holding map settings. Uri.parse keeps it
                // unchanged, so the receiving app gets the whole address.
                openURL("https://www.lightningmaps.org/?lang=fr#m=sat;r=0;t=3;s=0;o=0;b=;n=0;y=60.2611;x=31.6101;z=3;d=2;dl=2;dc=0;", v);
            }
        });

        final TextView textradarHD = findViewById(R.id.textradarHD);
        textradarHD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("https://kachelmannwetter.com/de/stormtracking/belgien/radar/20180413-1530z.html", v);
            }
        });

        final TextView textSnowRain = findViewById(R.id.textSnowRain);
        textSnowRain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("https://kachelmannwetter.com/de/regenradar/belgien/20180413-1400z.html", v);
            }
        });

        final TextView textLighningAnalysis = findViewById(R.id.textLighningAnalysis);
        textLighningAnalysis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                // The four kachelmann rows each open one fixed page path, and none of them builds
                // the address at click time.
                openURL("https://kachelmannwetter.com/de/blitze/jerichower-land/20180413-1540z.html",v);
            }
        });

        final TextView textHailsSize = findViewById(R.id.textHailsSize);
        textHailsSize.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                openURL("https://kachelmannwetter.com/de/hagel/belgien/20180413-1535z.html",v);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Fills the menu passed in from the belgorage_menu resource. The default Activity
        // implementation then returns true, so the menu is shown.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.belgorage_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItemSelected) {

        // Each case starts a screen or closes one. Ids not listed fall through to the shared
        // return below with no action.
        switch(menuItemSelected.getItemId()){
            case R.id.about:
                startActivity(new Intent(this, activity_about.class));
                break;
            case R.id.exit:
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so the back key cannot reopen any of them.
                finishAffinity();
                break;
            case R.id.exitLogin:
                // The setting is removed before the login screen starts, so that screen never sees
                // the old value.
                DB.deleteSettingValue("lastDateTime");
                startActivity(new Intent(getBaseContext(),activity_login.class));
                // Finishing this screen keeps back from returning here after the logout.
                finish();
                break;
            case R.id.message:
                startActivity(new Intent(this, activity_message.class));
                break;
            case R.id.picture:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.settings:
                startActivity(new Intent(this, activity_settings.class));
                break;
            case R.id.spool:
                startActivity(new Intent(this, activity_post_status.class));
                break;
            case R.id.url:
                startActivity(new Intent(this, SelectUrlActivity.class));
                break;
            }
            // Returns true for every item, including unlisted ids, so the event always counts as
            // handled and the superclass is never consulted.
            return true;
        }

    /**
     * Gets its result by wrapping the text in a view intent. It works for any string, because
     * Uri.parse does not check the address.
     */
    public void openURL(String url, View v){

        // With ACTION_VIEW and no named component, the system picks any installed app that can
        // show the address, such as a browser or an image viewer, and may ask the user to choose
        // one.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starts the intent through the clicked view's context, which is this activity because the
        // views came from setContentView. If no app handles the address, startActivity throws
        // ActivityNotFoundException, and this method does not catch it.
        v.getContext().startActivity(intent);
    }
}
