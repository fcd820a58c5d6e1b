/*
 * Fetches the configured test address with a GET, records the status code and, on a 200, decodes
 * the body into the test case's webUrlData, all through the shared state of the owning
 * WebPortalRunner. Each run builds its own request and client, with 10-second connect and read
 * timeouts. A finally block then reports the outcome once. It stays silent when the case has timed
 * out or its step has ended, and it calls notifyWebUrlFailed when requestOk is false. Otherwise it
 * sends a message with what 0x20003 and arg1 3002 on the owner's handler.
 */
package com.telritra.btfimobilelite.webportal;

import android.os.Message;

import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

class HomeUrlRunnable implements Runnable
{

	HomeUrlRunnable(WebPortalRunner runner)
	{
		// The runner is kept so run can read the test configuration and write every result into
		// its testCase, which each run mutates.
		this.owner = runner;
		
	}

	@Override
	public void run()
	{
		HttpGet homeUrlRequest = new HttpGet(owner.testCase.currentRecord.webCfg.testAddress);
		homeUrlRequest.setHeader("User-Agent", "AndroidDevDet");
		homeUrlRequest.setHeader("Cache-Control", "no-cache");
		try
		{
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpClient homeUrlClient = new DefaultHttpClient(httpParams);
			HttpResponse homeUrlResponse = homeUrlClient.execute(homeUrlRequest);
			owner.testCase.statusCode = homeUrlResponse.getStatusLine().getStatusCode();
			// A response that arrives after the timeout is ignored here: requestOk stays as it
			// was, and the finally block returns without reporting.
			if(!owner.testCase.timedOut)
			{
				if (HttpStatus.SC_OK == owner.testCase.statusCode)
				{
					owner.testCase.requestOk = true;
					HttpEntity httpEntity = homeUrlResponse.getEntity();
					// getContentCharSet yields null when the Content-Type names no charset, which
					// the decode below falls back from. An unknown charset name makes new String
					// throw UnsupportedEncodingException, which the IOException clause handles.
					owner.testCase.encoding = EntityUtils.getContentCharSet(httpEntity);
					byte[] body = EntityUtils.toByteArray(httpEntity);
					
					// HTTP default charset when the response names none
					owner.testCase.webUrlData = new String(body,
							owner.testCase.encoding != null ? owner.testCase.encoding : "ISO-8859-1");
					Logger.debug("WebPortalCase", "<File: WebPortalCase  Func:  getHomeUrl()>.get homeURLResult:" + owner.testCase.webUrlData);
				}
			}
			homeUrlClient.getConnectionManager().shutdown();
		}
		catch (ClientProtocolException e) {
					owner.testCase.requestOk = false;
					Logger.error("WebPortalCase", "<File: WebPortalCase  Func:  getHomeUrl()> ClientProtocolException " + e.toString());
					
				}
		catch (ParseException e)
		{
					owner.testCase.requestOk = false;
					Logger.debug("WebPortalCase", "<File: WebPortalCase  Func:  getHomeUrl()> ParseException " + e.toString());
		}
		catch (IOException e)
		{
					owner.testCase.requestOk = false;
					
					Logger.debug("WebPortalCase", "<File: WebPortalCase  Func:  getHomeUrl()> IOException " + e.toString());
					
					
				} 
		finally{
					// The returns below also discard any unchecked exception still pending
					synchronized(this){
						if (owner.testCase.timedOut || owner.testCase.stepEnded)
						{
							return;
						}
						if(!owner.testCase.requestOk){
							owner.notifyWebUrlFailed();
						}
						else
						{
							owner.outMessage = new Message();
							owner.outMessage.what = 0x20003;
							owner.outMessage.arg1 = 3002;
							owner.handler.sendMessage(owner.outMessage);
							return;
						}
					}
				}
	}

	final WebPortalRunner owner;
}
