/*
 * Keeps a bundled share image as a file under picDir and shares it together with a text message.
 * initSharePic, optionally after deleting the old file, copies the raw resource share_pic to
 * picDir + "share_pic.png". shareText then attaches that path as a file URI. The copy must have
 * succeeded before sharing for the attachment to exist.
 */
package com.telritra.btfimobilelite.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SharePicUtil 
{
	private static SharePicUtil instance;
	public static final String picDir = StoragePaths.baseDir + "Pic/";
	
	private SharePicUtil()
	{
		
	}
	
	public static SharePicUtil getInstance()
	{
		if ( instance == null )
		{
			instance = new SharePicUtil();
		}
		return instance;
	}
	
	public void shareText(Context context, String title,String msg)
	{
		Logger.debug("ShareUtil","<Func: shareTextMsg>enter.msg is "+msg);
		Intent intent=new Intent(Intent.ACTION_SEND);  
        intent.setType("image/*");  
        Uri uri = Uri.fromFile(new File(picDir + "share_pic.png"));
        Logger.debug("ShareUtil","<Func: shareTextMsg>uri is "+uri.toString());
        intent.putExtra(Intent.EXTRA_STREAM, uri);  
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        context.startActivity(Intent.createChooser(intent,title)); 
	}
	
	public void initSharePic(boolean removeOldPic)
	{
		Logger.info("ShareUtil", "<func: initSharePic> enter, removeOldPic:" + removeOldPic);

		if (removeOldPic) {
			removePicFile();
		}
		// Always copies, even when removeOldPic is false; opening the output stream truncates any
		// existing file first.
		copySharePicToDir();		
	}
	
	public void copySharePicToDir()
	{
    	Logger.info("ShareUtil","<func: copySharePicToDir> enter.");
		String pngFile = picDir + "share_pic.png";
		FileOutputStream fout = null;
				
		File f = new File(picDir);
		if (!f.exists()) {
			f.mkdirs();			
		}
		try {
			fout = new FileOutputStream(pngFile);
		} catch (FileNotFoundException e1) {
			Logger.error("ShareUtil", "<func: copySharePicToDir> failed to new output, fileName:" 
						+ pngFile);
			return;
		}
		
		// Reads the resource through the running service's Context rather than a context the
		// caller passes in.
		InputStream fin = BhuMobileService.getInstance().getResources().openRawResource(R.raw.share_pic);
    	
    	byte[] buffer = new byte[8192];
    	int length = 0;

    	try {
			while ((length = fin.read(buffer)) > 0) {
				fout.write(buffer, 0, length);
				fout.flush();
			}
		} catch (IOException e) {
			Logger.error("ShareUtil", "<func: copySharePicToDir> failed to copy, reason:" + e.toString());
			// Deletes the partial copy when a read or write fails, so a truncated image is not
			// left for shareText to attach.
			new File(pngFile).delete();
		}

    	try {
    		fin.close();
    		fout.close();
		} catch (IOException e) {
			Logger.error("ShareUtil", "<func: copySharePicToDir> recv IOException, reason:" + e.toString());
		}
    	
    }
	
	// remove the share pic file
	public void removePicFile()
	{
		Logger.info("ShareUtil", "<func: removePicFile> enter.");
		FileUtil.deleteFile(picDir + "share_pic.png");
	}
}
