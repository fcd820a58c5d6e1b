/*
 * Lets the user browse directories and pick one, returning the chosen path to the caller. onCreate
 * reads the start directory, whether to list plain files, and an operate mode that sets the OK
 * label and icon. navigateTo rebuilds the list from loadFileList, which skips names that start
 * with a dot and leaves out files unless showFiles is set. Tapping a directory, the root button or
 * the parent button changes currentPath and lists it again. OK stores selectedPath or currentPath
 * under "path" with result code 1 before finishing.
 */
package com.telritra.btfimobilelite.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.ui.ext.ButtonExt;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileManager extends Activity implements Handler.Callback , View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Used only to shorten the path label in navigateTo.
	 */
	final String rootPath ="/mnt";
	
	private TextView pathView;
	final int maxNameLength =15;
	
	
	Button rootButton;
	
	Button goParentButton;

	ListView listView = null;
	List fileList;
	/**
	 * Replaced in onCreate by the "defaultPath" extra; this value matters only if something reads
	 * currentPath before onCreate runs.
	 */
	String currentPath = StoragePaths.defaultRootPath;
	/**
	 * When not empty, confirmSelection returns this instead of currentPath; each navigation in
	 * this class resets it to "".
	 */
	String selectedPath ="";
	String pendingPath = null;
	/**
	 * Set from the "isFileShow" extra; when false, only directories are listed.
	 */
	private boolean showFiles = false;
	
	private int operateMode = 0;
	
	DialogInterface.OnClickListener dialogClickListener = new FinishDialogListener(this);

	View.OnTouchListener touchListener = new FileManagerTouchListener(this);
	
	protected Handler handler;
	
    /**
     * Shows the path with the "/mnt" prefix removed, e.g. "/mnt/sdcard/DCIM" is shown as
     * "路径:/sdcard/DCIM", then relists the directory.
     */
    private void navigateTo(String path){
    	if(path.startsWith(rootPath)){
    		pathView.setText("路径:"+path.substring(rootPath.length()));
    	}else{
    		pathView.setText("路径"+path);
    	}
    	fileList = loadFileList(path);
	    // A null list means the path could not be listed; the toast reports it, and the adapter is
	    // still replaced below.
	    if (fileList == null) {
	    	ToastUtil.showToast(this, "不合法的路径", Toast.LENGTH_LONG);
	    }
	    // Each navigation installs a fresh adapter and click listener and scrolls back to the top.
	    FileListAdapter adapter = new FileListAdapter(this,this);
	    listView.setAdapter(adapter);    	
	    listView.setOnItemClickListener(this);
	    listView.setSelection(0);
    }

    /**
     * Builds one map per visible entry with keys "img" (icon resource), "name" and "path"
     * (absolute path), in the order listFiles returns them, with no sorting. Returns null when
     * listFiles does, as it does for a path that is not a readable directory.
     */
    private List loadFileList(String path) {
    	List mList;
    	Logger.d("FileManager", "path:"+path);
        File[] files = new File(path).listFiles();
        if (files == null) {
            mList= null;
        }else{
        	mList = new ArrayList(files.length);
        	for(int i=0; i<files.length;i++){
        		File f = files[i];
        		Logger.d("FileManager", "file name:"+f.getName());
        		HashMap fstr = new HashMap();
        		// Hidden entries are dropped before the directory test, so hidden directories are
        		// never listed either.
        		if(f.getName().startsWith(".")){
        			continue;
        		}else{
        			if(f.isDirectory()){
        				fstr.put("img", R.drawable.directory);
        			}else{
            			if(!showFiles){
            				continue;
            			}
            			fstr.put("img", R.drawable.file_doc);
        			}
        			fstr.put("name", f.getName());
        			fstr.put("path", f.getAbsolutePath());
        		}
        		mList.add(fstr);
        	}
        }
        return mList;
    }
    /**
     * Compares the absolute form of currentPath with the default root; if they match, only a toast
     * is shown and the list stays as it is.
     */
    private void goToRoot(){
    	File f = new File(currentPath);    	
    	if(f.getAbsolutePath().equals(StoragePaths.defaultRootPath)){
    		ToastUtil.showToast(this, "已经是根目录", Toast.LENGTH_SHORT);
    	}else{
        	selectedPath="";
    		currentPath = StoragePaths.defaultRootPath;
    		navigateTo(currentPath);	
    	}
    	
    }
    /**
     * At the default root this only shows a toast, matching goToRoot; the comparison uses the
     * absolute path, so a relative currentPath is resolved before it is checked.
     */
    private void goToParent(){
    	File f = new File(currentPath);
    	if(f.getAbsolutePath().equals(StoragePaths.defaultRootPath)){
    		ToastUtil.showToast(this, "已经是根目录", Toast.LENGTH_SHORT);
    	}else{
        	selectedPath="";
	    	// Runs at most one real step: a parent sends you up one level, for example
	    	// "/mnt/sdcard/DCIM" to "/mnt/sdcard". With no parent it goes to
	    	// StoragePaths.defaultRootPath, and the null f ends the loop.
	    	while (f != null) {
	    		f = f.getParentFile();
	    		if(f==null){
	    			currentPath = StoragePaths.defaultRootPath;
	    			navigateTo(currentPath);
	    		}else{
		    		currentPath = f.getAbsolutePath();
		    		navigateTo(currentPath);
		    		break;
	    		}
	    	}
    	}
    }
	/**
	 * Puts selectedPath, or currentPath when selectedPath is empty, under "path" with result code
	 * 1; the caller must still finish the activity, as the OK branch of onClick does.
	 */
	@SuppressLint("NewApi")
	public void confirmSelection(){
		Intent newIntent = new Intent();
		if(selectedPath !=null &&!selectedPath.isEmpty()){
			newIntent.putExtra("path", selectedPath);
		}else{
			newIntent.putExtra("path", currentPath);
		}
		setResult(1,newIntent);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.rootButton:
			goToRoot();
			break;
		case R.id.goParanetButton:
			goToParent();
			break;
		case R.id.CancelButton:
			finish();
			break;
		case R.id.OkButton:
			confirmSelection();
			finish();
			break;
		default :
			break;
		}
	}

	/**
	 * The layout, extras and views must all be set before navigateTo runs, because it writes to
	 * pathView and listView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_file_manager);
	    handler = new Handler(this);
	    Intent intent = getIntent();
	    currentPath = intent.getStringExtra("defaultPath");
	    showFiles	= intent.getBooleanExtra("isFileShow", false);
	    operateMode = intent.getIntExtra("operate", 0);
	    rootButton = (Button) findViewById(R.id.rootButton);
	    goParentButton = (Button) findViewById(R.id.goParanetButton);
	    ButtonExt cancelButton = (ButtonExt) findViewById(R.id.CancelButton);
	    pathView = (TextView)findViewById(R.id.filePath);
	    ButtonExt okButton  = (ButtonExt) findViewById(R.id.OkButton);
	    ImageView imageView = (ImageView) findViewById(R.id.img);
	    // Modes 4, 3 and 5 each set their own OK label and icon or background; any other value
	    // keeps what the layout defines.
	    if(operateMode == 4){
	    	okButton.setText(R.string.file_manager_ok_button_input);
	    	imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.b110_project_manager_import));
	    }else if(operateMode == 3){
	    	okButton.setText(R.string.file_manager_ok_button_inport);
	    	imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.b114_project_manager_export));
	    }else if(operateMode == 5){
	    	imageView.setBackgroundColor(getResources().getColor(R.color.transparent));
	    	okButton.setText(R.string.common_confirm);
	    }
	    
	    listView = (ListView)findViewById(R.id.itemlist);
	    navigateTo(currentPath);
        rootButton.setOnClickListener(this);
        rootButton.setOnTouchListener(touchListener);
        goParentButton.setOnClickListener(this);
        goParentButton.setOnTouchListener(touchListener);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	Log.i("FileManager", "item clicked! ["+position+"]");
    	if(fileList !=null){
	    	// Treats position as an index into fileList, the list that navigateTo passed to the
	    	// current adapter.
	    	currentPath =(String) ((Map) fileList.get(position)).get("path");
	    	selectedPath="";
	    	if (new File(currentPath).isDirectory()) {
	    		navigateTo(currentPath);
	    	} else {
	    		ToastUtil.showToast(this, currentPath, Toast.LENGTH_SHORT);
	    		finish();
	    	}
    	}
	}

    /**
     * Resizes the background to the screen width minus 50 and three quarters of the screen height,
     * e.g. 1080×1920 gives 1030×1440, each time the window gains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
	if (hasFocus) {
	    View view = findViewById(R.id.import_exprot_background);
	    int width = ScreenState.screenWidth - 50;
	    int height = (int)(ScreenState.screenHeight / 4.0 * 3);
	    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
	    view.setLayoutParams(lp);
	}
    }

}
