/*
 * Edits the settings of the web-portal test case found by id 261: user name, password, total test
 * count, a save-login checkbox and a choice among three test addresses. initData checks the case's
 * files, binds the views, then fills the form from the stored record through loadConfig; the
 * default button runs loadConfig again to restore those stored values. Confirm runs validateInput,
 * builds a fresh WebCfg from the fields it captured, and hands it to the case through process and
 * then processText. It then opens WebPortalAct and finishes. The touch, checkbox and radio
 * listeners are all built with this activity, so they can reach its package-private fields.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.entity.web.WebBriefRecord;
import com.telritra.btfimobilelite.entity.web.WebCfg;
import com.telritra.btfimobilelite.webportal.TestCaseManager;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.util.TextUtil;
import com.telritra.btfimobilelite.util.ToastUtil;

public class WebParamAct extends BaseActivity {
	
	// 用户名编辑框
	private EditText userNameEdit;
	// 密码编辑框
	private EditText passwordEdit;
	// 总测试次数编辑框
	private EditText totalTimesEdit;
	// 组件存放编辑框的数组
	EditText[] editTexts = new EditText[3];
	
	private CheckBox saveStateCheck;
	private RadioGroup radioGroup;
	private RadioButton qqRadio;
	private RadioButton baiduRadio;
	private RadioButton sogouRadio;
	
	// 当前选中的测试地址序号
	int addressPosition = 0;
	
	// 用户输入的用户名
	private String userName;
	// 用户输入的密码
	private String password;
	// 用户输入的总测试次数
	private String totalTimes;
	// 测试地址
	String testUrl;



	private WebCfg cfg;

	private WebBriefRecord webRecord;
	
	// 输入框的边框图片
	ImageView userNameFrame;
	ImageView passwordFrame;
	ImageView totalTimesFrame;
	ImageView saveStateFrame;
	private ImageView addressFrame;
	/**
	 * Indices 0 to 2 hold the frames of the three edit fields, in the same order as editTexts; 3
	 * holds the save-state frame and 4 the address frame.
	 */
	ImageView[] frames = new ImageView[5];
	
	private Button confirmButton;
	private Button defaultButton;

	/**
	 * Setting text with setText can leave the caret at the start, so after each fill this places
	 * it after the last character. For example, a stored user name of five characters gets the
	 * selection (5, 5).
	 */
	private void moveCursorToEnd() {
		for (int i = 0; i < editTexts.length; i++) {
			Editable etext = editTexts[i].getEditableText();
			Selection.setSelection(etext, etext.length());
		}
	}

	/**
	 * 检查用户输入的相关数据
	 */
	private boolean validateInput() {
		userName = userNameEdit.getText().toString().trim();
		if (TextUtil.isEmpty(userName)) {
			ToastUtil.showToast(this, this.getResources().getString(R.string.param_name_info), Toast.LENGTH_SHORT);
			return false;
		}
		password = passwordEdit.getText().toString().trim();
		if (TextUtil.isEmpty(password)) {
			ToastUtil.showToast(this, this.getResources().getString(R.string.param_password_info), Toast.LENGTH_SHORT);
			return false;
		}
		
		// testUrl is never read from a view; it holds a value only after loadConfig matched a
		// position from 0 to 2, or after something else assigned the field.
		if (TextUtil.isEmpty(testUrl)) {
			ToastUtil.showToast(this, this.getResources().getString(R.string.param_url_info), Toast.LENGTH_SHORT);
			return false;
		}

		totalTimes = totalTimesEdit.getText().toString().trim();
		// The zero check compares strings, so it rejects only the exact trimmed text "0"; onClick
		// later converts the text with Integer.parseInt.
		if (TextUtil.isEmpty(totalTimes) || totalTimes.equals("0")) {
			ToastUtil.showToast(this, this.getResources().getString(R.string.param_testtimes_info), Toast.LENGTH_SHORT);
			return false;
		}
		Logger.debug("WebParamAct", "mTotalTestTimes = " + totalTimes);
		return true;

	}

	/**
	 * Copies the stored WebCfg of case 261 into the widgets, then turns addressPosition into a
	 * checked radio button and a URL. That URL is written back into the record's testAddress. For
	 * example, a position of 1 checks the second radio button and sets its URL.
	 */
	private void loadConfig()
	{
		webRecord = (WebBriefRecord) TestCaseManager.getInstance()
				.getCaseById(261).getData();
		userNameEdit.setText(webRecord.webCfg.userName);
		passwordEdit.setText(webRecord.webCfg.password);
		totalTimesEdit.setText(webRecord.webCfg.totalTestTimes+"");
		if(webRecord.webCfg.saveLoginState){
			saveStateCheck.setChecked(true);
		}else {
			saveStateCheck.setChecked(false);
		}
		addressPosition = webRecord.webCfg.addressPosition;
		switch (addressPosition) {
		case 0:
			qqRadio.setChecked(true);
			testUrl="http://www.qq.com/";
			break;
		case 1:
			baiduRadio.setChecked(true);
			testUrl="http://www.baidu.com/";
			break;
		case 2:
			sogouRadio.setChecked(true);
			testUrl="http://www.sogou.com/";
			break;
		// An out-of-range position leaves testUrl at its previous value, which may still be null
		// on the first load.
		default:
			break;
		}
		webRecord.webCfg.testAddress = testUrl;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// activity methods
	// ///////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void initViews() {
		confirmButton.setOnClickListener(this);
		defaultButton.setOnClickListener(this);
		
		for (int i = 0; i < editTexts.length; ++i) {
			// Each field receives its own index, so one listener class can tell the three fields
			// apart.
			editTexts[i].setOnTouchListener(new WebFrameTouchListener(this, i));
		}
		saveStateCheck.setOnCheckedChangeListener(new WebCheckedChangeListener(
				this));
		
		WebRadioCheckListener checkListener = new WebRadioCheckListener(this);
		
		radioGroup.setOnCheckedChangeListener(checkListener);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.param_web);

		// The case is validated against its file under the case directory before loadConfig reads
		// that case's data.
		TestCaseManager
				.getInstance()
				.getCaseById(261)
				.validate(StoragePaths.CASE_DIR + "WebPortalCase");
		userNameEdit = (EditText) findViewById(R.id.web_param_user);
		passwordEdit = (EditText) findViewById(R.id.web_param_password);
		totalTimesEdit = (EditText) findViewById(R.id.param_total_testimes);

		editTexts[0] = userNameEdit;
		editTexts[1] = passwordEdit;
		editTexts[2] = totalTimesEdit;

		saveStateCheck = (CheckBox) findViewById(R.id.web_param_save_state_cb);


		
		confirmButton = (Button) findViewById(R.id.web_param_confirm);
		defaultButton = (Button) findViewById(R.id.web_param_default);

		userNameFrame = (ImageView) findViewById(R.id.web_param_view1);
		passwordFrame = (ImageView) findViewById(R.id.web_param_view2);
		totalTimesFrame = (ImageView) findViewById(R.id.web_param_view3);
		saveStateFrame = (ImageView) findViewById(R.id.web_param_view4);
		addressFrame = (ImageView) findViewById(R.id.web_param_view5);

		frames[0] = userNameFrame;
		frames[1] = passwordFrame;
		frames[2] = totalTimesFrame;
		frames[3] = saveStateFrame;
		frames[4] = addressFrame;

		radioGroup = (RadioGroup) findViewById(R.id.radiogroup_vidio);
		
		qqRadio = (RadioButton) findViewById(R.id.rb_co_dot_x1);
		baiduRadio = (RadioButton) findViewById(R.id.rb_co_dot_x2);
		sogouRadio = (RadioButton) findViewById(R.id.rb_co_dot_x3);
		
		// This must run after every view lookup above, because loadConfig writes into those
		// widgets.
		loadConfig();
		moveCursorToEnd();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// This screen handles no messages, so it returns false for all of them.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击确定时调用,检查用户各个输入框是否准备
		case R.id.web_param_confirm:
			if (validateInput()) {
				// A new WebCfg is built on each confirm; the operator always comes from a fixed
				// string resource.
				cfg = new WebCfg();
				cfg.operators = getString(R.string.web_operators_cmcc);
				cfg.userName = userName;
				cfg.password = password;
				cfg.totalTestTimes = Integer.parseInt(totalTimes);
				cfg.testAddress = testUrl;
				cfg.addressPosition = addressPosition;
				
				if(saveStateCheck.isChecked()){
					cfg.saveLoginState = true;
				} else {
					cfg.saveLoginState = false;
				}
				
				// process receives the new config first, and processText is given the case file
				// path second, both before leaving the screen.
				TestCaseManager.getInstance().getCaseById(261).process(cfg);
				TestCaseManager
				.getInstance()
				.getCaseById(261)
				.processText(StoragePaths.CASE_DIR + "WebPortalCase");
				
				Intent intent = new Intent(this,WebPortalAct.class);
				startActivity(intent);
				// Finishing here removes this form from the back stack, so Back from WebPortalAct
				// does not return to it.
				finish();
				overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
			}
			break;
			
		// 点击默认时调用，重新装载配置数据
		case R.id.web_param_default:
			loadConfig();
			moveCursorToEnd();
			break;
			
		default:
			break;
		}

	}


}
