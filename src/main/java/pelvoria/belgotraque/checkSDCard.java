/*
 * Reports external storage as available only when it is mounted read-write; a read-only mount or
 * any other state counts as unavailable.
 */
package pelvoria.belgotraque;

import android.app.Activity;

public class checkSDCard extends Activity{

	public boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
	
	public Boolean checkSDCardAvailable(){
		if (externalMemoryAvailable()){
			return  true;			
		}else{
			return false;
		}
	}
}
