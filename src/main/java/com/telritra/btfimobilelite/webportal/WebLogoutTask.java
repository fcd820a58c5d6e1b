package com.telritra.btfimobilelite.webportal;

import android.os.Message;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.WiFiOverLookApplication;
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

/**
 * Posts the portal logout form and reports the outcome to the case handler, unless the session
 * timer has already ended the case.
 */
class WebLogoutTask implements Runnable
{
  final WebPortalRunner runner;

  WebLogoutTask(WebPortalRunner runner)
  {
    this.runner = runner;
  }

  @Override
  public void run()
  {
    HttpPost post = new HttpPost(runner.testCase.logoutUrl);
    List params = new ArrayList();
    params.add(new BasicNameValuePair("button2", "%CF%C2+%CF%DF"));
    params.add(new BasicNameValuePair("logouttype", "TYPESUBMIT"));
    params.add(new BasicNameValuePair("uaId", runner.testCase.uaId));
    params.add(new BasicNameValuePair("portion", "cmcc"));
    params.add(new BasicNameValuePair("wlanacssid", runner.testCase.wlanAcSsid));
    params.add(new BasicNameValuePair("Token", "First"));
    params.add(new BasicNameValuePair("staticusername", runner.testCase.currentRecord.webCfg.userName));
    params.add(new BasicNameValuePair("wlanacname", runner.testCase.wlanAcName));
    params.add(new BasicNameValuePair("wlanacip", runner.testCase.wlanAcIp));
    params.add(new BasicNameValuePair("wlanuserip", runner.testCase.wlanUserIp));
    params.add(new BasicNameValuePair("passflag", "1"));
    params.add(new BasicNameValuePair("passtype", "0"));
    try
    {
      // Encoding names the platform does not know, here or when decoding the response body, end in
      // the UnsupportedEncodingException branch.
      post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
      post.setHeader("User-Agent", "AndroidDevDet");
      post.setHeader("Cache-Control", "no-cache");
      HttpResponse response = runner.createHttpClient().execute(post);
      // The HTTP status is kept in statusCode; only 200 leads on to reading the page.
      runner.testCase.statusCode = response.getStatusLine().getStatusCode();
      // timedOut is set by SessionTimeoutTask at the 60 s limit; after that the response is not
      // read.
      if (!runner.testCase.timedOut && HttpStatus.SC_OK == runner.testCase.statusCode)
      {
        // requestOk true means the logout request succeeded; a non-200 status leaves it as it was
        // before this call.
        runner.testCase.requestOk = true;
        HttpEntity entity = response.getEntity();
        runner.testCase.encoding = EntityUtils.getContentCharSet(entity);
        byte[] body = EntityUtils.toByteArray(entity);
        // responses without a charset are decoded with the HTTP default
        String charset = runner.testCase.encoding != null ? runner.testCase.encoding : "ISO-8859-1";
        runner.testCase.logoutData = new String(body, charset);
        // Searches the page for the localized logout-failure text followed by any characters.
        runner.testCase.portalMsg = runner.getRegularValue(
            WiFiOverLookApplication.getInstance().getString(R.string.web_logout_fail) + ".*",
            runner.testCase.logoutData);
        // no logout failure text found on the page
        if (runner.testCase.portalMsg == null)
        {
          runner.testCase.logoutSucc = true;
        }
      }
    }
    catch (ClientProtocolException e)
    {
      // Any transport or encoding error counts as a failed logout in the report below.
      runner.testCase.requestOk = false;
      Logger.error("WebPortalCase", "<File: WebPortalCase  Func:  getLogOut()>ClientProtocolException " + e.toString());
    }
    catch (UnsupportedEncodingException e)
    {
      runner.testCase.requestOk = false;
      Logger.error("WebPortalCase", "<File: WebPortalCase  Func:  getLogOut()> UnsupportedEncodingException" + e.toString());
    }
    catch (IOException e)
    {
      runner.testCase.requestOk = false;
      Logger.error("WebPortalCase", "<File: WebPortalCase  Func:  getLogOut()> IOException " + e.toString());
    }
    finally
    {
      // report the logout outcome unless the case was already stopped or timed out
      synchronized (this)
      {
        // Once SessionTimeoutTask has set either flag it owns the final report, so this task
        // returns without sending anything.
        if (runner.testCase.timedOut || runner.testCase.stepEnded)
        {
          return;
        }
        if (!runner.testCase.requestOk)
        {
          runner.notifyLogOutFailed();
          return;
        }
        // Also kept in delayedMessage; arg1 is 3002 when logoutSucc is set (failure text not
        // found), else 3000.
        runner.delayedMessage = new Message();
        runner.delayedMessage.what = 131076;
        if (runner.testCase.requestOk && runner.testCase.logoutSucc)
        {
          runner.delayedMessage.arg1 = 3002;
          runner.handler.sendMessage(runner.delayedMessage);
          return;
        }
        runner.delayedMessage.arg1 = 3000;
        runner.handler.sendMessage(runner.delayedMessage);
      }
    }
  }
}
