/*
 * Supplies the file manager's list rows from the FileManager's fileList, where each entry is a map
 * holding an icon resource under "img", a display name under "name" and a path under "path". Rows
 * reuse their views through a FileRowHolder stored as the view's tag. Each row's checkbox gets a
 * RowCheckListener for its position, which records the tick in checkedStates and the chosen path
 * in the FileManager.
 */
package com.telritra.btfimobilelite.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;

import java.util.HashMap;
import java.util.Map;

class FileListAdapter extends BaseAdapter {
	final FileManager fileManager;

	/**
	 * Maps a row position to its Boolean checked state. RowCheckListener clears it before each
	 * put, so it holds at most one entry.
	 */
	HashMap checkedStates = new HashMap();
	private LayoutInflater inflater;

	public FileListAdapter(FileManager fileManager, Context context) {
		super();
		this.fileManager = fileManager;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// An unreadable folder leaves fileList null: it shows as an empty list.
		if (fileManager.fileList == null)
			return 0;
		return fileManager.fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FileRowHolder holder = null;
		boolean created = false;
		// A fresh row is inflated and its child views are looked up once; recycled rows get the
		// same holder back from their tag.
		if (null == convertView) {
			holder = new FileRowHolder(fileManager);
			convertView = inflater.inflate(R.layout.file_row_list, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.img);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.descView = (TextView) convertView.findViewById(R.id.desc);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.fileCheckbox);
			convertView.setTag(holder);
			created = true;
		}

		if (!created) {
			holder = (FileRowHolder) convertView.getTag();
		}

		// The icon value is a drawable resource id stored as an Integer in the entry's map.
		holder.iconView.setBackgroundResource((Integer) ((Map) fileManager.fileList
				.get(position)).get("img"));

		String name = (String) ((Map) fileManager.fileList.get(position)).get("name");

		// shorten long file names for display
		if (name.length() > fileManager.maxNameLength) {
			// A name longer than maxNameLength is cut to its first 13 characters plus "...", for
			// example a 30-character name becomes 16 characters.
			name = name.substring(0, 13) + "...";
		}

		holder.nameView.setText(name);

		// The listener is replaced on every bind, because a recycled checkbox may still carry the
		// listener of another position.
		holder.checkBox
				.setOnCheckedChangeListener(new RowCheckListener(this, position));

		// Positions with no entry show unchecked, so a recycled row does not keep the tick of the
		// row it last showed.
		if (checkedStates.get(position) != null) {
			holder.checkBox.setChecked((Boolean) checkedStates.get(position));
		} else {
			holder.checkBox.setChecked(false);
		}

		return convertView;
	}
}
