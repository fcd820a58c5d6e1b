/*
 * Collects the two inputs an in-coverage estimation needs: a layer image picked through a content
 * chooser, and one Wi-Fi AP picked from a scan dialog. Both are then handed to the service's
 * current case before CoverageInAct starts. onResume and updateSelectApView choose between the
 * select button and the AP panel, based on Wi-Fi state and apSelected. Tapping the AP panel starts
 * a scan, and handleMessage receives the decoded bitmap, the chosen AP and the scan lists. The
 * current case's stored flag is set to true when a scan starts and to false when leaving by back.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.webportal.BaseCase;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ScanResultInfo;
import com.telritra.btfimobilelite.entity.coverage.ApInfo;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.ext.SelectApDialog;
import com.telritra.btfimobilelite.util.DialogHelper;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * this class implements the parameter input functionality for in-coverage
 * The functionalities should include :
 * 1) select a coverage layer image from the phone album
 * 2) select the AP to be located among the scan results.
 * 3) Triger the Coverage estimation activity
 */
public class CoverageInParamAct extends BaseActivity {

    Button selectLayerButton;
    Button confirmButton;
    ImageView previewView;
    /**
     * Content URI from the chooser result in onActivityResult; confirm passes it unchanged into
     * the ApInfo.
     */
    Uri imageUri;

    Button selectApButton;

    WifiManager wifiManager;
    /**
     * Becomes true on the first setCurrentAp call and is never reset here; it picks which AP view
     * is visible and gates confirm.
     */
    private boolean apSelected = false;
    /**
     * AP from the latest what-1537 message; confirm sends its ssid and bssid, while currentAp
     * tracks what is displayed.
     */
    private ScanResultInfo selectedAp;
    private SelectApDialog selectApDialog;
    /**
     * Same list object given to the SelectApDialog constructor; updateApList refills it in place
     * rather than replacing the reference.
     */
    private List apList;
    private BhuMobileService service5;

    /**
     * Set only by a what-2 message; while null, checkReadyToConfirm treats the layer as not
     * chosen.
     */
    private Bitmap bitmap;
    private View selectApView;
    private TextView ssidText;
    private TextView bssidText;
    private ScanResultInfo currentAp;
    /**
     * Scaled touch slop in pixels from ViewConfiguration, read in initData; it widens the bounds
     * tested in isOutsideView.
     */
    private int touchSlop;

    void setInfoTextColor(int color) {
        ssidText.setTextColor(color);
        bssidText.setTextColor(color);
    }

    /**
     * Ignores results unless the dialog exists and is showing, so scans arriving after it closes
     * leave apList untouched. Otherwise the new results replace the old contents rather than
     * merging with them, and the dialog re-sorts.
     */
    private void updateApList(List scanResults) {
        if (selectApDialog.isDialogMissing() || !selectApDialog.isShowing()) {
            return;
        }

        selectApDialog.setLoading(true);

        apList.clear();
        apList.addAll(scanResults);
        selectApDialog.sortList();
    }

    /**
     * True when the touch point, in the view's own coordinates, lies more than touchSlop beyond
     * any edge; with touchSlop 16 and width 200, x = -10 and x = 210 count as inside, x = 217 as
     * outside.
     */
    final boolean isOutsideView(MotionEvent event, View view) {

        return event.getX() < -touchSlop || event.getY() < -touchSlop || event.getX() > view.getWidth() + touchSlop
                || event.getY() > view.getHeight() + touchSlop;

    }

    private void showApInfo(ScanResultInfo ap) {
        ssidText.setText(ap.ssid);
        bssidText.setText(ap.bssid);
    }

    /**
     * Results come back later as a what-286327043 message. The scan's return value is only logged,
     * and the dialog opens even when the service or case is missing.
     */
    final void startWifiScan() {
        boolean ret = wifiManager.startScan();
        Logger.d("CoverageInParamAct", "<File: CoverageInParamAct  Func: onClick> startScan.  ret : " + ret);
        if (service5 != null && service5.getCurrentCase() != null) {
            BaseCase baseCase = service5.getCurrentCase();
            baseCase.setStored(true);
            baseCase.startTime = System.currentTimeMillis();
        } else {
            Logger.error("CoverageInParamAct", "<File: CoverageInParamAct  Func: showApDialog> mService : " + service5);
        }
        selectApDialog.show();
    }

