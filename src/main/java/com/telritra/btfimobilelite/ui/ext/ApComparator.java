package com.telritra.btfimobilelite.ui.ext;

import com.telritra.btfimobilelite.entity.ScanResultInfo;

/**
 * Orders scan entries for the access-point dialog by the dialog's sort key. The key is read on
 * every comparison, so a key change applies at the next sort.
 */
class ApComparator implements java.util.Comparator {

	final SelectApDialog owner;

	ApComparator(SelectApDialog owner) {
		this.owner = owner;
	}

	public int compareEntries(ScanResultInfo first, ScanResultInfo second) {
		int result = 0;

		switch (owner.sortKey) {
		case SSID:
			result = first.ssid.compareToIgnoreCase(second.ssid);
			break;
		case CHANNEL:
			result = first.frequency - second.frequency;
			break;
		case MAC:
			result = first.bssid.compareToIgnoreCase(second.bssid);
			break;
		default:
			// Strongest first: levels -40 and -70 give -70 - (-40) = -30, so -40 sorts ahead.
			result = second.level - first.level;
		}

		return result;
	}

	public int compare(Object o1, Object o2) {
		return compareEntries((ScanResultInfo) o1, (ScanResultInfo) o2);
	}
}
