package com.telritra.btfimobilelite.webportal;

import android.os.Message;

import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.TextUtil;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

class HttpPortalRunnable implements Runnable
{

	HttpPortalRunnable(WebPortalCase2 webportalcase1)
	{
		this.owner = webportalcase1;
		
	}

	@Override
	public void run()
	{
		HttpGet httprequest = new HttpGet(owner.testCase.currentRecord.account.portalUrl);
		httprequest.setHeader("User-Agent", "AndroidDevDet");
		httprequest.setHeader("Cache-Control\t", "no-cache");
		try
		{
			BasicHttpParams basichttpparams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(basichttpparams, 10000);
			HttpConnectionParams.setSoTimeout(basichttpparams, 10000);
			HttpClient httpClient = new DefaultHttpClient(basichttpparams);
			HttpResponse response = httpClient.execute(httprequest);
			owner.testCase.recordCount = response.getStatusLine().getStatusCode();
			if(!owner.testCase.logoutFail)
			{
				if (200 == owner.testCase.recordCount)
				{
					owner.testCase.loginFail = true;
					HttpEntity entity = response.getEntity();
					owner.testCase.encoding = EntityUtils.getContentCharSet(entity);
					byte abyte0[] = EntityUtils.toByteArray(entity);
					// HTTP default charset when the response names none
					owner.testCase.portalPage = new String(abyte0,
							owner.testCase.encoding != null ? owner.testCase.encoding : "ISO-8859-1");
					Logger.info("WebPortalCase", (new StringBuilder(
                            "<File: WebPortalCase  Func: getHttpPortal()>  response entity info ")).append(owner.testCase.portalPage).toString());
					if (TextUtil.isEmpty(owner.testCase.portalPage))
					{
						owner.testCase.loginFail = false;
						Logger.warn("WebPortalCase", (new StringBuilder(
                                "<File: WebPortalCase  Func: getHttpPortal()>  get httpPortalResult is null")).toString());
					} else
					{
						owner.testCase.httpsPath = owner.getRegularValue2("httpsPath=.*'", owner.testCase.portalPage);
						owner.testCase.webLoginUrl = owner.getRegularValue2("httpsPath=.*'", owner.testCase.portalPage);
						owner.testCase.webLogoutUrl = owner.getRegularValue2("httpPath=.*'", owner.testCase.portalPage);
						owner.testCase.reportPath = owner.getRegularValue2("wlanacname=.*'", owner.testCase.portalPage);
						owner.testCase.tagName = owner.getRegularValue2("userip=.*'", owner.testCase.portalPage);
						owner.testCase.ssid = owner.getRegularValue2("ssid=.*'", owner.testCase.portalPage);
						owner.testCase.resultText = owner.getRegularValue2("acip=.*'", owner.testCase.portalPage);
						
						if (owner.testCase.webLoginUrl == null && owner.testCase.reportPath == null)
						{
							owner.testCase.webLogoutUrl = null;
							owner.testCase.webLoginUrl = null;
						} else
						{
							String mWebLoginUrlTemp = owner.testCase.webLoginUrl;
							owner.testCase.webLoginUrl = (new StringBuilder(String.valueOf(mWebLoginUrlTemp))).append("/login.do").toString();
							String mWebLogoutUrlTemp = owner.testCase.webLogoutUrl;
							owner.testCase.webLogoutUrl = (new StringBuilder(String.valueOf(mWebLogoutUrlTemp))).append("/logout.do").toString();
							owner.testCase.webFail = true;
						}
						Logger.debug("WebPortalCase", (new StringBuilder(
                                "<File: WebPortalCase  Func: getHttpPortal()>  mWebLoginUrl =")).append(owner.testCase.webLoginUrl).append("mWebLogOutUrl =").append(owner.testCase.webLogoutUrl)
								.append("wlanacname =").append(owner.testCase.reportPath)
								.append("wlanuserip").append(owner.testCase.tagName)
								.append("wlanacssid").append(owner.testCase.ssid)
								.append("uaId").append(owner.testCase.emptyText).toString());
					}
				}
			}
		}
			catch (ClientProtocolException exp2) {
			owner.testCase.loginFail = false;
			Logger.error("WebPortalCase", (new StringBuilder(
                    "<File: WebPortalCase  Func: getHttpPortal()>  ClientProtocolException ")).append(exp2.toString()).toString());
			
		}
			catch (IOException exp2) {
				owner.testCase.loginFail = false;
				Logger.error("WebPortalCase", (new StringBuilder(
                        "<File: WebPortalCase  Func: getHttpPortal()>  IOException ")).append(exp2.toString()).toString());
			}
		
		finally
		{
			// The returns below also discard any unchecked exception still pending
			synchronized (this)
			{
				if (owner.testCase.logoutFail || owner.testCase.timeoutFlag)
				{
					return;
				}
				if (!owner.testCase.loginFail) 
				{
					owner.notifyPortalFailed();
					return;
				}
				else if (owner.testCase.webFail)
				{
					owner.outMessage = new Message();
					owner.outMessage.what = 0x20001;
					owner.outMessage.arg1 = 3002;
					owner.handler.sendMessage(owner.outMessage);
				}
				else {
					owner.testCase.timeoutFlag = true;
					owner.stopTimer2();
					if (owner.testCase.portalTotal != 1){
						BhuMobileService.getInstance().getController().getHandler().sendEmptyMessage(4099);
					}
					else {
						BhuMobileService.getInstance().getController().getHandler().sendEmptyMessage(4098);
					}
				}
			}
		}
	}

	final WebPortalCase2 owner;
}
