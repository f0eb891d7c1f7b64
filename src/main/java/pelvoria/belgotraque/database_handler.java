/*
 * Local SQLite store with three tables: one tracks each photo's metadata and upload progress, one
 * holds local logins with hashed passwords, and one holds name/value settings. Pictures enter
 * through insertPicRecord with try and sent at 0. sendLastPictureMetadata posts one row's metadata
 * and raises its sent value to 1, and the queries treat a sent value below 2 as still pending. The
 * Wi-Fi, freeze, login-name, picture-counter and daily-quota helpers all read and write through
 * getSettingValue and setSettingValue. Most methods open the database from the helper and close it
 * before returning, so callers keep no handle between calls.
 */
package pelvoria.belgotraque;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class database_handler extends SQLiteOpenHelper{
	
/**
 * Raising this number makes the helper call onUpgrade on the next open, and lowering it calls
 * onDowngrade, which here does the same thing.
 */
private static final int DATABASE_VERSION = 8;
private static final String DBNAME = "belgoragsg714";
private static final String F_LAT = "latitude";
private static final String F_LONG = "longitude";
private static final String F_COMMENT= "comment";
private static final String F_TRY = "try";
private static final String F_SENT = "sent";
private static final String F_PICDATE= "picdate";
private static final String F_PICNAME= "picname";
private static final String F_HEADING = "heading";
private static final String F_DIRECT = "direction";
private static final String F_STMOMENT = "stmoment";
private static final String F_USERNAME = "username";
private static final String F_PASSW = "passw";
private static final String F_USERID= "userid";
private static final String F_SETNAME= "setname";
private static final String F_SETVAL= "setvalue";
private static final String TNAME= "belgoragewatchers_images";
private static final String TNAMELOGIN= "local_login";
private static final String TNAMESETTING= "local_settings";
/**
 * Supplies the URL encoding, the HTTP post of picture metadata and the storm-moment formatting
 * used below.
 */
belgotraque_library BT = new belgotraque_library();



	public database_handler(Context context) {
		super(context, DBNAME, null, DATABASE_VERSION);
		 
	}

    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is TEXT except try and sent; IF NOT EXISTS lets onUpgrade call this again
		// while the login and settings tables are still present.
		String MAKE_TABLES = "CREATE TABLE if not exists " + TNAME + "("
                + F_PICNAME	+ " TEXT,"
				+ F_COMMENT	+ " TEXT," 
				+ F_LAT + " TEXT,"
				+ F_LONG+" TEXT,"
				+ F_HEADING+" TEXT,"
                + F_DIRECT+" TEXT,"
                + F_STMOMENT+" TEXT,"
				+ F_PICDATE +" TEXT,"
				+F_TRY + " INTEGER,"
				+F_SENT+ " INTEGER)";
		 		
		db.execSQL(MAKE_TABLES);
		String MAKE_LOGIN_TABLE = "CREATE TABLE if not exists " + TNAMELOGIN + "("
                + F_USERNAME	+ " TEXT,"
				+ F_PASSW + " TEXT,"
                + F_USERID+ " TEXT)";
		
		db.execSQL(MAKE_LOGIN_TABLE);
		String MAKE_SETTING_TABLE = "CREATE TABLE if not exists " + TNAMESETTING + "("
                + F_SETNAME	+ " TEXT,"
                + F_SETVAL	+ " TEXT)";
		db.execSQL(MAKE_SETTING_TABLE);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		// Only the picture table is dropped, so local logins and settings survive a version change
		// while stored picture rows are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TNAME);
		 
		// Creating tables again
		onCreate(db);
		
	}
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldversion, int newversion) {
		onUpgrade(db, oldversion, newversion);
		 
	}
	
	/**
	 * New rows always start with try and sent at 0. Returns false if building the row throws or
	 * the insert fails.
	 */
	public boolean insertPicRecord (String picname, String mycomment, String positionlat, String positionlon, String myheading, String mydirection, String mypicdate,String mypicstmoment) {
		boolean check= false;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		try{
		contentValues.put("picname",picname);
		contentValues.put("comment",mycomment);
		contentValues.put("latitude", positionlat);
		contentValues.put("longitude", positionlon);
		contentValues.put("heading", myheading);
		contentValues.put("direction", mydirection);
		contentValues.put("picdate",mypicdate );
		contentValues.put("try",0 );
		contentValues.put("sent",0 );
		contentValues.put("stmoment",mypicstmoment );
		if (db.insert("belgoragewatchers_images", null, contentValues) != -1)
			check = true;
			}catch(Exception e) {
			
		}
		return check;
    }
	
	public String checkLocalLogin(String username, String password) {
		// returns "1|<userid>" when the local login matches, "0" otherwise
	String returnedString="0";
	SQLiteDatabase db = this.getReadableDatabase();
	Cursor cur = db.rawQuery("select username, userid from local_login where username = ? and passw = ?",
			new String[] {String.valueOf(username), hashPassword(username, password)});
	try {
			// If several rows match, the last one the query returns supplies the userid.
			if( cur.moveToLast()){
				if (cur.getString(0).equals(username)) {
					returnedString = "1|" + cur.getString(1); 
				}
			}
		}finally
	 {
			cur.close();
			db.close();
		}	
	return returnedString;	
}
	
	/**
	 * An existing username only gets its password replaced and keeps its stored userid. A new row
	 * with the userid is added only when the count is zero. The password is stored hashed.
	 */
	public void refreshLocalLogin(String username, String password, String userid) {
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues r = new ContentValues();
		Boolean recfound = false;
		Cursor cursorCount = db .rawQuery("select count(username) from local_login where username = ?",
				new String[] {String.valueOf(username)});
		
		try {
			// A count query always returns exactly one row, so the branch is decided by the count
			// value alone.
			if( cursorCount.moveToLast()){
				if (cursorCount.getInt(0) > 0){
					r.put("passw",hashPassword(username, password) );
					db.update("local_login", r, " username = ?", new String[] {String.valueOf(username)});
				} else { // add login record
					ContentValues addr = new ContentValues();
					addr.put("username", username);
					addr.put("passw",hashPassword(username, password) );
					addr.put("userid",userid );
					db.insert("local_login", null, addr);
				}
			}
			
		}finally
		 {
			cursorCount.close();
			db.close();
		 }
	}
	
	/**
	 * Local passwords are kept as a PBKDF2 hash salted with the username, never as typed.
	 */
	public String hashPassword(String username, String password) {
		// PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit output, salted with a fixed prefix
		// plus the username. The same user and password therefore always give the same
		// 44-character Base64 string, which lets the hash be compared directly in SQL.
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), ("belgotraque:" + username).getBytes(StandardCharsets.UTF_8), 10000, 256);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Reached only if the platform lacks the algorithm; callers then get an unchecked
			// exception instead of a hash.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Counts every picture row whatever its sent state; sendLastPictureMetadata uses it to skip
	 * work on an empty table.
	 */
	public int getNrOfRec() {
		SQLiteDatabase db = this.getReadableDatabase();
		return (int) DatabaseUtils.queryNumEntries(db, "belgoragewatchers_images");
	}


	public String getOldest() {
		SQLiteDatabase db = this.getReadableDatabase();
		// No ORDER BY is given, so the row read is the one SQLite returns first, not necessarily
		// the smallest picdate. Expects at least one row, since the value is read right after
		// moveToFirst.
		Cursor c = db.rawQuery("select picdate from belgoragewatchers_images", null);
		try {
			c.moveToFirst();
			return c.getString(0);
		} finally
		 {
			c.close();
			db.close();   
		 }
	}
	
	public String getNewest() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Same query as getOldest but reads the last row returned; it likewise expects a non-empty
		// table.
		Cursor c = db.rawQuery("select picdate from belgoragewatchers_images", null);
		try {
			c.moveToLast();
			return c.getString(0);
			
		} finally
		 {
			c.close();
			db.close();   
		 }
	}
	
	public String getUnsentPictureName() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Rows with sent 0 or 1 still need part of their upload; the last one returned is picked,
		// or null is returned when none remain.
		Cursor c = db.rawQuery("select picname from belgoragewatchers_images where sent < 2", null);
		String retval= null;
		try {
			if (c.moveToLast()){
				retval = c.getString(0); 
				}
			
		} finally
		 {
			c.close();
			db.close();   
		 }
	 return retval;
	}
	
	public String getStormMoment(String mypicname) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns the stmoment of the last row with this picname, or null when no row matches.
		Cursor c = db.rawQuery("select stmoment from belgoragewatchers_images where picname = '" + mypicname + "'", null);
		String retval= null;
		try {
			if (c.moveToLast()){
				retval = c.getString(0); 
				}
			
		} finally
		 {
			c.close();
			db.close();   
		 }
	 return retval;

	}
	
	public int getNrOfPendingToSend() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Counts the same sent 0 or 1 rows that getUnsentPictureName chooses from.
		Cursor cur = db.rawQuery("select count(picname) from belgoragewatchers_images where sent < 2", null);
		try {
			if(cur.moveToLast()) {
				int returnedvalue = cur.getInt(0);
				cur.close();
				return returnedvalue;	
			}
		} finally{
			db.close();
		}
		return 0;
		
	}
	
	
	public boolean resetPicDatabase() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Clears all pictures and all settings, including the picture counter, quota state and
		// transfer flags, while local logins stay; the true result is unconditional.
		db.execSQL("delete from belgoragewatchers_images");
		db.execSQL("delete from local_settings");
		db.close();
		return true;
	}
	
	public List<String> getAllPendingPicture() {
		SQLiteDatabase db = this.getReadableDatabase();
		List<String> pic_array = new LinkedList<String>();
		
		// Builds one multi-line text per row not yet fully sent, numbered from 1 in query order.
		Cursor cur = db.rawQuery("select picname, try, picdate, direction, latitude, longitude, stmoment, comment, sent from belgoragewatchers_images where sent <> 2", null);
		if (cur.moveToFirst()){
			String tempStr;
			String senttype = "NA";
			int rec_counter=0;
			do {
				rec_counter++;
				// sent is read as text and mapped to a label: 0 is nothing, 1 is info, 2 is info +
				// image.
				if (cur.getString(8).equals("0")) {
					senttype="nothing";
				}
				if (cur.getString(8).equals("1")) {
					senttype="info";
				}
				if (cur.getString(8).equals("2")) {
					senttype="info + image";
				}
				tempStr = "Pic name (" + Integer.toString(rec_counter) +") : " + cur.getString(0);
				tempStr = tempStr + "\nTentative : " + cur.getString(1) + "  Dispatch : " + senttype;
				tempStr = tempStr + "\nDate : " + cur.getString(2) + "   Direction : " + cur.getString(3);
				// The stored storm moment goes through the library's converter before display.
				tempStr = tempStr + "\nLat/Long : " + cur.getString(4) + "/" + cur.getString(5) + "   When : " + BT.convertStormMoment(cur.getString(6));
				tempStr = tempStr + "\nNote : " + cur.getString(7);
				pic_array.add(tempStr);
			} while (cur.moveToNext());
		}
		cur.close();
		db.close();
		return pic_array;
	}
	
	
	/**
	 * Reads the current try for the name, writes try plus one to every row with that name and
	 * returns the new value, so 2 becomes "3". A row with that name must exist, because the first
	 * row is read without a check.
	 */
	public String updateTryPicDatabase (String mypicname) {
		SQLiteDatabase db = this.getReadableDatabase();
		int previoustry = 0;
		int newtry = 0;
		ContentValues contentValues = new ContentValues();
		Cursor c = db .rawQuery("select try from belgoragewatchers_images where picname = '"+mypicname+"'", null);
		c.moveToFirst();
		previoustry = c.getInt(0);
		newtry = previoustry + 1;
		contentValues.put("try", newtry);
		db.update("belgoragewatchers_images", contentValues, "picname = '" + mypicname + "'" , null);
		c.close();
		db.close();
		return String.valueOf(newtry);
		
	}
	
	public void updateImageSendStatus(String mypicname, String status2value) {
		
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues contentValues = new ContentValues();
		// The value is put as text, but INTEGER column affinity stores a numeric string such as
		// "1" as the integer 1, so the numeric sent comparisons elsewhere still match.
		contentValues.put("sent", status2value);
		try {
			db.update("belgoragewatchers_images", contentValues, "picname = '" + mypicname + "'" , null);
		}finally
		 {
			db.close();
		 }
		
	}
	
	
	public String sendLastPictureMetadata() {
		int reccount;
		String url;
		String resultVal ; 
		String retVal = null; 
		reccount = getNrOfRec();
		// On an empty table null is returned at once.
		if (reccount > 0) {
			
			SQLiteDatabase db = this.getReadableDatabase();
			// Only rows with sent 0 are candidates, and the last one returned is the one posted.
			Cursor c = db.rawQuery("select picname, comment, latitude, longitude, heading, direction, stmoment, picdate from belgoragewatchers_images where sent = 0", null);
			//Build the metadata to send
			   try {
				   if (c.moveToLast()) { // field positions in the select
					   				//0) picname				
					   				//1) comment
					   				//2) latitude
					   				//3) longitude
							 		//4) heading -- sent as CAP
							 		//5) direction
							 		//6) moment
							 		//7) picture date.
					url = "UID="+ getSettingValue("USERID");
					url = url + "&LAT="+c.getString(2);
					url = url + "&LONG="+c.getString(3);
					url = url + "&IMGNAME=" + c.getString(0);
					url = url + "&IMGMODE=";
					// The comment is URL-encoded, so "&", "=" or "#" in it stay part of DESCR.
					url = url + "&DESCR="+BT.urlEncode(c.getString(1));
					url = url + "&CAP="+c.getString(4);
					url = url + "&DIR="+c.getString(5);
					url = url + "&STM="+c.getString(6);
					url = url + "&IMGDATE="+c.getString(7);
					String picrecname = c.getString(0);
					// Only a response of exactly "1" counts as success; the row is then marked
					// sent 1, so the next call picks another sent-0 row.
					resultVal = BT.HTTPPostInfo(url);
					if ("1".equals(resultVal)) {
						updateImageSendStatus(picrecname, "1");
						 retVal = picrecname;
					}
					 // The try counter rises on every attempt, whether or not the post succeeded.
					 updateTryPicDatabase(picrecname);
				   }
				  
				   
			   }finally
				 {
				   c.close();
				   db.close();
				 }
						
		}
		return retVal;
	}
	
	
	public String getSettingValue(String settingName) {
		SQLiteDatabase db = this.getReadableDatabase();
		String retVal = null; 
		// When several rows share the name, the last one returned wins; null means the setting was
		// never stored.
		Cursor c = db.rawQuery("select setvalue from local_settings where setname = '" + settingName + "'", null);
		try {
			if (c.moveToLast()) {
				retVal = c.getString(0);
			}
			
			
		} finally
		 {
			c.close();
			db.close();
		 }		
		return retVal;
		
	}
	
	public void deleteSettingValue(String settingName) {
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			// Removes every row with that name, so the next read returns null and the check
			// methods write their defaults again.
			db.execSQL("delete from local_settings where setname = '" + settingName + "'");
		} finally {
			db.close();
		}
		
	}
	
	public void setSettingValue(String settingName, String settingValue) {
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues r;
		try {
			r = new ContentValues();
			r.put("setvalue", settingValue);
			// A setting with no row yet is added by the catch below
			if (db.update("local_settings", r, "setname = '" + settingName + "'", null) == 0) {
				// A zero-row update becomes an exception, so the single catch handles both a
				// missing row and a failing update by inserting.
				throw new SQLException("No row for " + settingName);
			}
		} catch (SQLException e) {
			ContentValues addr = new ContentValues();
			addr.put("setname", settingName);
			addr.put("setvalue", settingValue);
			db.insert("local_settings", null, addr);
		}
		db.close();
	}
	
	public String getPictureCounter() {
		// this function reads the counter from the setting table and 
		// increases the counter for the next image to be written
		String value;
		// The counter is stored as text: a missing value gives 1, otherwise it is parsed and
		// raised, so "41" becomes "42". The new value is saved before it is returned.
		String storedValue = getSettingValue("PICTURECOUNTER");
		
		if (storedValue == null) {
			value = "1";
		} else {
			value = Integer.toString(Integer.parseInt(storedValue) + 1);
			
		}			
		setSettingValue("PICTURECOUNTER", value);
		return value;
	}

	public String checkTransfertOnlyWifi() {
		// this function return the WIFI ONLY user setting.
		String onlyWifiTransfert = getSettingValue("ONLYWIFI");
		// On first read the default Y is written, so later reads find a stored value.
		if (onlyWifiTransfert == null) {
			onlyWifiTransfert = "Y";
			setSettingValue("ONLYWIFI", onlyWifiTransfert);
		}
		return onlyWifiTransfert;
	}
	
	public void setOnTransfertOnlyWifi() {
		// this function Set ON the WIFI ONLY user setting.
		setSettingValue("ONLYWIFI", "Y");
	}

	public void setOffTransfertOnlyWifi() {
		// this function Set Off the WIFI ONLY user setting.
		setSettingValue("ONLYWIFI", "N");
	}
	
	public String checkFreezeTransfert() {
		// this function return the Freeze Transfert user setting.
		String freezeTransfert = getSettingValue("FREEZETFT");
		// The default N is stored on first read, as with the Wi-Fi setting.
		if (freezeTransfert == null) {
			freezeTransfert = "N";
			setSettingValue("FREEZETFT", freezeTransfert);
		}
		return freezeTransfert;
	}

	public void setOnFreezeTransfert() {
		// this function Set ON the Freeze Transfert user setting.
		setSettingValue("FREEZETFT", "Y");
	}

	public void setOffFreezeTransfert() {
		// this function Set Off the Freeze Transfert user setting.
		setSettingValue("FREEZETFT", "N");
	}
	
	public String checkLastLoginName() {
		// this function return the last logged username.  if not defined it will return null
		return getSettingValue("LOGINNAME");
	}
	
	public void setLastLoginName(String username) {
		// this function resets the last logged username.  
		setSettingValue("LOGINNAME", username);
	}

	public Integer removeOneFromQuota() {
		// this function deletes one from the quota in local database.
		// if we still have a quota to use return 0
		// if we already spent all quota for the day, return 1
		Integer res = 0;
		// Dates are compared as dd/MM/yyyy strings, so any change of that text counts as a new
		// day.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		String uqrdate= getSettingValue("UQRDATE");
		String uqrqty = getSettingValue("UQRQTY");
		String quotaqty=  getSettingValue("QUOTAPIC");
		String qtyToSave="";
		// With no QUOTAPIC stored there is no limit: nothing is saved and 0 is returned.
		if(quotaqty != null) {
			if (uqrdate==null) {
				// With QUOTAPIC 5, the first use ever, or the first on a new day, stores UQRQTY 4
				// and today's date; later calls that day lower it to 3, 2 and so on.
				qtyToSave = newQtyDecrementedSave(quotaqty, today);
			} else {
				if (uqrdate.equals(today)){
					// Once today's remaining count reads 0, 1 is returned and nothing is changed.
					if (uqrqty.equals("0")){
						res = 1;
					}else{
						qtyToSave = newQtyDecrementedSave(uqrqty, today);
					} 
				} else {
					qtyToSave = newQtyDecrementedSave(quotaqty, today);
				}
			}
		}
		return res;
	}
	
	public void refreshQuota() {
		//This function refresh (if needed) the remaining quota for the day.
		
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		String uqrdate= getSettingValue("UQRDATE");
		String quotaqty=  getSettingValue("QUOTAPIC");		
		if(quotaqty != null) {
			// Refills UQRQTY to the full QUOTAPIC when the stored date is missing or not today.
			// UQRDATE is left as is, so the next removeOneFromQuota that day still starts again
			// from QUOTAPIC.
			if (uqrdate==null) { 
				refreshQuotaToSave(quotaqty);
			} else {
				if (uqrdate.equals(today)==false)  {
					refreshQuotaToSave(quotaqty);
				}
			}
		}
	}
	
	public void addOneFromQuota() {
		String uqrqty = getSettingValue("UQRQTY");
		String quotaqty=  getSettingValue("QUOTAPIC");
		String qtyToSave = "";
		// Gives one unit back, so UQRQTY 3 with QUOTAPIC 5 becomes 4; at the full quota nothing
		// changes, and with no QUOTAPIC nothing is stored.
		if(quotaqty!=null && uqrqty.equals(quotaqty) == false){ // if quota is empty or  remaining quota is equal to total quota, can not incrememt;
			// Empty quota means no quota to limit the User
			qtyToSave = Integer.toString(Integer.parseInt(uqrqty) + 1);
			refreshQuotaToSave(qtyToSave);
		}
	}

	private 	void refreshQuotaToSave(String qtyToSave) {
		setSettingValue("UQRQTY", qtyToSave);
	}
	
	private String newQtyDecrementedSave(String quotaqty, String today) {
		// Lowers the given count by one and records it with today's date, which marks the quota as
		// used today.
		String returnedValue = Integer.toString(Integer.parseInt(quotaqty) -1);
		setSettingValue("UQRDATE", today);
		setSettingValue("UQRQTY", returnedValue);
		return returnedValue;
	}

}
