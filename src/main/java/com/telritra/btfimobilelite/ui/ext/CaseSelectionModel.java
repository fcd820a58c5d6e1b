/*
 * Tracks which stored test records of one BaseCase are checked for bulk actions. getItems must run
 * first: it lazily wraps source.getRecords() into maps holding the case id and the TestInfo, and
 * until then every count and query sees zero items. Check states live in a SparseBooleanArray
 * keyed by item index, where a missing key reads as unchecked, and deleteChecked removes files and
 * entries from both parallel lists.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.util.SparseBooleanArray;
import android.widget.CheckBox;

import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.util.FileUtil;
import com.telritra.btfimobilelite.webportal.BaseCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseSelectionModel {

	public boolean editMode;
	protected List items;
	protected List records;
	protected CheckBox selectAllBox;
	SparseBooleanArray checkedStates = new SparseBooleanArray();
	private BaseCase source;

	public CaseSelectionModel(BaseCase testCase) {
		this.source = testCase;
	}

	/**
	 * Returns null rather than an empty list when there are no records, which leaves items null so
	 * the next getItems call asks the source again.
	 */
	private List buildItemMaps(List records, int caseId) {
		if (records == null || records.size() == 0) {
			return null;
		}

		List result = new ArrayList();
		for (int i = 0; i < records.size(); i++) {
			Map entry = new HashMap();
			TestInfo record = (TestInfo) records.get(i);
			entry.put("key_class_id", caseId);
			entry.put("key_base_brief_record", record);
			result.add(entry);
		}

		return result;
	}

	private void setAllChecked(boolean checked) {
		for (int i = 0, N = getItemCount(); i < N; i++) {
			checkedStates.put(i, checked);
		}
	}

	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public void setCheckBox(CheckBox selectAllCheckBox) {
		this.selectAllBox = selectAllCheckBox;
	}

	public void selectAll() {
		setAllChecked(true);
	}

	public void deselectAll() {
		setAllChecked(false);
	}

	public List getCheckedRecords() {
		List records = new ArrayList();
		if (items == null) {
			return records;
		}

		for (int i = 0, N = getItemCount(); i < N; i++) {
			if (checkedStates.get(i)) {
				Map entry = (Map) items.get(i);
				TestInfo record = (TestInfo) entry.get("key_base_brief_record");
				records.add(record);
			}
		}

		return records;
	}

	public int getCheckedCount() {
		int count = 0;
		for (int i = 0, N = getItemCount(); i < N; i++) {
			if (checkedStates.get(i)) {
				count++;
			}
		}

		return count;
	}

	public void deleteChecked() {
		if (items == null) {
			return;
		}

		// Walking from the last index down keeps the indices still to be visited valid while items
		// and records shrink; every checked entry is removed, so afterwards no index reads as
		// checked.
		for (int i = getItemCount() - 1; i >= 0; i--) {
			if (checkedStates.get(i)) {
                TestInfo test = (TestInfo) ((Map)items.get(i)).get("key_base_brief_record");
				FileUtil.deleteFile(test.caseId);
				items.remove(i);
				records.remove(i);
				checkedStates.delete(i);
			}
		}
	}

	public boolean hasChecked() {
		boolean hasChecked = false;
		for (int i = 0, N = getItemCount(); i < N; i++) {
			if (checkedStates.get(i)) {
				hasChecked = true;
				break;
			}
		}
		return hasChecked;
	}

	/**
	 * Returns true when there are no items, since the loop finds nothing unchecked.
	 */
	public boolean isAllChecked() {
		boolean isAllChecked = true;
		for (int i = 0, N = getItemCount(); i < N; i++) {
			if (!checkedStates.get(i)) {
				isAllChecked = false;
				break;
			}
		}
		return isAllChecked;
	}

	public List getItems() {
        if (items == null) {
            records = source.getRecords();
            items = buildItemMaps(records, source.getCaseId());
        }

        return items;
    }
}
