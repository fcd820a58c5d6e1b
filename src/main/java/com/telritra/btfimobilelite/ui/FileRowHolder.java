/*
 * Caches the child views of one file list row, so FileListAdapter can rebind a recycled row
 * without looking them up again.
 */
package com.telritra.btfimobilelite.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class FileRowHolder {
	final FileManager fileManager;
	
	public FileRowHolder(FileManager fileManager) {
		this.fileManager = fileManager;
	}
	
	/**
	 * Filled in by FileListAdapter.getView right after the row is inflated.
	 */
	public ImageView iconView = null;
	public TextView nameView = null;
	public TextView descView = null;
	public CheckBox checkBox = null;	
}
