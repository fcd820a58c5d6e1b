/*
 * Serves as a lazily created singleton that looks up a device maker from the first three octets of
 * a MAC address in a read-only SQLite file, and turns Wi-Fi frequencies into channel labels.
 * initDb must run before lookups: it opens the file in the app's databases directory and, if that
 * fails, copies the bundled raw resource there and opens it again. Opening the file sets the
 * shared db field that getCompanyViaMac reads. A db left null makes every lookup answer "UNKNOWN".
 */
package com.telritra.btfimobilelite.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MacCompanyDb
{
	final String logTag = "MacDBUtil";
	
	public final String prefixColumn = "mac_prefix";
	public final String companyColumn = "mac_company";
	
	public final String dbFileName = "mac.db";
	public final String tableName = "mac_company";
	
	public final String dbDirectory = "/data/data/com.telritra.btfimobilelite/databases/";
	
	private static MacCompanyDb instance = null;
	
	String createTableSql = "CREATE TABLE " + tableName + " (" + 
				prefixColumn + " VARCHAR PRIMARY KEY" + ", " + 
				companyColumn + " VARCHAR" + ")";
	
	String insertSql = "INSERT INTO " + tableName + " VALUES (" + "?, ?)";
	
	String selectLikeSql = "SELECT " + companyColumn + " FROM " + tableName 
				+ " WHERE " + prefixColumn + " LIKE ?";
	
	String selectExactSql = "SELECT " + companyColumn + " FROM " + tableName 
				+ " WHERE " + prefixColumn + " = ?";
	
	private Context context = null;
	
	SQLiteDatabase db = null;

	private SparseIntArray freqToChannel = null;
	/**
	 * Takes its Context from the running service; copyDbToDir later reads the raw resource through
	 * that context.
	 */
	private MacCompanyDb()
	{
		context = BhuMobileService.getInstance();
		
		initChannelMap();
	}
	
	public static MacCompanyDb getInstance()
	{
		if (instance == null) {
			instance = new MacCompanyDb();
		}
		
		return instance;
	}

	/**
	 * Covers 2.4 GHz channels 1 to 13 in 5 MHz steps and the 5 GHz channels 149 to 165 in 20 MHz
	 * steps. Any other frequency is absent from the map.
	 */
	private void initChannelMap() 
	{
		freqToChannel = new SparseIntArray();
		
		freqToChannel.put(2412, 1);
		freqToChannel.put(2417, 2);
		freqToChannel.put(2422, 3);	
		freqToChannel.put(2427, 4);
		freqToChannel.put(2432, 5);
		freqToChannel.put(2437, 6);
		
		freqToChannel.put(2442, 7);
		freqToChannel.put(2447, 8);
		freqToChannel.put(2452, 9);	
		freqToChannel.put(2457, 10);	
		freqToChannel.put(2462, 11);	
		
		freqToChannel.put(2467, 12);
		freqToChannel.put(2472, 13);
		
		freqToChannel.put(5745, 149);
		freqToChannel.put(5765, 153);
		freqToChannel.put(5785, 157);
		freqToChannel.put(5805, 161);
		
		freqToChannel.put(5825, 165);
	}

	/**
	 * SparseIntArray.get returns 0 for a missing key. For example, 2412 gives "Chan: 1 (2412MHz)",
	 * while 5180 gives "Chan: 0 (5180MHz)".
	 */
	public String describeChannel(int freq)
	{
		return "Chan: " + freqToChannel.get(freq) + " " + "(" + freq + "MHz)";
	}
	
	public void initDb(boolean removeOld)
	{
		Logger.info(logTag, "<func: initDb> enter. removeOld:" + removeOld);
		if (removeOld) {
			removeDbFile();
		}
		
		// The second isDbExist call is what sets db after the copy. Its result is ignored, so a
		// failed copy leaves db null.
		if (isDbExist() == false) {		
			copyDbToDir();		
			isDbExist();		
		}
	}
	
	boolean isUniqueMac(String mac)
	{
		int firstByte = Integer.valueOf(mac.substring(0, 2), 16);
		// Bit value 2 of the first octet is the locally administered flag. For example, "02:1A:2B"
		// is treated as not unique, while "00:1A:2B" is unique.
		if ((firstByte & 2) != 0) {
			Logger.debug(logTag, "<func: isUniqueMac> this is not unique mac:" + mac);
			
			return false;
		}
		
		return true;
	}
	
	// keeps only the low bits of the first byte, so the prefix is matched with LIKE
	String convertMac(String mac)
	{
		// Masking with 13 clears bit value 2 and the upper hex digit, and toHexString then yields
		// a single digit. For example, "02:1A:2B" becomes 0x02 & 13 = 0, giving "0:1A:2B".
		int firstByte = Integer.valueOf(mac.substring(0, 2), 16) & 13;
		return Integer.toHexString(firstByte) + mac.substring(2);
	}
	
	public void removeDbFile()
	{
		Logger.info(logTag, "<func: removeDbFile> enter.");
		FileUtil.deleteFile(dbDirectory + dbFileName);
	}
	
	// get the company name via the first 3 segments of the mac
	public String getCompanyViaMac(String mac)
	{
		String company = null;
		
		// Needs at least eight characters, such as "AA:BB:CC". The result is a company name,
		// "UNKNOWN" when there is no input or no match, or "UNSURENESS" when several rows match.
		if (db == null || mac == null || mac.length() < 8) {
			Logger.warn(logTag, "<func: getCompanyViaMac> input is illegal, just return.");
			
			return "UNKNOWN";
		}
		
		String prefix = mac.substring(0, 8).toUpperCase();

		Cursor cursor;
		if (isUniqueMac(prefix)) {
			String args[] = {prefix};		
			cursor  = db.rawQuery(selectExactSql, args);
		}
		else {
			String converted = convertMac(prefix);
			converted = converted.toUpperCase();
			Logger.debug(logTag, "<func: getCompanyViaMac> build unnormal mac:" + converted);
			// The leading % lets the single-digit converted prefix match any stored prefix ending
			// in it. For example, "%0:1A:2B" matches both "00:1A:2B" and "40:1A:2B", which is how
			// several rows can come back.
			String args[] = {"%" + converted};		
			cursor  = db.rawQuery(selectLikeSql, args);
		}
		
		Logger.debug(logTag, "<func: getCompanyViaMac> cursor count:" + cursor.getCount());

		if (cursor.getCount() > 1)		
		{
			// count too much, is not surely						
			cursor.close();
			
			return "UNSURENESS";
		}
		else
		{
			if (cursor.getCount() == 1) {
				cursor.moveToNext();
				company = cursor.getString(cursor.getColumnIndex(companyColumn));	
			}
			
			cursor.close();
			
			if (company == null) {
				Logger.debug(logTag, "<func: getCompanyViaMac> failed to get mac:" + mac);
				return "UNKNOWN";
			}
			else {
				Logger.debug(logTag, "<func: getCompanyViaMac> get mac:" + mac 
						+ " company:" + company);
			}
		}
		
		return company;
	}
	
	/**
	 * Overwrites any existing file at the target path, copying in 8192-byte chunks. If a read or
	 * write fails, the partial file is deleted so the next isDbExist does not open a truncated
	 * database.
	 */
	void copyDbToDir()
	{
		Logger.info(logTag, "<func: copyDbToDir> enter.");
		
		File f = new File(dbDirectory);
		if (!f.exists()) {
			f.mkdirs();			
		}
		
		FileOutputStream fout = null;

		try {
			fout = new FileOutputStream(dbDirectory + dbFileName);
		} catch (FileNotFoundException e1) {
			Logger.error(logTag, "<func: copyDbToDir> failed to new output, fileName:" + dbDirectory + dbFileName);
			return;
		}
		
		// read from raw directory
    	InputStream fin = context.getResources().openRawResource(R.raw.mac_company);
    	
    	byte[] buffer = new byte[8192];
    	int length = 0;

    	try {
			while ((length = fin.read(buffer)) > 0) {
				fout.write(buffer, 0, length);
				
				fout.flush();
			}
		} catch (IOException e) { 
			Logger.error(logTag, "<func: copyDbToDir> failed to copy, reason:" + e.toString());
			new File(dbDirectory + dbFileName).delete();
		} 
    	
    	try {
    		fin.close();
    		fout.close();
		} catch (IOException e) {
			Logger.error(logTag, "<func: copyDbToDir> recv IOException, reason:" + e.toString());
		}
	}
	
	/**
	 * Despite being a check, it has a side effect: on success it stores the opened read-only
	 * handle in db. A missing or unreadable file shows up as a caught exception and a false
	 * result.
	 */
	boolean isDbExist()
	{
		try {
			db = SQLiteDatabase.openDatabase(dbDirectory + dbFileName, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (Exception e)
		{	
			Logger.error(logTag, "<func: isDbExist> failed to open, reason:" + e.toString());
			return false;
		}

		if (db == null) {
			Logger.error(logTag, "<func: isDbExist> failed to open, db is null.");
			return false;
		}
		else {
			return true;
		}
	}
}
