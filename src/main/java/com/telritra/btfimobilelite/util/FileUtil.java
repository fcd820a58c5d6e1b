/*
 * Helpers for removing a file or a whole folder tree and for copying one file. deleteFile and
 * clearDir call each other to walk a tree depth first, so each folder is emptied before its own
 * delete.
 */
package com.telritra.btfimobilelite.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil 
{
	// a file, or a folder with all it holds
	public static boolean deleteFile(String path)
	{
		File file = new File(path);
		if (file.isDirectory()) {
			clearDir(path);
		}
		// Returns false for a missing path, or for a folder that still holds a child that could
		// not be removed, since a non-empty folder cannot be deleted.
		return file.delete();
	}

	// empties a folder but keeps it
	public static void clearDir(String path)
	{
		File[] files = new File(path).listFiles();
		// listFiles gives null for a missing path or a plain file, which leaves nothing to clear.
		if (files == null) {
			return;
		}
		for (File f : files) {
			deleteFile(f.getAbsolutePath());
		}
	}

	// 0 on success, -1 on failure
	public static int copyFile(String srcPath, String dstPath)
	{
		InputStream in = null;
		OutputStream out = null;
		try {
			File dst = new File(dstPath);
			// mkdirs creates any missing parent folders and its result is not checked, so a
			// failure there shows up when the output stream is opened.
			if (dst.getParentFile() != null) {
				dst.getParentFile().mkdirs();
			}
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return 0;
		} catch (IOException e) {
			Logger.error("FileUtil", "<func: copyFile> failed: " + e.getMessage());
			return -1;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}
}
