/*
 * Uploads one picture file over FTP from the shared Pictures/Belgorage folder to a remote
 * directory and reports the outcome as a boolean. ftpUpload connects, checks the greeting reply,
 * logs in, switches to binary passive transfer and stores the file under its own name. The result
 * is true when the server's reply to the store begins with 226, or when a type other than P is
 * given and login succeeds. Any exception inside the try is printed and yields false.
 */
package pelvoria.belgotraque;

import android.os.Environment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

@SuppressWarnings("unused")
public class generic_ftp {
	
	public boolean ftpUpload(String server, String port, String serverusername, 
							String serverpassword, String remotepath, String highres, String fname, String ftptype
							) {
    	
    	// Parsed before the try, so a non-numeric port throws to the caller instead of returning
    	// false.
    	Integer ftpServerPort = Integer.parseInt(port);
    	String localFileFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/"+  "Belgorage" + "/";
    	boolean status = false;
    	 	
    	try {
    		InetAddress ip = InetAddress.getByName(server);
    		
    		FTPClient ftpclient = new FTPClient();
    		// Connection attempts give up after 10 seconds.
    		ftpclient.setConnectTimeout(10000);
    		ftpclient.connect(ip, ftpServerPort); 
    		int reply = ftpclient.getReplyCode();
    		// only go on when connected and logged in
    		if(FTPReply.isPositiveCompletion(reply) && ftpclient.login(serverusername, serverpassword)) {
	    		if (ftptype.equals("P")){
		    		ftpclient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
					//write remotely 
					ftpclient.enterLocalPassiveMode();
					// A remote path that can't be entered fails the upload
					if (ftpclient.changeWorkingDirectory(remotepath)) {
						InputStream inputStream = new FileInputStream(localFileFolder + fname );
						ftpclient.storeFile(fname, inputStream);
						// Reply code 226 means the server closed the data connection after a
						// complete transfer.
						String checkReply = ftpclient.getReplyString().substring(0,3);
						inputStream.close();
						if(checkReply.equals("226")){
							status = true;
						} else {
							status = false;
						}
					}
	    		} else {
	    			// Non-P types only test that the server accepts the login.
	    			status=true;
	    		}
    		}
    		ftpclient.disconnect();
    		
    	}catch (Exception e){
    		e.printStackTrace();
    	}
		return status;
			
    }

}
