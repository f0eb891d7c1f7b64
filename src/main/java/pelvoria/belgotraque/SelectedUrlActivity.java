/*
 * Lists the links for one weather section and opens the tapped link through a view intent. The
 * section name arrives in the EXTRA_SESSION_ID extra from SelectUrlActivity and is shown as the
 * title. It is then upper-cased and compared with five fixed names, and the matching block fills
 * two parallel lists: one of labels, one of addresses. The list view shows the labels, and a tap
 * uses its row position to look up the address at the same index, so both lists must stay in step.
 */
package pelvoria.belgotraque;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class SelectedUrlActivity extends Activity {
    /**
     * Used only by the logout menu item.
     */
    database_handler DB = new database_handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_url);

        // Section name chosen on the previous screen; it is displayed unchanged, while the
        // comparisons below work on an upper-cased copy.
        String sectionName = getIntent().getStringExtra("EXTRA_SESSION_ID");
        TextView titre = (TextView) findViewById(R.id.textSectionName);
        titre.setText(sectionName);
        ListView lstExt_url = (ListView) findViewById(R.id.listOfURL);

        // Parallel lists: the label at index i describes the address at index i. Adding or
        // removing an entry in one list without the other shifts every later row onto the wrong
        // link.
        final List<String> listLabels = new LinkedList<>();
        final List<String> listSelectedURL = new LinkedList<>();

        // At most one block below matches, since the five names differ; a name that matches none
        // leaves both lists empty, and the screen shows an empty list.
        if (sectionName.toUpperCase().equals("FORECASTS")) {
            listLabels.add("Weather forecast by Stormclub");
            listSelectedURL.add("http://stormclub.example/previsions");
        }


        // Ten labels and ten addresses, paired by order; e.g. the fourth label, water vapor
        // imagery, pairs with the fourth address added below.
        if (sectionName.toUpperCase(Locale.ROOT).equals("SATELLITE IMAGERY")) {
            listLabels.add("Europe Sat24 visible (site)");
            listLabels.add("Europe Sat24 infrared (site)");
            listLabels.add("Europe Sat24 visible + infrared (no site)");
            listLabels.add("Europe water vapor NexSat imagery");
            listLabels.add("Europe cloud layer NexSat imagery");

            listLabels.add("EUMETSTAT North hemisphere UK centered");
            listLabels.add("Belgium + Netherlands Sat24 visible + infrared");
            listLabels.add("Belgium + France Sat24 visible + infrared");

            listLabels.add("Earth Full Disk Europe Africa visible");
            listLabels.add("Earth Full Disk Europe Africa infrared");

            listSelectedURL.add("https://en.sat24.com/en/eu/visual");
            listSelectedURL.add("https://en.sat24.com/en");
            listSelectedURL.add("http://www.sat24.com/image.ashx?country=eu&sat");
            listSelectedURL.add("https://www.nrlmry.navy.mil/nexsat-bin/nexsat.cgi?BASIN=CONUS&SUB_BASIN=focus_regions&REGION=Europe&SECTOR=Overview&DISPLAY=Single&AGE=Latest&CURRENT=20170228.1845.msg3.ir.x.nexsat_europe.x.jpg&INTERVAL=Most_Recent&SIZE=Full&PRODUCT=vap_images&SUB_PRODUCT=meteo8");
            listSelectedURL.add("https://www.nrlmry.navy.mil/nexsat-bin/nexsat.cgi?BASIN=CONUS&SUB_BASIN=focus_regions&REGION=Europe&SECTOR=Overview&DISPLAY=Single&AGE=Archive&CURRENT=20180915.1330.Aqua.modis.hilo_cldsnow.Europe_Overview.COMP_201809151355_HDF.jpg&INTERVAL=Most_Recent&SIZE=Full&PRODUCT=high_low_cloud&SUB_PRODUCT=modis_composite");

            listSelectedURL.add("http://www.wetterzentrale.de/pics/D2u.jpg");
            listSelectedURL.add("http://www.sat24.com/image.ashx?country=nl&sat");
            listSelectedURL.add("http://www.sat24.com/image.ashx?country=fr&sat");
            listSelectedURL.add("https://www.goes.noaa.gov/FULLDISK/GMVS.JPG");
            listSelectedURL.add("https://www.goes.noaa.gov/FULLDISK/GMIR.JPG");
        }

        // Ten labels paired with ten addresses in the same order.
        if (sectionName.toUpperCase().equals("RADARS")) {
            listLabels.add("Radar Belgium - France");
            listLabels.add("European rain radar");
            listLabels.add("Radar METEOX");
            listLabels.add("World wide real time lightning map");
            listLabels.add("Europe real time lightning map");
            listLabels.add("Belgium lightning map");
            listLabels.add("Radar HD stormstracking");
            listLabels.add("Snow and rain radar last animated 60'");
            listLabels.add("Lightning analysis last image");
            listLabels.add("Hails size last animated 60'");

            listSelectedURL.add("http://meteox.com/gmap.aspx?soort=loop3uur&zoom=7&lat=50&lon=4.25");
            listSelectedURL.add("http://meteox.com/h.aspx?r=&jaar=-3&soort=loop1uur");
            listSelectedURL.add("http://www.meteox.com/freezoom/meteox-static-zoom.html?lat=50.2966&lon=3.3289");
            listSelectedURL.add("https://www.lightningmaps.org/?lang=fr#m=sat;r=0;t=3;s=0;o=0;b=;n=0;y=60.2611;x=31.6101;z=3;d=2;dl=2;dc=0;");
            listSelectedURL.add("https://www.lightningmaps.org/?lang=fr#m=oss;r=0;t=3;s=0;o=0;b=;n=0;y=44.1664;x=10.1733;z=5;d=2;dl=2;dc=0;ts=0;");
            listSelectedURL.add("https://www.lightningmaps.org/?lang=fr#m=oss;r=0;t=3;s=0;o=0;b=;n=0;y=50.2911;x=5.6662;z=8;d=2;dl=2;dc=0;ts=0;");
            listSelectedURL.add("https://kachelmannwetter.com/de/stormtracking/belgien/radar/20180413-1530z.html");
            listSelectedURL.add("https://kachelmannwetter.com/de/regenradar/belgien#play");
            listSelectedURL.add("https://kachelmannwetter.com/de/blitze/belgien#play");
            listSelectedURL.add("https://kachelmannwetter.com/de/hagel/belgien/#play");
        }

        // Eight entries each; the four analysis labels for 00Z to 18Z pair with the four chart
        // pages that carry the matching hour in their names.
        if (sectionName.toUpperCase(Locale.ROOT).equals("SYNOPTIC MAPS")) {
            listLabels.add("Europe last 24h - 00Z");
            listLabels.add("Europe last 24h - 06Z");
            listLabels.add("Europe last 24h - 12Z");
            listLabels.add("Europe last 24h - 18Z");
            listLabels.add("Europe T+24");
            listLabels.add("Europe T+36");
            listLabels.add("Europe T+48");
            listLabels.add("Global Forecast System 9 days");

            listSelectedURL.add("https://www.weathercharts.net/exeter_ukmo_analysis/exeter00z.htm");
            listSelectedURL.add("https://www.weathercharts.net/exeter_ukmo_analysis/exeter06z.htm");
            listSelectedURL.add("https://www.weathercharts.net/exeter_ukmo_analysis/exeter12z.htm");
            listSelectedURL.add("https://www.weathercharts.net/exeter_ukmo_analysis/exeter18z.htm");
            listSelectedURL.add("https://www.weathercharts.net/ukmomslp.htm#t24");
            listSelectedURL.add("https://www.weathercharts.net/ukmomslp.htm#t36");
            listSelectedURL.add("https://www.weathercharts.net/ukmomslp.htm#t48");
            listSelectedURL.add("http://old.wetterzentrale.de/pics/avnpanel1.html");

        }

        // Five numbered map labels and one lightning label, matched by six addresses; the five map
        // images differ only by the number in their file names.
        if (sectionName.toUpperCase().equals("WEATHER MODEL MAPS")) {
            listLabels.add("CAPE LI 0-180 hPa (j/kg) Map 1");
            listLabels.add("CAPE LI 0-180 hPa (j/kg) Map 2");
            listLabels.add("CAPE LI 0-180 hPa (j/kg) Map 3");
            listLabels.add("CAPE LI 0-180 hPa (j/kg) Map 4");
            listLabels.add("CAPE LI 0-180 hPa (j/kg) Map 5");
            listLabels.add("Current lightning over Europe");

            listSelectedURL.add("http://www.wetterzentrale.de/pics/Rmgfs036.gif");
            listSelectedURL.add("http://www.wetterzentrale.de/pics/Rmgfs066.gif");
            listSelectedURL.add("http://www.wetterzentrale.de/pics/Rmgfs096.gif");
            listSelectedURL.add("http://www.wetterzentrale.de/pics/Rmgfs156.gif");
            listSelectedURL.add("http://www.wetterzentrale.de/pics/Rmgfs186.gif");
            listSelectedURL.add("http://images.blitzortung.org/Images/image_b_eu.png");

        }




        // The adapter gets its own ArrayList copy of the labels, so changes made through the
        // adapter leave listLabels untouched.
        final List<String> listShownLabels = new ArrayList<>(listLabels);

        // No text view id is passed, so ArrayAdapter expects row_list_url_display to be a single
        // TextView layout.
        final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.row_list_url_display, listShownLabels);
        lstExt_url.setAdapter(adapter);

        lstExt_url.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The toast is shown before the intent is sent. The click position indexes
                // listSelectedURL directly, which relies on the label and address lists being
                // aligned.
                Toast.makeText(getApplicationContext(), "Opening URL ...", Toast.LENGTH_SHORT).show();
                SelectedUrlActivity.this.openURL(listSelectedURL.get(position), view);
            }
        });

    }

    /**
     * Parses the string as a URI and sends an ACTION_VIEW intent through the context of the given
     * view, so the system picks an app able to display it, such as a browser for http and https
     * addresses.
     */
    public void openURL(String s, View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
        v.getContext().startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same menu resource as the other screens.
        getMenuInflater().inflate(R.menu.belgorage_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Ids with no case are ignored, but they are still reported as handled because the method
        // returns true.
        switch (item.getItemId()) {
            case R.id.settings:
                Intent settings = new Intent(SelectedUrlActivity.this, activity_settings.class);
                startActivity(settings);
                break;
            case R.id.message:
                Intent imsg = new Intent(SelectedUrlActivity.this, activity_message.class);
                startActivity(imsg);
                break;
            case R.id.about:
                Intent iabout = new Intent(SelectedUrlActivity.this, activity_about.class);
                startActivity(iabout);
                break;
            case R.id.exit:
                // Closes this activity and those below it in the task that share its affinity.
                finishAffinity();
                break;
            case R.id.picture:
                Intent ipic = new Intent(SelectedUrlActivity.this, MainActivity.class);
                startActivity(ipic);
                break;
            case R.id.spool:
                Intent ispool = new Intent(SelectedUrlActivity.this, activity_post_status.class);
                startActivity(ispool);
                break;
            case R.id.exitLogin:
                // Clearing lastDateTime stops activity_login from skipping its form under the
                // 10-hour rule; finish() removes this screen so Back does not return to it.
                DB.deleteSettingValue("lastDateTime");
                Intent iExitLogin = new Intent(getBaseContext(), activity_login.class);
                startActivity(iExitLogin);
                finish();
                break;
            case R.id.url:
                // Returns to the section chooser as a new activity on top of this one.
                Intent iurl = new Intent(SelectedUrlActivity.this, SelectUrlActivity.class);
                startActivity(iurl);
                break;
        }
        return true;
    }

}
