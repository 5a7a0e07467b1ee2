/*
 * Builds a mailto send intent with the given subject and body, optionally writes the given text to
 * a file in external storage and attaches it as a stream, then shows a chooser through the current
 * activity; emailNoToAddress goes through the same path with no attachment.
 */
package com.garnolia.brainlib.Telephony;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.garnolia.brainlib.core_android.BrainlibActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Telephony {
	
	static public void email(String toAddress, String subject, String body, String attachmentFilename, String attachmentText) 
		{		
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", toAddress, null));
		
		StringBuilder fullBody = new StringBuilder(body);
		
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    emailIntent.putExtra(Intent.EXTRA_TEXT, fullBody.toString());
	    File file = null;
	    // An attachment is made only when both the file name and its text are given; with either
	    // null, only subject and body are sent.
	    if(attachmentFilename!= null && attachmentText!= null)
	    {
		    // The file is written only when the external storage root is writable; open and write
		    // failures are only printed, so the code goes on and attaches the file only if it
		    // exists afterwards.
		    File root = Environment.getExternalStorageDirectory();
	
		    // set the file
		    if (root.canWrite()){
		        file = new File(root.getAbsolutePath(), attachmentFilename);
		        FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				try {
					if (out != null) {
		        out.write(attachmentText.getBytes());
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		    }
		    
		    if (file != null && file.exists()) {
		        Uri uri = Uri.fromFile(file);
		        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		    }
		}
		// Relies on BrainlibActivity.instance having been set by that activity's constructor; the
		// chooser lets the user pick which mail app handles the intent.
		BrainlibActivity.instance.startActivity(Intent.createChooser(emailIntent, "Send email..."));
		}
	
	static public void emailNoToAddress(String subject, String body)
		{
		Telephony.email("", subject, body, null, null);
		}
	
	
}
