package com.telritra.btfimobilelite.ui.cases;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;

import com.telritra.btfimobilelite.util.Logger;

/**
 * Wireless Info Activity 自定义类
 */
class WirelessInfoPhoneStateListener extends PhoneStateListener {
	final WirelessInfoAct activity;
	
	WirelessInfoPhoneStateListener(WirelessInfoAct act) {
		activity = act;
	}
	
	@Override
	public void onCellLocationChanged(CellLocation location) {
		Logger.debug("WirelessInfoAct", "<File: WirelessInfoAct  Func: onCellLocationChanged> onCellLocationChanged.");
		// The cast follows phoneType, so the delivered location must match that type. A null
		// location leaves the text unchanged.
		if (activity.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
			CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
			if (cdmaLocation != null) {
				activity.mobileLacText.setText(Integer.toString(cdmaLocation.getNetworkId()));
				activity.mobileCellIdText.setText(Integer.toString(cdmaLocation.getBaseStationId()));
			}
		} else if (activity.phoneType == TelephonyManager.PHONE_TYPE_GSM) {
			GsmCellLocation gsmLocation = (GsmCellLocation) location;
			if (gsmLocation != null) {
				activity.mobileLacText.setText(Integer.toString(gsmLocation.getLac()));
				activity.mobileCellIdText.setText(Integer.toString(gsmLocation.getCid()));
			}
		}
    }
	
	@Override
    public void onServiceStateChanged(ServiceState serviceState) {
		Logger.debug("WirelessInfoAct", "<File: WirelessInfoAct  Func: onServiceStateChanged> onServiceStateChanged.  getState : " 
				+ serviceState.getState());
    	switch (serviceState.getState()) {
        case ServiceState.STATE_IN_SERVICE:
            // phoneType is refreshed before updateMobileView, so the cell info uses the current
            // phone type.
            activity.updateNetworkType();
            activity.setMobileVisibility(ServiceState.STATE_IN_SERVICE);
            activity.updateMobileView();
            break;
        case ServiceState.STATE_OUT_OF_SERVICE:
        case ServiceState.STATE_EMERGENCY_ONLY:
        case ServiceState.STATE_POWER_OFF:
            // Out of service: the signal is set to -200, and history and stats are emptied so old
            // readings don't carry over.
            activity.mobileRssi = -200;
            activity.setMobileVisibility(View.INVISIBLE);
            activity.mobileSamples.clear();
            activity.mobileChart.refresh();
            break;
        default:
            break;
    	}
    }
	
	@Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // For other phone types mobileRssi keeps its previous value, which the log below then
        // prints.
        if (activity.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            int cdmaDbm = signalStrength.getCdmaDbm();
            activity.mobileRssiText.setText(cdmaDbm + " dBm");
            activity.mobileRssi = cdmaDbm;
        } else if (activity.phoneType == TelephonyManager.PHONE_TYPE_GSM
                && signalStrength.getGsmSignalStrength() != 99) {
            // GSM reports signal as ASU 0 to 31, and dBm = -113 + 2 × ASU. For example, ASU 20
            // gives -73 dBm. ASU 99 means unknown and keeps the previous value, as above.
            int tempDbm = -113 + 2 * signalStrength.getGsmSignalStrength();
            activity.mobileRssiText.setText(tempDbm + " " + "dBm");
            activity.mobileRssi = tempDbm;
        }
        Logger.debug("WirelessInfoAct", "<File: WirelessInfoAct  Func: onSignalStrengthsChanged> onSignalStrengthsChanged.  mLastMobileSignal : " 
        		+ activity.mobileRssi);
    }
}
