package com.telritra.btfimobilelite.ui.ext;

import com.telritra.btfimobilelite.entity.ScanResultInfo;

class ApComparator implements java.util.Comparator {

	final SelectApDialog owner;

	ApComparator(SelectApDialog owner) {
		this.owner = owner;
	}

	/**
	 * Reads owner.sortKey on every compare. SIGNAL sorts strongest first: levels -40 and -70 give
	 * -30, so -40 comes first.
	 */
	public int compareEntries(ScanResultInfo sn1, ScanResultInfo sn2) {
		int r = 0;

		switch (owner.sortKey) {
		case SSID:
			r = sn1.ssid.compareToIgnoreCase(sn2.ssid);
			break;
		case CHANNEL:
			r = sn1.frequency - sn2.frequency;
			break;
		case MAC:
			r = sn1.bssid.compareToIgnoreCase(sn2.bssid);
			break;
		default:
			r = sn2.level - sn1.level;
		}

		return r;
	}

	public int compare(Object o1, Object o2) {
		return compareEntries((ScanResultInfo) o1, (ScanResultInfo) o2);
	}
}
