/*
 * Edits the HTTP test's settings, which are request count, timeout in seconds and target, then
 * hands them to the shared case with id 259 before opening HttpAct. The fields are filled from the
 * case's current record on start. On confirm they are checked against 1..100 requests and 1..10
 * seconds. The reset button puts them back to 20 requests, 5 seconds and the default target.
 * Frame, focus and touch feedback are left to listener objects built with this activity and a
 * field index.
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
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.entity.http.HttpBriefRecord;
import com.telritra.btfimobilelite.entity.http.HttpCfg;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.TextUtil;
import com.telritra.btfimobilelite.util.ToastUtil;
import com.telritra.btfimobilelite.webportal.HttpCase;
import com.telritra.btfimobilelite.webportal.TestCaseManager;

public class HttpParamAct extends BaseActivity {

	private EditText timesInput;
	private EditText timeoutInput;
	Button confirmButton;
	Button resetButton;

	private int times;
	private int timeout;

	/**
	 * Scaled touch slop in pixels, set in initData; isOutside widens the view bounds by it.
	 */
	private int touchSlop;
	private final int maxTimes = 100;
	private final int minTimes = 1;
	private final int maxTimeout = 10;
	private final int minTimeout = 1;

	private RadioGroup targetGroup = null;
	private RadioButton defaultTarget = null;
	private ImageView timesFrame = null;
	private ImageView timeoutFrame = null;
	private EditText[] inputs = new EditText[2];
	ImageView[] frames = new ImageView[2];
	private Button[] buttons = new Button[2];

	/**
	 * True when the event lies more than touchSlop beyond the view on any side, with coordinates
	 * taken as relative to v. With a slop of 8 and a width of 100, x = -9 or 109 is outside, but
	 * -8 is not.
	 */
	final boolean isOutside(MotionEvent event, View v) {
		return event.getX() < -touchSlop || event.getY() < -touchSlop || event.getX() > (v.getWidth() + touchSlop)
				|| event.getY() > (v.getHeight() + touchSlop);
	}

	/**
	 * Puts each field's cursor after its last character, so typing adds to the loaded or reset
	 * value.
	 */
	private void moveCursorToEnd() {
		for (int i = 0; i < inputs.length; i++) {
			Editable editable = inputs[i].getEditableText();
			Selection.setSelection(editable, editable.length());
		}
	}

	/**
	 * Returns null when both fields pass, otherwise the message for the first failure, checking
	 * times before timeout. Each failing field gets the error frame even when its message is not
	 * the one returned, and this method never sets a frame back to normal. The parsed values stay
	 * in times and timeout for onClick. For example, times 0 and timeout 20 return the times range
	 * message and mark both frames.
	 */
	private String validateInput() {
		String errorInfo = null;

		String input = timesInput.getText().toString().trim();
		try {
			times = Integer.parseInt(input);
		} catch (Exception e) {
			times = 0;
			Logger.error("HttpParamAct", "<func: checkInputInfo> get time, errorInfo:" + e.toString());
		}

		// Emptiness is checked after parsing. An empty field fails the parse, which is logged and
		// leaves a count of 0, and then the empty-field message is chosen.
		if (TextUtil.isEmpty(input)) {
			errorInfo = getString(R.string.param_check_times_null);
			timesFrame.setImageResource(R.drawable.param_frame_bg_error);
		} else if (times > maxTimes || times < minTimes) {
			errorInfo = String.format(getString(R.string.param_check_times_correct), minTimes, maxTimes);
			timesFrame.setImageResource(R.drawable.param_frame_bg_error);
		}

		input = timeoutInput.getText().toString().trim();
		try {
			timeout = Integer.parseInt(input);
		} catch (Exception e) {
			Logger.error("HttpParamAct", "<func: checkInputInfo> get time, errorInfo:" + e.toString());
		}

		if (TextUtil.isEmpty(input)) {
			if (errorInfo == null) {
				errorInfo = getString(R.string.param_check_over_null);
			}
			timeoutFrame.setImageResource(R.drawable.param_frame_bg_error);
		} else if (timeout < minTimeout || timeout > maxTimeout) {
			if (errorInfo == null) {
				errorInfo = String.format(getString(R.string.param_check_over_correct), minTimeout, maxTimeout);
			}
			timeoutFrame.setImageResource(R.drawable.param_frame_bg_error);
		}

		return errorInfo;
	}

	@Override
	protected void initViews() {
		confirmButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		for (int i = 0; i < inputs.length; i++) {
			inputs[i].setOnFocusChangeListener(new HttpFrameFocusListener(this, i));
			inputs[i].setOnTouchListener(new HttpFrameTouchListener(this, i));
		}
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnTouchListener(new HttpButtonTouchListener(this));
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.param_http);
		timesInput = (EditText) findViewById(R.id.etTimes);
		timeoutInput = (EditText) findViewById(R.id.etTimeOut);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		resetButton = (Button) findViewById(R.id.btnResetParams);
		targetGroup = (RadioGroup) findViewById(R.id.rgHttp);
		defaultTarget = (RadioButton) findViewById(R.id.rbBhu);
		timesFrame = (ImageView) findViewById(R.id.http_param_view2);
		timeoutFrame = (ImageView) findViewById(R.id.http_param_view3);
		inputs[0] = timesInput;
		inputs[1] = timeoutInput;
		frames[0] = timesFrame;
		frames[1] = timeoutFrame;
		buttons[0] = confirmButton;
		buttons[1] = resetButton;
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		loadParams();
		moveCursorToEnd();
	}

	/**
	 * The stored timeout is in milliseconds and is shown in seconds by integer division, so both
	 * 5000 and 5500 show as 5. A radio is checked here only when the address matches one of the
	 * four fixed addresses, ignoring case; otherwise no radio is changed.
	 */
	void loadParams() {
		HttpCase test = (HttpCase) TestCaseManager.getInstance().getCaseById(259);
		HttpBriefRecord record = (HttpBriefRecord) test.getData();
		Logger.info("HttpParamAct", "<func: initHttpParam> times:" + record.httpCfg.testTime + " timeout:" + record.httpCfg.timeOut + " addr:"
				+ record.httpCfg.address);

		timesInput.setText(new StringBuilder().append(record.httpCfg.testTime));
		timeoutInput.setText(new StringBuilder().append(record.httpCfg.timeOut / 1000));
		if (record.httpCfg.address.equalsIgnoreCase("http://www.vendor.example")) {
			((RadioButton) targetGroup.getChildAt(0)).setChecked(true);
		} else if (record.httpCfg.address.equalsIgnoreCase("http://www.sina.com.cn")) {
			((RadioButton) targetGroup.getChildAt(1)).setChecked(true);
		} else if (record.httpCfg.address.equalsIgnoreCase("http://www.baidu.com")) {
			((RadioButton) targetGroup.getChildAt(2)).setChecked(true);
		} else if (record.httpCfg.address.equalsIgnoreCase("http://www.qq.com")) {
			((RadioButton) targetGroup.getChildAt(3)).setChecked(true);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConfirm:
			String errorInfo = validateInput();
			if (errorInfo == null) {
				HttpCfg params = new HttpCfg();
				params.timeOut = timeout * 1000;
				params.testTime = times;
				int checkId = targetGroup.getCheckedRadioButtonId();
				switch (checkId) {
				case R.id.rbBhu:
					params.address = "http://www.vendor.example";
					break;
				case R.id.rbSina:
					params.address = "http://www.sina.com.cn";
					break;
				case R.id.rbBaidu:
					params.address = "http://www.baidu.com";
					break;
				case R.id.rbQq:
					params.address = "http://www.qq.com";
					break;
				default:
					params.address = "http://www.sina.com.cn";
					break;
				}
				TestCaseManager.getInstance().getCaseById(259).process(params);
				startActivity(new Intent(this, HttpAct.class));
				this.finish();
				overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
			} else {
				ToastUtil.showToast(this, errorInfo, Toast.LENGTH_SHORT);
			}
			break;
		// Restores the defaults and clears the error frames. Nothing reaches the case until
		// confirm is pressed.
		case R.id.btnResetParams:
			timesInput.setText("20");
			timeoutInput.setText("5");
			defaultTarget.setChecked(true);
			moveCursorToEnd();
			for (int i = 0; i < frames.length; i++) {
				frames[i].setImageResource(R.drawable.param_frame_bg_normal);
			}
			break;
		default:
			break;
		}
	}
}