    /**
     * Checks the AP before the image, so with neither chosen only the AP toast appears; returns
     * true only when both are present.
     */
    private boolean checkReadyToConfirm() {
        boolean flag = false;
        if (!apSelected) {
            ToastUtil.showToast(this, getString(R.string.coveragein_check_ap_info), Toast.LENGTH_SHORT);
        } else if (bitmap == null) {
            ToastUtil.showToast(this, getString(R.string.coveragein_check_layer_info), Toast.LENGTH_SHORT);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Wi-Fi off shows the button with disabled text and a Wi-Fi listener. Wi-Fi on without an AP
     * shows the select button with its own listener, and with an AP shows the panel instead. Both
     * button branches replace the listener set in initViews. With no service instance nothing
     * changes, so the panel stays hidden as set in initData.
     */
    private void updateSelectApView() {
        Logger.d("CoverageInParamAct", "<File: CoverageInParamAct  Func: updateSelectApView> enter.");
        if (service5 == null) {
            Logger.warn("CoverageInParamAct", "<File: CoverageInParamAct  Func: updateSelectApView> mService is null.");
            return;
        }
        if (service5.getWifiStatus().enabled) {
            if (apSelected) {
                selectApView.setVisibility(View.VISIBLE);
                selectApButton.setVisibility(View.INVISIBLE);
            } else {
                selectApView.setVisibility(View.INVISIBLE);
                selectApButton.setVisibility(View.VISIBLE);
                selectApButton.setText(getString(R.string.coveragein_select_ap));
                selectApButton.setOnClickListener(new CoverageInParamClickListener(this));
            }
        } else {
            selectApView.setVisibility(View.INVISIBLE);
            selectApButton.setVisibility(View.VISIBLE);
            selectApButton.setText(getString(R.string.locate_wifi_disabled));
            selectApButton.setOnClickListener(new CoverageInParamWifiListener(this));
        }
    }

    @Override
    protected void initViews() {
        // Every view sends clicks to onClick until updateSelectApView swaps the select button's
        // listener; the touch listeners are separate per view.
        selectLayerButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selectApView.setOnClickListener(this);
        selectApButton.setOnClickListener(this);
        selectLayerButton.setOnTouchListener(new CoverageInParamTouchListener(this));
        confirmButton.setOnTouchListener(new CoverageHighlightTouchListener(this));
        selectApView.setOnTouchListener(new CoverageApInfoTouchListener(this));
        selectApButton.setOnTouchListener(new CoverageSelectApTouchListener(this));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The layout must be inflated before the findViewById lookups below can return these
        // views.
        setContentView(R.layout.param_coveragein);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        previewView = (ImageView) findViewById(R.id.coverage_preview);
        selectLayerButton = (Button) findViewById(R.id.cover_param_select_layer);
        confirmButton = (Button) findViewById(R.id.cover_param_confirm);
        selectApView = findViewById(R.id.coverage_param_selectap);
        selectApView.setClickable(true);
        selectApView.setBackgroundResource(R.drawable.btn_locate_selectap_selector);
        selectApView.setVisibility(View.INVISIBLE);
        ssidText = (TextView) selectApView.findViewById(R.id.scan_ssid);
        bssidText = (TextView) selectApView.findViewById(R.id.scan_bssid);
        setInfoTextColor(Color.WHITE);
        selectApButton = (Button) findViewById(R.id.select_ap);
        // apList is created before the dialog so that both hold the same list.
        apList = new ArrayList();
        selectApDialog = new SelectApDialog(this, apList);
        service5 = BhuMobileService.getInstance();
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
    }

    /**
     * 根据传递进来的ap对象来更新需要定位的AP引用，若输入参数和现有AP对象的ssid和bssid一致，则不更新，
     * 否则需要更新currentAp，并刷新信息显示，若是首次设置，则需要隐藏按钮显示AP区域。
     *
     * @param ap 刚刚来的用户扫描到的AP
     */
    public void setCurrentAp(ScanResultInfo ap) {
        if (!apSelected) {
            apSelected = true;
            currentAp = ap;
            updateSelectApView();
        } else {
            //当第一次选择后还有有效扫描都需要进入第二次选择
            if (ap.ssid.equals(currentAp.ssid) && ap.bssid.equals(currentAp.bssid)) {
                return;
            }
            currentAp = ap;
        }
        showApInfo(ap);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Code 2 carries a Bitmap for the preview, 1537 the AP chosen in the dialog, 286327043 a
        // list of scan results; other codes are ignored and false is always returned.
        switch (msg.what) {
            case 2:
                // The wait dialog from onActivityResult is dismissed even when no bitmap came, and
                // bitmap then keeps its previous value.
                DialogHelper.dismissWaitDialog();
                if (msg.obj != null) {
                    bitmap = (Bitmap) msg.obj;
                    previewView.setImageBitmap(bitmap);
                } else {
                    Logger.error("CoverageInParamAct", "<File: CoverageInParamAct  Func: handleMessage> mBitmap == null. ");
                }
                break;
            case 1537:
                if (msg.obj == null) {
                    Logger.error("CoverageInParamAct", "<File: CoverageInParamAct  Func: handleMessage> handle selectAp but msg.obj is null.");
                    break;
                }
                selectedAp = (ScanResultInfo) msg.obj;
                // selectedAp is kept for confirm, while setCurrentAp updates what is shown.
                setCurrentAp(selectedAp);
                break;
            case 286327043:
                if (msg.obj == null) {
                    Logger.error("CoverageInParamAct", "<File: CoverageInParamAct  Func: handleMessage> handle scan result but msg.obj is null.");
                    break;
                }
                // A non-null payload that is not a List is dropped without logging.
                if (msg.obj instanceof List) { //如果是扫描到wifi后的消息
                    List scanResults = (List) msg.obj;
                    updateApList(scanResults);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1, the chooser started in onClick, is handled;
        // a cancelled pick leaves the previous URI and bitmap in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ContentResolver contentResolver = getContentResolver();
                    if (data != null) {
                        imageUri = data.getData();
                        DialogHelper.showWaitDialog(CoverageInParamAct.this, getString(R.string.please_wait), false);
                        // The decode runs on a separate thread; until a what-2 message sets
                        // bitmap, confirm still reports the layer as missing.
                        new Thread(new CoverageBitmapTask(this, contentResolver)).start();
                    } else {
                        Logger.error("CoverageInParamAct", "<File: CoverageInParamAct  Func: onActivityResult> data is null.");
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With the AP dialog open, back goes straight to super and the stored flag set by
        // startWifiScan stays as it is; otherwise the case is marked not stored first.
        if (!selectApDialog.isShowing()) {
            Logger.info("CoverageInParamAct", "<File: CoverageInParamAct  Func: onBackPressed> setContinueScan false.");
            if (service5 != null && service5.getCurrentCase() != null) {
                BaseCase baseCase = service5.getCurrentCase();
                baseCase.setStored(false);
            } else {
                Logger.error("CoverageInParamAct", "<File: CoverageInParamAct  Func: onBackPressed> mService : " + service5);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cover_param_select_layer:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 1);
                break;
            case R.id.cover_param_confirm:
                if (checkReadyToConfirm()) {
                    // If no service or case exists, the ApInfo is only logged and dropped, yet
                    // CoverageInAct still starts and this screen finishes.
                    ApInfo estInfo = new ApInfo();
                    estInfo.uri = imageUri;
                    estInfo.wifi.ssid = selectedAp.ssid;
                    estInfo.wifi.bssid = selectedAp.bssid;
                    if (BhuMobileService.getInstance() != null && BhuMobileService.getInstance().getCurrentCase() != null) {
                        BhuMobileService.getInstance().getCurrentCase().process(estInfo);
                    } else {
                        Logger.error("CoverageInParamAct", "<File: CoverageInParamAct  Func: onClick> mService : " + BhuMobileService.getInstance());
                    }
                    Intent intent2 = new Intent(CoverageInParamAct.this, CoverageInAct.class);
                    startActivity(intent2);
                    finish();
                    // Applied right after finish so the custom animation replaces the default
                    // transition for this switch.
                    overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
                }
                break;
            case R.id.coverage_param_selectap:
                startWifiScan();
                break;
            case R.id.select_ap:
                updateSelectApView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a Wi-Fi state change made while this screen was in the
        // background is reflected in the AP controls.
        updateSelectApView();
    }
}
