/*
 * Loads the portal page at the configured test address, decodes it and pulls the login, logout and
 * WLAN parameters out of it into the owning runner's testCase, where LoginRunnable later reads
 * them. The GET uses a fresh client with 10-second connect and read timeouts. The finally block
 * turns the shared flags into one outcome. It stays silent after a timeout or an ended step, calls
 * notifyPortalFailed on a failed request, and sends message 0x20001 to the owner's handler when a
 * login URL was found. Otherwise it ends the step and signals the activity handler.
 */
package com.telritra.btfimobilelite.webportal;

import android.os.Message;

import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.TextUtil;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

class HttpPortalRunnable implements Runnable
{

	HttpPortalRunnable(WebPortalRunner runner)
	{
		this.owner = runner;
		
	}

	@Override
	public void run()
	{
		// portalUrl is overwritten with the test address on every run, before anything can fail.
		owner.testCase.portalUrl = owner.testCase.currentRecord.webCfg.testAddress;
		HttpGet request = new HttpGet(owner.testCase.portalUrl);
		request.setHeader("User-Agent", "AndroidDevDet");
		request.setHeader("Cache-Control", "no-cache");
		try
		{
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient.execute(request);
			owner.testCase.statusCode = response.getStatusLine().getStatusCode();
			if(!owner.testCase.timedOut)
			{
				if (HttpStatus.SC_OK == owner.testCase.statusCode)
				{
					owner.testCase.requestOk = true;
					HttpEntity entity = response.getEntity();
					owner.testCase.encoding = EntityUtils.getContentCharSet(entity);
					byte[] body = EntityUtils.toByteArray(entity);
					// HTTP default charset when the response names none
					owner.testCase.portalData = new String(body,
							owner.testCase.encoding != null ? owner.testCase.encoding : "ISO-8859-1");
					Logger.info("WebPortalCase", (new StringBuilder(
                            "<File: WebPortalCase  Func: getHttpPortal()>  response entity info ")).append(owner.testCase.portalData).toString());
					// An empty body after a 200 counts as a failed request, so the finally block
					// calls notifyPortalFailed.
					if (TextUtil.isEmpty(owner.testCase.portalData))
					{
						owner.testCase.requestOk = false;
						Logger.warn("WebPortalCase", (new StringBuilder(
                                "<File: WebPortalCase  Func: getHttpPortal()>  get httpPortalResult is null")).toString());
					} else
					{
						// loginHost and loginUrl come from the same pattern. Only loginUrl is
						// checked for null below, so the other fields are stored exactly as
						// getRegularValue returns them, null included.
						owner.testCase.loginHost = owner.getRegularValue("httpsPath=.*'", owner.testCase.portalData);
						owner.testCase.loginUrl = owner.getRegularValue("httpsPath=.*'", owner.testCase.portalData);
						owner.testCase.logoutUrl = owner.getRegularValue("httpPath=.*'", owner.testCase.portalData);
						owner.testCase.wlanAcName = owner.getRegularValue("wlanacname=.*'", owner.testCase.portalData);
						owner.testCase.wlanUserIp = owner.getRegularValue("userip=.*'", owner.testCase.portalData);
						owner.testCase.wlanAcSsid = owner.getRegularValue("ssid=.*'", owner.testCase.portalData);
						owner.testCase.wlanAcIp = owner.getRegularValue("acip=.*'", owner.testCase.portalData);
						
						// Without a login URL both URLs are cleared and loginUrlFound is not
						// touched, which leads the finally block to its last branch unless the
						// flag is already true. Otherwise the suffixes are appended to the
						// extracted values, so a loginUrl of X becomes X/login.do.
						if (owner.testCase.loginUrl == null)
						{
							owner.testCase.logoutUrl = null;
							owner.testCase.loginUrl = null;
						} else
						{
							owner.testCase.loginUrl = (new StringBuilder(String.valueOf(owner.testCase.loginUrl))).append("/login.do").toString();
							owner.testCase.logoutUrl = (new StringBuilder(String.valueOf(owner.testCase.logoutUrl))).append("/logout.do").toString();
							owner.testCase.loginUrlFound = true;
						}
						Logger.debug("WebPortalCase", (new StringBuilder(
                                "<File: WebPortalCase  Func: getHttpPortal()>  mWebLoginUrl =")).append(owner.testCase.loginUrl).append("mWebLogOutUrl =").append(owner.testCase.logoutUrl)
								.append("wlanacname =").append(owner.testCase.wlanAcName)
								.append("wlanuserip").append(owner.testCase.wlanUserIp)
								.append("wlanacssid").append(owner.testCase.wlanAcSsid)
								.append("uaId").append(owner.testCase.uaId).toString());
					}
				}
			}
			// Releases the client's connections once the response has been read.
			httpClient.getConnectionManager().shutdown();
		}
			catch (ClientProtocolException e) {
			owner.testCase.requestOk = false;
			Logger.error("WebPortalCase", (new StringBuilder(
                    "<File: WebPortalCase  Func: getHttpPortal()>  ClientProtocolException ")).append(e.toString()).toString());
			
		}
			catch (IOException e) {
				owner.testCase.requestOk = false;
				Logger.error("WebPortalCase", (new StringBuilder(
                        "<File: WebPortalCase  Func: getHttpPortal()>  IOException ")).append(e.toString()).toString());
			}
		
		finally
		{
			// The returns below also discard any unchecked exception still pending
			synchronized (this)
			{
				// Skips all reporting when the case has timed out or the step has already been
				// ended.
				if (owner.testCase.timedOut || owner.testCase.stepEnded)
				{
					return;
				}
				if (!owner.testCase.requestOk) 
				{
					owner.notifyPortalFailed();
					return;
				}
				else if (owner.testCase.loginUrlFound)
				{
					owner.outMessage = new Message();
					owner.outMessage.what = 0x20001;
					owner.outMessage.arg1 = 3002;
					owner.handler.sendMessage(owner.outMessage);
				}
				else {
					// A portal page that gives no login URL ends the step here. stepEnded blocks
					// further reports, the timer is stopped, and the activity's handler receives
					// 4098 when hasTestTimes is 1 and 4099 for any other value.
					owner.testCase.stepEnded = true;
					owner.stopTimer();
					if (owner.testCase.hasTestTimes != 1){
						BhuMobileService.getInstance().getActivity().getHandler().sendEmptyMessage(4099);
					}
					else {
						BhuMobileService.getInstance().getActivity().getHandler().sendEmptyMessage(4098);
					}
				}
			}
		}
	}

	final WebPortalRunner owner;
}
