/*
 * Lets the user set the address, count, timeout in seconds and packet size for the ping test case
 * with id 257, then saves them and opens PingAct. initData reads the stored PingBriefRecord, fills
 * the four fields and builds the parallel arrays that share one index per field, then
 * initIpSetting chooses the address source. initViews wires listeners onto views that initData
 * finds, so it must run after initData. On confirm, checkInputInfo checks every field and marks
 * each bad frame; only a null result leads to a new PingCfg being processed, written to the case
 * file and handed on to PingAct.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.ping.PingBriefRecord;
import com.telritra.btfimobilelite.entity.ping.PingCfg;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.util.IpAddressUtil;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.util.TextUtil;
import com.telritra.btfimobilelite.util.ToastUtil;
import com.telritra.btfimobilelite.webportal.PingCase;
import com.telritra.btfimobilelite.webportal.TestCaseManager;

public class PingParamAct
  extends BaseActivity
{
  /**
   * Inclusive limits checked by checkInputInfo; the over time is shown to the user as
   * PingCfg.timeOut divided by 1000 and saved back multiplied by 1000.
   */
  private final int MAX_TIMES = 100;
  private final int MIN_TIMES = 1;
  private final int MAX_OVER_TIME = 10;
  private final int MIN_OVER_TIME = 1;
  private final int MIN_PKT_SIZE = 128;
  private final int MAX_PKT_SIZE = 2048;
  /**
   * Filled by checkInputInfo and read by onClick only after that check has returned null.
   */
  private String targetIp;
  private int pingTimes;
  private int overTime;
  private int pktSize;
  /**
   * Scaled touch slop from ViewConfiguration, set in initData and used by isOutsideView.
   */
  private int touchSlop;
  EditText ipEdit;
  private EditText timesEdit;
  private EditText overTimeEdit;
  private EditText pktSizeEdit;
  RadioButton gatewayRadio;
  RadioButton dnsRadio;
  RadioButton userRadio;
  private TextView gatewayLabel;
  private TextView dnsLabel;
  Button confirmButton;
  Button defaultButton;
  ImageView ipFrame;
  private ImageView timesFrame;
  private ImageView overTimeFrame;
  private ImageView pktSizeFrame;
  /**
   * Shared index across editTexts and frames: 0 address, 1 times, 2 over time, 3 packet size; the
   * focus and touch listeners are built with this index.
   */
  private EditText[] editTexts = new EditText[4];
  ImageView[] frames = new ImageView[4];
  private Button[] buttons = new Button[2];
  /**
   * The index of each radio is the stored addressType: 0 user entry, 1 gateway, 2 DNS.
   */
  RadioButton[] radios = new RadioButton[3];
  ApConnectionInfo config = null;
  
  /* True when the touch point has left the view by more than the touch slop. */
  final boolean isOutsideView(MotionEvent paramMotionEvent, View paramView)
  {
    // With a slop of 8 and a view width of 100, x = 108 still counts as inside and x = 109 as
    // outside; negative coordinates use the same margin.
    return paramMotionEvent.getX() < -this.touchSlop || paramMotionEvent.getY() < -this.touchSlop
        || paramMotionEvent.getX() > paramView.getWidth() + this.touchSlop
        || paramMotionEvent.getY() > paramView.getHeight() + this.touchSlop;
  }
  
  /**
   * Must run after initData has filled radios, labels and ipEdit. It greys out and unchecks the
   * gateway or DNS choice when that address ends in ".0", forces the stored addressType into a
   * usable radio, then fills ipEdit from the saved address or the live gateway or DNS.
   */
  private void initIpSetting()
  {
    this.config = BhuMobileService.getInstance().getWifiStatus().connectionInfo;
    PingBriefRecord localPingBriefRecord = (PingBriefRecord)((PingCase)TestCaseManager.getInstance().getCaseById(257)).getData();
    if (this.config.firstDns.endsWith(".0"))
    {
      this.dnsLabel.setTextColor(getResources().getColor(R.color.bhu_ui2_authenticate));
      this.dnsRadio.setEnabled(false);
      this.dnsRadio.setChecked(false);
    }
    if (this.config.gateWay.endsWith(".0"))
    {
      this.gatewayLabel.setTextColor(getResources().getColor(R.color.bhu_ui2_authenticate));
      this.gatewayRadio.setEnabled(false);
      this.gatewayRadio.setChecked(false);
    }
    // A stored type such as 5 or -1 is reset to 0 before it is used as an index into radios, which
    // would otherwise throw.
    if (localPingBriefRecord.pingCfg.addressType > 2 || localPingBriefRecord.pingCfg.addressType < 0) {
      localPingBriefRecord.pingCfg.addressType = 0;
    }
    // A saved choice of 2 (DNS) while the DNS radio is disabled falls back to 0, user entry.
    if (!this.radios[localPingBriefRecord.pingCfg.addressType].isEnabled()) {
      localPingBriefRecord.pingCfg.addressType = 0;
    }
    this.radios[localPingBriefRecord.pingCfg.addressType].setChecked(true);
    switch (localPingBriefRecord.pingCfg.addressType)
    {
    // User entry keeps the field editable and restores the last saved address.
    case 0:
      this.ipEdit.setText(localPingBriefRecord.pingCfg.address);
      break;
    // Gateway mode locks the field to the current gateway and clears any error frame on it.
    case 1:
      this.ipEdit.setEnabled(false);
      this.ipEdit.setText(this.config.gateWay);
      this.ipEdit.setTextColor(getResources().getColor(R.color.bhu_ui2_authenticate));
      this.ipFrame.setImageResource(R.drawable.param_frame_bg_normal);
      break;
    case 2:
      this.ipEdit.setEnabled(false);
      this.ipEdit.setText(this.config.firstDns);
      this.ipEdit.setTextColor(getResources().getColor(R.color.bhu_ui2_authenticate));
      this.ipFrame.setImageResource(R.drawable.param_frame_bg_normal);
      break;
    default:
      Logger.info("PingParamAct", "<func: initIpSetting> unkown addrType:" + localPingBriefRecord.pingCfg.addressType);
      break;
    }
  }
  
  /**
   * Puts the caret after the last character of every field; called after the field texts have been
   * set programmatically.
   */
  private void moveCursorsToEnd()
  {
    for (int i = 0; i < this.editTexts.length; i++)
    {
      Editable localEditable = this.editTexts[i].getEditableText();
      Selection.setSelection(localEditable, localEditable.length());
    }
  }
  
  /* Returns the first validation error message, or null when all input is valid. */
  private String checkInputInfo()
  {
    String error = null;
    // The trimmed address is stored even when invalid, but it is only used once the whole check
    // returns null.
    this.targetIp = this.ipEdit.getText().toString().trim();
    if (TextUtil.isEmpty(this.targetIp))
    {
      error = getString(R.string.param_check_ip_null);
      this.ipFrame.setImageResource(R.drawable.param_frame_bg_error);
    }
    else if (!IpAddressUtil.isValidIp(this.targetIp))
    {
      error = getString(R.string.param_check_ip_correct);
      this.ipFrame.setImageResource(R.drawable.param_frame_bg_error);
    }
    // Each field is checked on its own, so every bad frame is marked red, but error keeps only the
    // first message found, in field order.
    String timesText = this.timesEdit.getText().toString().trim();
    try
    {
      this.pingTimes = Integer.parseInt(timesText);
    }
    catch (Exception localException)
    {
      // Text that is not a number, such as "abc", gives 0, which is below MIN_TIMES, so it gets
      // the range message rather than the empty message.
      this.pingTimes = 0;
      Logger.error("PingParamAct", "<func: checkInputInfo> get time, errorInfo:" + localException.toString());
    }
    if (TextUtil.isEmpty(timesText))
    {
      if (error == null) {
        error = getString(R.string.param_check_times_null);
      }
      this.timesFrame.setImageResource(R.drawable.param_frame_bg_error);
    }
    else if (this.pingTimes > MAX_TIMES || this.pingTimes < MIN_TIMES)
    {
      if (error == null) {
        error = String.format(getString(R.string.param_check_times_correct), Integer.valueOf(MIN_TIMES), Integer.valueOf(MAX_TIMES));
      }
      this.timesFrame.setImageResource(R.drawable.param_frame_bg_error);
    }
    String overTimeText = this.overTimeEdit.getText().toString().trim();
    try
    {
      this.overTime = Integer.parseInt(overTimeText);
    }
    catch (Exception localException)
    {
      Logger.error("PingParamAct", "<func: checkInputInfo> get over, errorInfo:" + localException.toString());
    }
    if (TextUtil.isEmpty(overTimeText))
    {
      if (error == null) {
        error = getString(R.string.param_check_over_null);
      }
      this.overTimeFrame.setImageResource(R.drawable.param_frame_bg_error);
    }
    else if (this.overTime < MIN_OVER_TIME || this.overTime > MAX_OVER_TIME)
    {
      if (error == null) {
        error = String.format(getString(R.string.param_check_over_correct), Integer.valueOf(MIN_OVER_TIME), Integer.valueOf(MAX_OVER_TIME));
      }
      this.overTimeFrame.setImageResource(R.drawable.param_frame_bg_error);
    }
    String pktSizeText = this.pktSizeEdit.getText().toString().trim();
    try
    {
      this.pktSize = Integer.parseInt(pktSizeText);
    }
    catch (Exception localException)
    {
      Logger.error("PingParamAct", "<func: checkInputInfo> get pktSize, errorInfo:" + localException.toString());
    }
    if (pktSizeText.equals(""))
    {
      if (error == null) {
        error = getString(R.string.param_check_pkt_size_null);
      }
      this.pktSizeFrame.setImageResource(R.drawable.param_frame_bg_error);
    }
    else if (this.pktSize < MIN_PKT_SIZE || this.pktSize > MAX_PKT_SIZE)
    {
      if (error == null) {
        error = String.format(getString(R.string.param_check_pkt_size_correct), Integer.valueOf(MIN_PKT_SIZE), Integer.valueOf(MAX_PKT_SIZE));
      }
      this.pktSizeFrame.setImageResource(R.drawable.param_frame_bg_error);
    }
    return error;
  }
  
  @Override
  protected void initViews()
  {
    // Each field's focus and touch listener gets its index, so it changes the matching entry in
    // frames; both buttons share one touch listener type.
    int j = 0;
    this.confirmButton.setOnClickListener(this);
    this.defaultButton.setOnClickListener(this);
    for (int i = 0; i < this.editTexts.length; i++)
    {
      this.editTexts[i].setOnFocusChangeListener(new PingFrameFocusListener(this, i));
      this.editTexts[i].setOnTouchListener(new PingFrameTouchListener(this, i));
    }
    for (; j < this.buttons.length; j++) {
      this.buttons[j].setOnTouchListener(new PingButtonTouchListener(this));
    }
  }
  
  @Override
  protected void initData(Bundle paramBundle)
  {
    setContentView(R.layout.param_ping);
    // validate is given the ping case file path before the record is read, and the record then
    // fills the fields.
    TestCaseManager.getInstance().getCaseById(257).validate(StoragePaths.CASE_DIR + "PingCase");
    PingBriefRecord localPingBriefRecord = (PingBriefRecord)((PingCase)TestCaseManager.getInstance().getCaseById(257)).getData();
    this.ipEdit = ((EditText)findViewById(R.id.ping_param_ip));
    this.timesEdit = ((EditText)findViewById(R.id.ping_param_times));
    this.timesEdit.setText("" + localPingBriefRecord.pingCfg.testCount);
    this.overTimeEdit = ((EditText)findViewById(R.id.ping_param_overtime));
    // Integer division shows the stored timeout in whole seconds, for example 5000 becomes "5".
    this.overTimeEdit.setText("" + localPingBriefRecord.pingCfg.timeOut / 1000);
    this.pktSizeEdit = ((EditText)findViewById(R.id.ping_param_pkt_size));
    this.pktSizeEdit.setText("" + localPingBriefRecord.pingCfg.pktSize);
    this.dnsRadio = ((RadioButton)findViewById(R.id.rbDns));
    this.dnsRadio.setOnClickListener(new PingRadioClickListener(this));
    this.gatewayRadio = ((RadioButton)findViewById(R.id.rbGateWay));
    this.gatewayRadio.setOnClickListener(new PingRadioClickListener(this));
    this.userRadio = ((RadioButton)findViewById(R.id.rbUser));
    this.userRadio.setOnClickListener(new PingRadioClickListener(this));
    this.dnsLabel = ((TextView)findViewById(R.id.tvDns));
    this.gatewayLabel = ((TextView)findViewById(R.id.tvGateWay));
    this.confirmButton = ((Button)findViewById(R.id.ping_param_confirm));
    this.defaultButton = ((Button)findViewById(R.id.ping_param_default));
    this.ipFrame = ((ImageView)findViewById(R.id.ping_param_view1));
    this.timesFrame = ((ImageView)findViewById(R.id.ping_param_view2));
    this.overTimeFrame = ((ImageView)findViewById(R.id.ping_param_view3));
    this.pktSizeFrame = ((ImageView)findViewById(R.id.ping_param_view4));
    // Array order must match the index meaning that the listeners, initIpSetting and onClick rely
    // on.
    this.editTexts[0] = this.ipEdit;
    this.editTexts[1] = this.timesEdit;
    this.editTexts[2] = this.overTimeEdit;
    this.editTexts[3] = this.pktSizeEdit;
    this.frames[0] = this.ipFrame;
    this.frames[1] = this.timesFrame;
    this.frames[2] = this.overTimeFrame;
    this.frames[3] = this.pktSizeFrame;
    this.buttons[0] = this.confirmButton;
    this.buttons[1] = this.defaultButton;
    this.radios[0] = this.userRadio;
    this.radios[1] = this.gatewayRadio;
    this.radios[2] = this.dnsRadio;
    this.touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
    // initIpSetting needs the radios array and labels filled above; the cursors move last, after
    // every field has its text.
    initIpSetting();
    moveCursorsToEnd();
  }
  
  @Override
  public boolean handleMessage(Message paramMessage)
  {
    // This screen sends itself no messages.
    return false;
  }
  
  @Override
  public void onClick(View paramView)
  {
    int i = 0;
    switch (paramView.getId())
    {
    case R.id.ping_param_confirm:
    {
      // Nothing is saved while any field is invalid; only the first error is shown as a toast.
      String str = checkInputInfo();
      if (str != null)
      {
        ToastUtil.showToast(this, str, Toast.LENGTH_SHORT);
        break;
      }
      PingCfg localPingCfg = new PingCfg();
      localPingCfg.address = this.targetIp;
      // Seconds from the form become the stored value, for example 3 becomes 3000.
      localPingCfg.timeOut = (this.overTime * 1000);
      localPingCfg.testCount = this.pingTimes;
      localPingCfg.pktSize = this.pktSize;
      // The first checked radio decides the addressType; if none is checked, the PingCfg default
      // is kept.
      for (; i <= 2; i++)
      {
        if (this.radios[i].isChecked())
        {
          localPingCfg.addressType = i;
          break;
        }
      }
      // process gets the new settings first and processText then writes the case file; finishing
      // this screen keeps Back from returning to the form.
      TestCaseManager.getInstance().getCaseById(257).process(localPingCfg);
      TestCaseManager.getInstance().getCaseById(257).processText(StoragePaths.CASE_DIR + "PingCase");
      startActivity(new Intent(this, PingAct.class));
      finish();
      overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
      break;
    }
    case R.id.ping_param_default:
    {
      // A fresh PingCfg supplies the default values; the radio choice and ipEdit's enabled state
      // stay as they are.
      PingCfg localPingCfg = new PingCfg();
      this.ipEdit.setText(localPingCfg.address);
      this.timesEdit.setText("" + localPingCfg.testCount);
      this.overTimeEdit.setText("" + localPingCfg.timeOut / 1000);
      this.pktSizeEdit.setText("" + localPingCfg.pktSize);
      moveCursorsToEnd();
      // Clears every error mark, since the default values are assumed valid.
      for (; i < this.frames.length; i++) {
        this.frames[i].setImageResource(R.drawable.param_frame_bg_normal);
      }
      break;
    }
    default:
      break;
    }
  }
}
