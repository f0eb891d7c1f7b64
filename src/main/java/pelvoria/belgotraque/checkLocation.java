/*
 * Activity helper that shows location permission on the imgGPS image, red when the app doesn't
 * hold it and green when it does.
 */
package pelvoria.belgotraque;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.ImageView;

public class checkLocation extends Activity{
	
	private LocationManager lm;

	@SuppressWarnings("static-access")
	public void getGPSStatus() {
		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
	    // findViewById finds imgGPS only after a layout holding it has been set on this activity.
	    ImageView gps = (ImageView)findViewById(R.id.imgGPS);
	    
	    if (checkGPSPermission(this.getApplicationContext())==false){
		    gps.setImageResource(R.drawable.status_red_small);
	    }else{
		    gps.setImageResource(R.drawable.status_green_small);
	    }
	}
	
	public Boolean checkGPSPermission(Context context){
		PackageManager pm = context.getPackageManager();  
	    // Checks only the coarse location permission, not whether location services are switched
	    // on.
	    int hasPerm = pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION ,context.getPackageName());
	    if (hasPerm == PackageManager.PERMISSION_GRANTED) return true;
	    else return false;
	}		
}
