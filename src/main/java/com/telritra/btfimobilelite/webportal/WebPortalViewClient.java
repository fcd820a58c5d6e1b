/*
 * Maps WebView page events onto the running portal test's flags. Page starts set pageLoading,
 * clear errorPageShown, reset loadOk and count pageStarts. Page finishes clear pageLoading and
 * flag error pages, and load errors clear loadOk and stop the timer. While the test runs, link
 * navigations are loaded by this client only during a page load, and certificate errors cancel the
 * load.
 */
package com.telritra.btfimobilelite.webportal;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telritra.btfimobilelite.util.Logger;

class WebPortalViewClient extends WebViewClient {
	
	/**
	 * True once any resource loads for the current page; onPageStarted resets it.
	 */
	private boolean pageLoaded=false;
	
	final WebPortalRunner runner;
	
	WebPortalViewClient(WebPortalRunner runner) {
		this.runner = runner;
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		Logger.debug("WebPortalCase", "<File: WebPortalCase  Func: onLoadResource()> url: "+ url);
		
		// Set before the state check, so a resource load is recorded even after the test ends.
		pageLoaded=true;
		
		// 1: test still running
		if (runner.testCase.state != 1) {
			// Once the test is over, the WebView is halted at its next resource load.
			view.stopLoading();
			
			Logger.debug("WebPortalCase", "<File: WebPortalCase  Func:  onLoadResource()> not need to shouldOverrideUrlLoading");
			
			return;
		} else {
			super.onLoadResource(view, url);
		}
    }
	
	@Override
	public void onPageFinished(WebView view, String url) {
        // pageLoading is true only between page start and finish or progress. Redirects are loaded
        // here only while it is set.
        runner.testCase.pageLoading = false;
        
        // An error page sets errorPageShown, so reaching 100% sends no finish message.
        if (url.contains("error.html")) {
        	// contains matches error.html anywhere in the URL, including the query string.
        	runner.testCase.errorPageShown = true;
        }
        
        // A page that finished without loading any resource is stopped outright.
        if (!pageLoaded) {
        	Logger.debug("WebPortalCase", "<File: WebPortalCase  Func: onPageFinished()> stopLoading");
        	
        	view.stopLoading();
        }

        super.onPageFinished(view, url);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.info("WebPortalCase",
				"<File: WebPortalCase  Func: onPageStarted()>" + url);
		runner.testCase.pageLoading = true;

		pageLoaded = false;
		// Each new page clears errorPageShown and resets loadOk, which only onReceivedError sets
		// false.
		runner.testCase.errorPageShown = false;
		runner.testCase.loadOk = true;
		
		// Counts every page start, including those reached by redirect.
		runner.testCase.pageStarts++;

		super.onPageStarted(view, url, favicon);
    }
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		Logger.debug("WebPortalCase",
				"<File: WebPortalCase  Func: onReceivedError()> errorCode:"
						+ errorCode + " description:" + description
						+ " failingUrl:" + failingUrl);

		runner.testCase.loadOk = false;
		
		// The timer is stopped on any load error, before the page finishes.
		runner.stopTimer();
		
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		Logger.debug("WebPortalCase", "<File: WebPortalCase  Func: onReceivedSslError()> error:" + error);
		
		// super is not called, and cancel abandons the load, so pages with certificate errors are
		// never shown.
		handler.cancel();
	}
	
	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		Logger.debug("WebPortalCase","<File: WebPortalCase  Func: shouldOverrideKeyEvent()> enter" );
		return super.shouldOverrideKeyEvent(view, event);
	}
	
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.debug("WebPortalCase", "<File: WebPortalCase  Func: shouldOverrideUrlLoading()> url:" + url);
		
		// Returning false after stopLoading hands the URL back to WebView for its default
		// handling.
		if (runner.testCase.state != 1) {
			view.stopLoading();
			
			Logger.debug("WebPortalCase", "<File: WebPortalCase  Func: shouldOverrideUrlLoading > not need shouldOverrideUrlLoading");
			
			return false;
		}
		
		// Returning true keeps WebView from loading it, so outside pageLoading the URL is dropped.
		if (runner.testCase.pageLoading)
		{
			view.loadUrl(url);
		}
		
		return true;
    }
}
