/*
 * Posts the static-login form to the loginUrl found by HttpPortalRunnable, using the WLAN values
 * and uaId stored in the owner's testCase and the configured user name and password. A 200
 * response is decoded into loginData and searched for an error message, which decides loginSucc.
 * The finally block then reports once. It stays silent after a timeout or an ended step, calls
 * notifyLoginFailed on a failed request, and sends message 0x20002 to the owner's handler on
 * success. Otherwise it ends the step and, for a recognised failure text, sends that text to the
 * activity handler.
 */
package com.telritra.btfimobilelite.webportal;

import android.os.Message;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.WiFiOverLookApplication;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

class LoginRunnable implements Runnable
{

	LoginRunnable(WebPortalRunner runner)
	{
		this.owner = runner;
		
	}

	@Override
	public void run()
	{
		// loginUrl must already hold the portal-derived address; HttpPortalRunnable sets it to
		// null when the page gave none.
		HttpPost httpPost = new HttpPost(owner.testCase.loginUrl);
		// The fields are sent in this order and URL-encoded as UTF-8 by the form entity built
		// below.
		List params = new ArrayList();
		params.add(new BasicNameValuePair("obsReturnAccount", ""));
		params.add(new BasicNameValuePair("sloginhiddenvalidate", ""));
		params.add(new BasicNameValuePair("sloginvalidate", "%CA%E4%C8%EB%D1%E9%D6%A4%C2%EB"));
		params.add(new BasicNameValuePair("button2", "%B5%C7+%C2%BC"));
		params.add(new BasicNameValuePair("loginmode", "static"));
		params.add(new BasicNameValuePair("uaId", owner.testCase.uaId));
		params.add(new BasicNameValuePair("staticpassword", owner.testCase.currentRecord.webCfg.password));
		params.add(new BasicNameValuePair("spid", owner.testCase.currentRecord.webCfg.password));
		params.add(new BasicNameValuePair("wlanacssid", owner.testCase.wlanAcSsid));
		params.add(new BasicNameValuePair("portion", "cmcc"));
		params.add(new BasicNameValuePair("Token", "First"));
		params.add(new BasicNameValuePair("staticusername", owner.testCase.currentRecord.webCfg.userName));
		params.add(new BasicNameValuePair("wlanacname", owner.testCase.wlanAcName));
		params.add(new BasicNameValuePair("wlanacip", owner.testCase.wlanAcIp));
		params.add(new BasicNameValuePair("wlanuserip", owner.testCase.wlanUserIp));
		final HttpResponse loginPortalResponse;
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpPost.setHeader("User-Agent", "AndroidDevDet");
			httpPost.setHeader("Cache-Control", "no-cache");
			// The client comes from the owner's createHttpClient rather than from a per-run client
			// with explicit timeouts.
			loginPortalResponse = owner.createHttpClient().execute(httpPost);
			owner.testCase.statusCode = loginPortalResponse.getStatusLine().getStatusCode();
			if(!owner.testCase.timedOut)
			{
				if (HttpStatus.SC_OK == owner.testCase.statusCode)
				{
					owner.testCase.requestOk = true;
					HttpEntity entity = loginPortalResponse.getEntity();
					owner.testCase.encoding = EntityUtils.getContentCharSet(entity);
					Logger.debug("WebPortalCase", "<File: WebPortalCase  Func:  getLoginPost()>  get charset is " + owner.testCase.encoding);
					byte[] body = EntityUtils.toByteArray(entity);
					// HTTP default charset when the response names none
					owner.testCase.loginData = new String(body,
							owner.testCase.encoding != null ? owner.testCase.encoding : "ISO-8859-1");
					Logger.debug("WebPortalCase", "<File: WebPortalCase  Func:  getLoginPost()>  response entity info: " + owner.testCase.loginData);
					// A null match for errmsg means the page holds no error text, and that counts
					// as success.
					owner.testCase.portalMsg = owner.getRegularValue("errmsg.*", owner.testCase.loginData);
					Logger.debug("WebPortalCase", "<File: WebPortalCase  Func:  getLoginPost()> loginMsg:" + owner.testCase.portalMsg);
					if (owner.testCase.portalMsg == null)
					{
						owner.testCase.loginSucc = true;
					} else
					{
						// Keeps only the text after the last '=' and drops semicolons, so
						// errmsg=Bad password; becomes Bad password. With no '=', lastIndexOf
						// gives -1 and the whole match is kept.
						owner.testCase.portalMsg = owner.testCase.portalMsg.substring(1 + owner.testCase.portalMsg.lastIndexOf("="));
						owner.testCase.portalMsg = owner.testCase.portalMsg.replaceAll(";", "");
						Logger.debug("WebPortalCase", "<func: getLoginPost()> loginMsg:" + owner.testCase.portalMsg);
						// Error text that lacks the localized web_state_faile string is still
						// treated as a successful login.
						if (!owner.testCase.portalMsg.contains(WiFiOverLookApplication.getInstance().getString(R.string.web_state_faile)))
						{
							owner.testCase.loginSucc = true;
						}
					}
				}
			}
		}
			catch (ClientProtocolException e) {
				owner.testCase.requestOk = false;
				Logger.error("WebPortalCase", "<File: WebPortalCase  Func:  getLoginPost()> ClientProtocolException :" + e.toString());
				
			}
			catch (UnsupportedEncodingException e)
			{
				owner.testCase.requestOk = false;
				// Thrown by the form entity for the UTF-8 encoding, or by new String for a charset
				// name that the response declares but the platform lacks.
				Logger.error("WebPortalCase", "<File: WebPortalCase  Func:  getLoginPost()> UnsupportedEncodingException :" + e.toString());
				
				
			} 
			catch (IOException e) {
				
				owner.testCase.requestOk = false;
				Logger.error("WebPortalCase", "<File: WebPortalCase  Func:  getLoginPost()> IOException :" + e.toString());
			}
		finally{
			// The returns below also discard any unchecked exception still pending
			synchronized(this){
				if (owner.testCase.timedOut || owner.testCase.stepEnded)
				{
					return;
				}
				if(!owner.testCase.requestOk)
				{
					owner.notifyLoginFailed();
					return;
				}
				else if(owner.testCase.loginSucc){
					owner.outMessage = new Message();
					owner.outMessage.what = 0x20002;
					owner.outMessage.arg1 = 3002;
					owner.handler.sendMessage(owner.outMessage);
				}
				else {
					// Reached when the request succeeded but loginSucc is false. The step is
					// ended, and only a message holding the failure text stops the timer and
					// reaches the activity handler, as what 4100 with the text as obj.
					owner.testCase.stepEnded = true;
					if (owner.testCase.portalMsg != null && owner.testCase.portalMsg.contains(WiFiOverLookApplication.getInstance().getString(R.string.web_state_faile)))
					{
						owner.stopTimer();
						owner.outMessage = new Message();
						owner.outMessage.what = 4100;
						owner.outMessage.obj = owner.testCase.portalMsg;	
						BhuMobileService.getInstance().getActivity().getHandler().sendMessage(owner.outMessage);
					}
				}
			}
		}
		
		
	}

	final WebPortalRunner owner;
}
