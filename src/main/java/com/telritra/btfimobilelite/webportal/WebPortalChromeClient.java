/*
 * Feeds WebView load progress into the running portal test. Only while state is 1 does it clear
 * pageLoading, finish the step at 100% and forward the value to the activity. It shares testCase
 * flags with WebPortalViewClient, which sets the errorPageShown and pageLoading flags that this
 * class reads or clears.
 */
package com.telritra.btfimobilelite.webportal;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.util.Logger;

class WebPortalChromeClient extends WebChromeClient {
	
	final WebPortalRunner runner;
	
	WebPortalChromeClient(WebPortalRunner runner) {
		this.runner = runner;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		Logger.debug("WebPortalCase","<File: WebPortalCase  Func: onProgressChanged()> newProgress:" + newProgress );
        // 1: test still running
        if (runner.testCase.state != 1) {
        	Logger.debug("WebPortalCase","<File: WebPortalCase  Func: onProgressChanged()> test is over, not need to load webView");
        	
        	return;
        }
        
		// Any progress report ends pageLoading, and after that WebPortalViewClient no longer loads
		// redirected URLs.
		runner.testCase.pageLoading = false;
		
        if (newProgress == 100) {
        	// The timer stops at 100 even when the checks below then return early.
        	runner.stopTimer();
        	
        	if (runner.testCase.timedOut)
        	{
        		Logger.debug("WebPortalCase","<File: WebPortalCase  Func: onProgressChanged()> isTimeOut is true");
        		
        		return;
        	}
        	
    		if (runner.testCase.errorPageShown)
    		{
    			Logger.debug("WebPortalCase","<File: WebPortalCase  Func: onProgressChanged()> load is error html, no need to update");
    			
    			return;
    		}
    		
    		// stepEnded lets sendFinishMessage run at most once per test; later 100s skip it.
    		if (!runner.testCase.stepEnded)
    		{
    			synchronized (this)
				{
    				runner.testCase.stepEnded = true;
    	        	runner.sendFinishMessage();
				}
    		}
    		
        }
		
		// At 100 with timedOut or errorPageShown set, the method returns first, so the activity never
		// sees that 100.
		Message message = new Message();
		// getData creates the bundle on the message if it has none, so putInt below writes into
		// the message itself.
		Bundle bundle = message.getData();
		
		message.what = 4101;
		bundle.putInt("progress_change_data", newProgress);
		
		// Needs a current activity, which is dereferenced without a check.
		BhuMobileService.getInstance().getActivity().getHandler().sendMessage(message);

		super.onProgressChanged(view, newProgress);
	}
}
