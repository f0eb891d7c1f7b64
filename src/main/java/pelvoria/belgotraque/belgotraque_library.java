/*
 * Gathers helper methods for an Android activity: timestamps, accelerometer smoothing, FTP upload
 * of a picture, HTTP calls to a remote server, coordinate and storm-moment formatting, a push lock
 * file, and moving a picture file. Server addresses and FTP settings pass through cdString, which
 * Base64-decodes its input unless the flag is "E". The HTTP methods block the calling thread and
 * return null on a non-200 status or an I/O failure. busyPushData, freePushData and
 * getPushDataStatus share one lock file in public Pictures storage: take it with busyPushData,
 * release it with freePushData, and read it with getPushDataStatus.
 */
package pelvoria.belgotraque;

import android.app.Activity;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

//Custom Methods

public class belgotraque_library extends Activity{
	
	//Local variable
	String URLORIOPOST 			= "",
		   URLORIOLIVE			= "";
	
	/**
	 * Smoothing factor: each call moves the output a quarter of the way toward the input. For
	 * example, output 0 and input 8 give 2, and input 8 again gives 3.5.
	 */
	static final float ALPHA 	= 0.25f;
	private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;				

	//Construct iso date/time
	public String IsoDateTime(){
		// Gives fourteen digits, from a four-digit year down to the second on a 24-hour clock,
		// with no separators, in the device's default time zone.
		java.util.Calendar now=java.util.Calendar.getInstance();
		return (new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.FRENCH)).format(now.getTime());
	}
	
	//Low-Pass accelerometer filter
	public float[] LowPassFilter( float[] input, float[] output ) {
	    // With no earlier state, the raw input array itself is returned rather than a copy, and it
	    // seeds the filter.
	    if ( output == null ) return input;
	    // Runs over input.length, so output must be at least as long as input.
	    for ( int i=0; i<input.length; i++ ) {
	        output[i] = output[i] + ALPHA * (input[i] - output[i]);
	    }
	    return output;
	}
	
	//FTP upload
	public boolean ftpUpload(String fileName, String flag) {
		//initialisation
		String username      = "",
			   password      = "",
			   server        = "",
			   PATH          = "";
		
			   // The folder path ends with a slash and fileName is appended directly, so fileName
			   // is taken relative to this folder.
			   String ExtDir     = Environment.getExternalStoragePublicDirectory (
		               Environment.DIRECTORY_PICTURES
		               ) + "/Belgorage/";	
		
		// flag must not be null. "LOCAL" leaves the user name and password as empty strings; any
		// other flag decodes all four settings.
		if(flag.equals("LOCAL")){
		   server         = cdString("", "");
		   PATH           = cdString("", "");	
		   username       = "";
		   password       = "";
		}else{
		   server         = cdString("", "");
		   username       = cdString("", "");
		   password        = cdString("", "");
		   PATH        = cdString("", "");
		}
		  
		FTPClient ftp = null;
		  
		// The remote name is only the last path component of fileName.
		String remoteFileName = new File(fileName).getName();
		boolean rc = false;
		try {
			InetAddress ipAddress = InetAddress.getByName(server);
			ftp = new FTPClient();
			// Ten-second limit on opening the control connection; no data timeout is set.
			ftp.setConnectTimeout(10000);
			ftp.connect(ipAddress);
			// The reply code of the connection greeting; only a 2xx code goes on to login.
			int reply = ftp.getReplyCode();

			if (FTPReply.isPositiveCompletion(reply)) {
				if (ftp.login(username, password)) {
					// Binary mode keeps image bytes from line-ending conversion, and passive mode
					// makes the client open the data connection.
					ftp.setFileType(FTP.BINARY_FILE_TYPE);
					ftp.enterLocalPassiveMode();
					// A remote path that can't be entered fails the upload
					if (ftp.changeWorkingDirectory(PATH)) {
						FileInputStream in = new FileInputStream(ExtDir+fileName);
						ftp.storeFile(remoteFileName, in);
						// The first three characters of the server's last reply are its status
						// code.
						String reply2 = ftp.getReplyString().substring(0,3);
						in.close();
						if (reply2.equals("226")) {  // check if "Transfer completed OK" (Code 226)
							rc = true;  
						}
					}
				}
			}
			// Every failed check above falls through to here with rc still false.
			ftp.disconnect();
		}
		catch( Exception e ) {
			// Any exception, such as an unknown host or a missing local file, is printed and the
			// method returns false.
			e.printStackTrace();
		} 
		return rc;   
	}	
	
	//POST method. Query string sent as URL parameters
	public String HTTPPostInfo(String QueryString){
		// Lets the blocking request below run even on the main thread; the relaxed policy stays in
		// place after the method returns.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 					
		HttpURLConnection c = null;		
		String myPage 		= null;
		// Only spaces are escaped; any other character in QueryString is sent as given, so callers
		// must encode it themselves.
		QueryString 		= QueryString.replaceAll(" ","%20"); //Encode <SPACE> as URL parameter
		String fulladdress	= cdString(URLORIOPOST, "") + "?" + QueryString;
		try {
			URL u = new URL(fulladdress);
			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("POST");
			// Five-second read timeout; the connect timeout keeps its default.
			c.setReadTimeout(5000);
			c.connect();
			int status = c.getResponseCode();
			InputStream is = null;
			if (status == HttpURLConnection.HTTP_OK)
				is = c.getInputStream();
			// Without a successful response the page stays null
			if (is != null)
				myPage = convertStreamToString(is).substring(0, 1);
		} 
		catch (MalformedURLException e) {
			//Posting failed
		} 
		catch (IOException e) {
			//Posting failed
		}			
		// The first character of the response body, or null after a non-200 status, a malformed
		// address or an I/O error.
		return myPage; 
	}	
	
	//Check authorise login
	public String HTTPCheckLogin(String belgotraqueURL, String Username, String password, String confirmpassword, String appVersion) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 					
		HttpURLConnection c = null;		
		String myPage 		= null;
		String fulladdress	= belgotraqueURL;
		// The credentials go in the request body, not in the address
		String postData		= "USER="+urlEncode(Username)+"&"+"P="+urlEncode(password)+"&"+"CP="+urlEncode(confirmpassword)+"&"+"V="+urlEncode(appVersion);
		try {
			URL u = new URL(fulladdress);
			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("POST");
			// Needed before getOutputStream, so the request can carry a body.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.setReadTimeout(3000);
			c.setConnectTimeout(3000);
			c.connect();
			// The body is written and closed before the response code is read.
			OutputStream os = c.getOutputStream();
			os.write(postData.getBytes(StandardCharsets.UTF_8));
			os.close();
			int status = c.getResponseCode();
			InputStream is = null;
			if (status == HttpURLConnection.HTTP_OK)
				is = c.getInputStream();
			// Without a successful response the page stays null
			if (is != null)
				myPage = convertStreamToString(is).replaceAll("\n","");
		} 
		catch (MalformedURLException e) {
			//Request failed
		} 
		catch (IOException e) {
			//Request failed
		}
		return myPage; 	
	}
	
	//Check version
	public String HTTPCheckVersion(String belgotraqueURL, String appVersion) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 					
		HttpURLConnection c = null;		
		String myPage 		= null;
		// The version goes in the query string because GET has no body.
		String fulladdress	= belgotraqueURL + "?V="+urlEncode(appVersion);
		
		try {
			URL u = new URL(fulladdress);
			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setReadTimeout(3000);
			c.setConnectTimeout(3000);
			c.connect();
			int status = c.getResponseCode();
			InputStream is = null;
			if (status == HttpURLConnection.HTTP_OK)
				is = c.getInputStream();
			// Without a successful response the page stays null
			if (is != null)
				myPage = convertStreamToString(is).replaceAll("\n","");
		} 
		catch (MalformedURLException e) {
			//Request failed
		} 
		catch (IOException e) {
			//Request failed
		}	    				
		return myPage; 	
	}	
	
	//Encode a value as a URL query parameter
	String urlEncode(String value) {
		// Java platforms must support UTF-8, so in practice the unencoded fallback is not reached.
		if (value == null) return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	//Convert InputStream into a String
	private String convertStreamToString(InputStream is) {
	   String line = "";
	   StringBuilder total = new StringBuilder();
	   
	// Wrap a BufferedReader around the InputStream
	   BufferedReader br = new BufferedReader(new InputStreamReader(is));
	   
	// Read response until the end
	   try {
	      while ((line = br.readLine()) != null) {
	         // Each line gets a newline, so any non-empty body ends with one; an empty body yields
	         // "".
	         total.append(line + "\n"); 
	      }
	      } catch (IOException e) {
	      // A read error keeps whatever lines were read before it.
	      e.printStackTrace();
	      } finally { try {
	         // Closes the caller's stream, so it can't be reused afterwards.
	         is.close();
	         } catch (IOException e) {
	            e.printStackTrace();    
	         }       
	      }
	   return total.toString(); 
	   }
	
	//Convert Latitude and Longitude into an understanding string
	public String ConvertLatLong(Double value, String typeFlag){
		
		// Truncates toward zero at four decimals, starting from the exact binary value, so
		// -12.34567 becomes -12.3456.
		BigDecimal bd 	 = new BigDecimal(value);
		bd 			 	 = bd.setScale(4, BigDecimal.ROUND_DOWN);
		double newValue  = bd.doubleValue();
		
		String extension = "";
		
		if ( typeFlag == "LAT" ){
			// A value of zero after truncation leaves the suffix empty, and the result then ends
			// with a space.
			if(newValue < 0) extension = "S";
			if(newValue > 0) extension = "N";
		}
		
		if ( typeFlag == "LONG" ){
			if(newValue < 0) extension = "W";
			if(newValue > 0) extension = "E";
		}		
		
		return newValue+" "+extension;
	}
	
	//Convert Storm moment
	public String convertStormMoment(String stormMomentFlag){
		
		String stormMoment = "";
		
		// B = Before | D = During | A = After
		
		stormMoment = (stormMomentFlag.equals("B") ? "before":"");
		stormMoment = (stormMomentFlag.equals("D") ? "during":stormMoment);
		stormMoment = (stormMomentFlag.equals("A") ? "after":stormMoment);
		
		return stormMoment;
			
	}
	
	//Take the Push Data lock (lock file); false if already taken
	public boolean busyPushData(){
		// true only when this call created the lock file; false if it already exists or creation
		// fails, for example when the BelgorageWatchers folder is missing.
		boolean result = true;
		
		// The same path is built in all three lock methods and must stay identical.
		String lockFilePath = Environment.getExternalStoragePublicDirectory (
	               Environment.DIRECTORY_PICTURES
	              ) + "/BelgorageWatchers/bwatchers.lock";	
		
		File file = new File(lockFilePath);
		
		if (!file.exists()) {
		      try {
				  result = file.createNewFile();
			  } catch (Exception e) {
				result = false;
			  } 
	    }else{
	    	result = false;
	    }
		return result;
	}	

	//Release the Push Data lock
	public boolean freePushData(){
		boolean result = true;
		
		String lockFilePath = Environment.getExternalStoragePublicDirectory (
	               Environment.DIRECTORY_PICTURES
	              ) + "/BelgorageWatchers/bwatchers.lock";	
		
		File file = new File(lockFilePath);
		
		if (file.exists()) {
		      try {
				  // The return value of delete is not checked, so true means only that the file
				  // existed.
				  file.delete();
				  result = true;
			  } catch (Exception e) {
				result = false;
			  } 
	    }else{
	    	result = false;
	    }
		return result;
	}
	
	// Check status...
	public boolean getPushDataStatus(){
		String lockFilePath = Environment.getExternalStoragePublicDirectory (
	               Environment.DIRECTORY_PICTURES
	              ) + "/BelgorageWatchers/bwatchers.lock";	
		
		File file = new File(lockFilePath);
		
		return file.exists();
	}

	// Base 64 encode - decode
	public String cdString(String stringToBeProcessed, String flag){
		String  result;
		byte[]  data;

		// Base64.DEFAULT output wraps lines and ends with a newline; any flag other than "E"
		// decodes, and input that isn't Base64 throws IllegalArgumentException.
		if(flag.equals("E")){ //ENCODE
			data   = stringToBeProcessed.getBytes(StandardCharsets.UTF_8);
			result = Base64.encodeToString(data, Base64.DEFAULT);
		}else{				  //DECODE
			data   = Base64.decode(stringToBeProcessed.toString(), Base64.DEFAULT);
			result = new String(data, StandardCharsets.UTF_8);
		}

		return result;
	}

	// Post the live position
	public String postLiveData(String latitude, String longitude, String userID ){
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 					
		HttpURLConnection c = null;		
		String myPage 		= null;
		// The user ID and coordinates go into the query unencoded; only spaces are replaced.
		String fulladdress	= (cdString(URLORIOLIVE, "") + "?UID=" + userID + "&LAT=" + latitude + "&LON=" + longitude).replaceAll(" ","%20");

		try {
			URL u = new URL(fulladdress);
			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("POST");
			c.setReadTimeout(5000);
			c.connect();
			int status = c.getResponseCode();
			InputStream is = null;
			if (status == HttpURLConnection.HTTP_OK)
				is = c.getInputStream();
			// Without a successful response the page stays null
			if (is != null)
				myPage = convertStreamToString(is).substring(0, 1);
		}
		catch (MalformedURLException e) {
		}
		catch (IOException e) {
		}
		// The first character of the body, or null on a non-200 status or an I/O error.
		return myPage;
	}

	/**
	 * Moves the file by renaming it into destinationDirectory, which needs a trailing separator
	 * because the name is appended directly; returns false when the rename fails.
	 */
	public boolean moveFile(String takenPictureName, String destinationDirectory){

		Boolean result = false;

		try{
			File pictureFile = new File(takenPictureName);
			File destinationFile = new File(destinationDirectory+pictureFile.getName());


			if(pictureFile.renameTo(destinationFile)){
				result = true;
			}
		}catch (Exception e) {

			result = false;

		}
		return result;
	}
}
