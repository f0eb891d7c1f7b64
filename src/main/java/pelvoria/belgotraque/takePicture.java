/*
 * Activity holding file helpers for photos: it builds a fixed or timestamped JPEG name and makes
 * sure its folder exists under the shared Pictures directory. captureImageInit combines createDir
 * and getImageName to return only a name. createImageFile creates an empty file in a fixed skycam
 * folder. Folder failures are shown to the user as a short toast.
 */
package pelvoria.belgotraque;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class takePicture extends Activity{
	database_handler DB = new database_handler(this);	
	
	
 	/**
 	 * Returns true when the folder already exists or mkdirs creates it, including any missing
 	 * parents.
 	 */
 	public boolean createDir(String mydir) {
   	boolean returnvalue = true;
   	String dirToCreate = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + mydir;
   	File f = new File(dirToCreate);
	if(!f.exists()){
		if(!f.mkdirs()) {
			returnvalue = false;
			Toast.makeText(getApplicationContext(), dirToCreate + " NOT created", Toast.LENGTH_SHORT).show();
		}
	}
 	return returnvalue;
 }

	public String getImageName(String myPrefix, String myPicDescr){
		 	String fileName = "";
		 	Date dateNow = new Date();
		 	// hh is the 12-hour field with no AM/PM marker, so a time of 14:05:09 ends the name
		 	// with 020509.
		 	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
		 	// SINGLE gives a fixed name such as prefix.jpg that each new shot reuses; any other
		 	// value adds the timestamp.
		 	if(myPicDescr.equals("SINGLE")){
		 		fileName = myPrefix + ".jpg";
		 	} else {
		 		fileName = myPrefix+ "_" + sdf.format(dateNow) + ".jpg";
		 	}
	
		 	return fileName;	
		} 	
	
	public String captureImageInit(String myPrefix, String myPicDescr, String hiresDirectory){
		String loadedUri = null;
	
		boolean dirCreated = createDir(hiresDirectory);
		
			if (dirCreated == true){ 
				// Only the file name is returned, not a path; null means the folder could not be
				// made.
				loadedUri = getImageName(myPrefix, myPicDescr);
			} 
	    return loadedUri;
	} 
	
	public File createImageFile(String prefix, String picDescr) {
		File f;
		String toastTxt="";
		String dirName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) 
				+ File.separator + "skycam" + File.separator;
		File folder = new File(dirName);
		
		if(!folder.exists()){
			if(!folder.mkdirs()) {
				Toast.makeText(getApplicationContext(), dirName + " NOT created", Toast.LENGTH_SHORT).show();
				// Null is returned only when the folder can't be created.
				return null;
			}
		}
		
			String filename = dirName + getImageName(prefix, picDescr);
			f = new File(filename);
			try {
				// createNewFile leaves an existing file in place; if it throws, a toast is shown
				// and the File is still returned.
				f.createNewFile();
			} catch (IOException e) {
				toastTxt ="Unable to create new file ...";
				Toast.makeText(getApplicationContext(), toastTxt, Toast.LENGTH_SHORT).show();
			}
		return f;
		 	
	}

} // end class takePicture
