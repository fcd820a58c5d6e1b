/*
 * Steps a web-portal test through rounds of portal fetch, login, home URL and logout. Progress
 * lives in the shared WebPortalCase, and phases move only through this runner's handler, so one
 * handler runs at a time. A get* method starts each step: it resets flags, sends a running report,
 * starts the 200 ms timer and launches a worker thread. sendFinishMessage (3003) or a
 * notify*Failed method (3001) ends the step. The handler then reports and either schedules the
 * next phase after 2 s or calls checkContinue, which starts another round after 5 s or ends with
 * 3005.
 */
package com.telritra.btfimobilelite.webportal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.web.WebBriefRecord;
import com.telritra.btfimobilelite.entity.web.WebReport;
import com.telritra.btfimobilelite.util.Logger;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Drives rounds of portal, login, home URL and logout steps through handler messages. what selects
 * the phase: 131073 portal, 131074 login, 131075 home URL, 131076 logout. arg1 selects the event:
 * 3000 start, 3001 error, 3002 page received, 3003 done, 3004 logout skipped. 3005 ends the test.
 */
class WebPortalRunner {
    final WebPortalCase testCase;
    /**
     * Most recently built message for the internal handler. Every scheduling method overwrites it,
     * so it never refers to an older pending message.
     */
    Message delayedMessage;
    /**
     * Internal WebPortalHandler made in initHandler. All phase messages, 131077 and 3005 are
     * posted to it, so their handling runs one message at a time on its thread.
     */
    Handler handler;
    /**
     * Last message sent to the activity's handler by sendWebAddressMessage or sendWebReport.
     */
    Message outMessage;
    /**
     * Replaced with a new daemon Timer by every startTimer; null until the first step starts.
     */
    private Timer timer;
    private Bundle bundle;

    WebViewClient webViewClient;
    WebChromeClient chromeClient;
    /**
     * Task scheduled on the current timer; cancelled by the next startTimer or by stopTimer.
     */
    private SessionTimeoutTask timerTask;

    /**
     * View that shows each received page and the error page; set once in the constructor.
     */
    private WebView webView;

    /**
     * Builds this runner's view clients and handler. It then adopts the case's WebView if there is
     * one, or makes a new one, and configures it for uncached, script-free loading.
     */
    public WebPortalRunner(WebPortalCase testCase) {

        this.testCase = testCase;
        webViewClient = new WebPortalViewClient(this);
        chromeClient = new WebPortalChromeClient(this);
        initHandler();

        // The WebView held by the test case is reused if there is one. Otherwise one is created on
        // the application context.
        if (testCase.webView == null) {
            webView = new WebView(BhuMobileService.getInstance()
                    .getApplicationContext());
        } else {
            webView = testCase.webView;
        }
        // Both clients are set on a reused WebView too, so from now on its callbacks go to the
        // clients built for this runner.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        webView.setDrawingCacheEnabled(false);
        // JavaScript is off, and the cleared cache plus no-cache mode make each round fetch pages
        // fresh instead of from earlier rounds.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // zoom below
        WebSettings webSettings = webView.getSettings();
        // A wide viewport with overview mode makes the page zoom out to fit the view width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

    }

    /**
     * Finds every match of regular in source but keeps only the last one, trimmed as described
     * below, and returns null when nothing matches. The pattern is compiled anew on each call. A
     * last match shorter than regular.length() - 3 characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    final String getRegularValue(String regular, String source) {
        String tmpResult = null;

        Pattern pattern = Pattern.compile(regular);
        Matcher matcher = pattern.matcher(source);
        while (matcher.find()) {
            tmpResult = matcher.group();
        }
        if (null != tmpResult) {
            // Only the last match survives the loop above. The first (pattern length - 3)
            // characters of that match are then dropped, and every single quote is removed. So
            // this only works when the pattern's literal prefix is exactly three characters
            // shorter than the pattern. Example: "value=(.*)" has length 10, so the match
            // "value='abc'" loses 7 characters and becomes "abc'", then "abc".
            tmpResult = tmpResult.substring(regular.length() - 3);
            tmpResult = tmpResult.replaceAll("'", "");
            Logger.debug(
                    "WebPortalCase",
                    "<File: WebPortalCase  Func: getRegularValue()> get regular value is"
                            + tmpResult);
        }
        return tmpResult;
    }

    /**
     * Handles portal-phase messages on the handler thread, choosing by arg1. A failed portal step,
     * by 3001 or by an unsuccessful 3003, skips login, home URL and logout and goes straight to
     * checkContinue.
     */
    void handlePortalMessage(Message msg) {
        // The state must be set before reporting, because getWebReport files the report under the
        // current phase.
        testCase.action = PortalAction.portal;

        switch (msg.arg1) {
        // 3000 comes from checkContinue 5 s after a round ends; the first round starts through
        // startPortalTest instead.
        case 3000: // start
            getHttpPortal();
            break;
        case 3001: // error
            stopTimer();
            // The round and step are marked failed before sendWebReport, so the report shows this
            // step with stepState 3.
            testCase.roundSucc = false;
            testCase.stepState = 3; // failed
            // send the web report
            sendWebReport();

            if (null != webView) {
                webView.loadUrl("file:///android_asset/error.html");
            }
            checkContinue();
            break;
        case 3002: // page received
            // stepEnded is set by the notify*Failed methods before the error message is sent. A
            // page that arrives after a timeout is then ignored instead of being shown over the
            // error page.
            if (!testCase.stepEnded) {
                // The activity gets message 4097 with the URL before the view starts loading the
                // stored page data.
                sendWebAddressMessage(testCase.portalUrl);
                testCase.pageStarts = 0;
                if (null != webView) {
                    // The page URL is used as base so relative links and resources resolve against
                    // it. The history URL is about:blank.
                    webView.loadDataWithBaseURL(testCase.portalUrl,
                            testCase.portalData,
                            testCase.mimeType, "utf-8", "about:blank");
                }
            }
            break;
        case 3003: // done
            // stopTimer measures time only if none was sent since this step's timer started. The
            // step time used below comes from arg2, captured when the 3003 was posted.
            stopTimer();
            // If loginUrlFound and loadOk are both set, the portal step counts as done even when
            // portalSucc was not set.
            if ((testCase.loginUrlFound) && (testCase.loadOk)) {
                testCase.portalSucc = true;
            }
            // arg2 carries the step time in milliseconds, taken from usedTime by
            // sendFinishMessage.
            testCase.stepTime = msg.arg2;
            if (testCase.portalSucc) {
                testCase.portalSuccTimes++;
                testCase.stepState = 2; // succeeded
                testCase.portalUsedTime = testCase.stepTime;
            } else {
                testCase.stepState = 3;
            }
            // send the report message on logining success
            sendWebReport();
            // On success the login phase (131074) starts after 2 s. On failure checkContinue
            // either schedules the next round or ends the test.
            if (testCase.portalSucc) {
                // start get the login page
                delayedMessage = new Message();
                delayedMessage.what = 131074;
                delayedMessage.arg1 = 3000;
                handler.sendMessageDelayed(delayedMessage, 2000);
            } else
                checkContinue();
            break;
        default:
            Logger.warn(
                    "WebPortalCase",
                    "<File: WebPortalCase  Func: handlePortalMessage()> unkown "
                            + "message msg.what " + msg.what
                            + "msg.arg1 " + msg.arg1);
            break;
        }
    }

    /**
     * Sends message 4097 to the activity's handler with the URL under the key "mWebAddres",
     * spelled as shown; the receiver must read the same key.
     */
    private void sendWebAddressMessage(String url) {
        outMessage = new Message();
        outMessage.what = 4097;
        bundle = new Bundle();
        bundle.putString("mWebAddres", url);
        outMessage.setData(bundle);
        BhuMobileService.getInstance().getActivity().getHandler()
                .sendMessage(outMessage);
    }

    /**
     * Login-phase counterpart of handlePortalMessage with the same arg1 codes. Success rests on
     * loginSucc alone, with no loadOk fallback. After 3001, checkContinue is called before the
     * error page is loaded.
     */
    final void handleLoginMessage(Message msg) {
        testCase.action = PortalAction.login;

        switch (msg.arg1) {
        case 3000:
            // getLoginPost clears the step flags, starts the timer and runs LoginRunnable on a new
            // thread.
            getLoginPost();
            break;
        case 3001:
            stopTimer();
            testCase.roundSucc = false;
            testCase.stepState = 3;
            // send the web report
            sendWebReport();
            checkContinue();
            if (webView != null) {
                webView.loadUrl("file:///android_asset/error.html");
            }
            break;
        case 3002:
            if (!testCase.stepEnded) {
                sendWebAddressMessage(testCase.loginUrl);
                testCase.pageStarts = 0;
                if (null != webView) {
                    webView.loadDataWithBaseURL(testCase.loginUrl,
                            testCase.loginData,
                            testCase.mimeType, "utf-8", "about:blank");
                }
            }
            break;
        case 3003:
            stopTimer();

            // Example: arg2 850 becomes stepTime 850 and, on success, loginUsedTime 850, which
            // getWebReport folds into the login max, min and average. On failure, loginUsedTime
            // keeps its earlier value, since getLoginPost does not clear it.
            testCase.stepTime = msg.arg2;
            if (testCase.loginSucc) {
                testCase.loginSuccTimes++;
                testCase.stepState = 2;
                testCase.loginUsedTime = testCase.stepTime;
            } else {
                testCase.stepState = 3;
            }
            // send the report message on logining success
            sendWebReport();

            // On success the home URL phase (131075) starts after 2 s. On failure control passes
            // to checkContinue.
            if (testCase.loginSucc) {
                // start get the home url
                delayedMessage = new Message();
                delayedMessage.what = 131075;
                delayedMessage.arg1 = 3000;
                handler.sendMessageDelayed(delayedMessage, 2000);
            } else {
                checkContinue();
            }
            break;
        default:
            Logger.warn(
                    "WebPortalCase",
                    "<File: WebPortalCase  Func: handleLoginMessage()> unkown"
                            + " message msg.what " + msg.what
                            + "msg.arg1 " + msg.arg1);
            break;
        }
    }

    /**
     * Called once from the constructor, before the WebView is set up.
     */
    private void initHandler() {
        // setup the handler dealing the message received from other thread
        handler = new WebPortalHandler(this);

    }

    /**
     * Home-URL phase handler. Unlike portal and login, both 3001 and 3003 go on to the logout
     * phase through startLogOutTest, not checkContinue. So every round that reaches this phase
     * also reaches logout or its 3004 skip.
     */
    final void handleWebUrlMessage(Message msg) {
        testCase.action = PortalAction.webUrl;
        switch (msg.arg1) {
        case 3000:
            getHomeUrl();
            break;
        case 3001:
            stopTimer();
            testCase.roundSucc = false;
            testCase.action = PortalAction.webUrl;
            testCase.stepState = 3;
            // send the web report
            sendWebReport();
            if (null != webView) {
                webView.loadUrl("file:///android_asset/error.html");
            }
            // On the last round the handler also gets 131077 before logout starts. This happens on
            // both the failure and success paths.
            if (testCase.currentRecord.webCfg.totalTestTimes == testCase.hasTestTimes) {
                // notify flash
                handler.sendEmptyMessage(131077);
            }
            // The logout phase runs even when the home URL step failed.
            startLogOutTest();
            break;
        case 3002:
            if (!testCase.stepEnded) {
                // The address shown and used as base URL is the configured webCfg.testAddress, not
                // a field filled during the round.
                sendWebAddressMessage(testCase.currentRecord.webCfg.testAddress);
                testCase.pageStarts = 0;
                if (null != webView) {
                    webView.loadDataWithBaseURL(
                            testCase.currentRecord.webCfg.testAddress,
                            testCase.webUrlData,
                            testCase.mimeType, "utf-8", "about:blank");
                }
            }
            break;
        case 3003:
            stopTimer();

            testCase.stepTime = msg.arg2;
            // The home URL step counts as done when requestOk and loadOk are both set.
            if ((testCase.requestOk) && (testCase.loadOk)) {
                testCase.webSucc = true;
            }
            if (testCase.webSucc) {
                testCase.webSuccTimes++;
                testCase.stepState = 2;
                // webUsedTime is written only on success. getHomeUrl set it to 0 when the step
                // began, so a failed step reports 0.
                testCase.webUsedTime = testCase.stepTime;
            } else {
                testCase.stepState = 3;
            }
            sendWebReport();// send the report message on msg

            // 131077 is posted at once, so it reaches the handler before the logout message that
            // startLogOutTest schedules 2 s later.
            if (testCase.currentRecord.webCfg.totalTestTimes == testCase.hasTestTimes) {
                // notify flash
                handler.sendEmptyMessage(131077);
            }
            startLogOutTest();
            break;
        default:
            Logger.warn(
                    "WebPortalCase",
                    "<File: WebPortalCase  Func: handleWebUrlMessage()> unkown"
                            + " message msg.what " + msg.what
                            + "msg.arg1 " + msg.arg1);
            break;
        }
    }

    /**
     * Ends the current step by posting 3003 at once for the phase held in action. It does not stop
     * the timer; the phase's 3003 handler does. Example: during login with usedTime 850, the
     * message is what 131074, arg1 3003, arg2 850.
     */
    final void sendFinishMessage() {
        Logger.debug(
                "WebPortalCase",
                "<File: WebPortalCase  Func:  sendFinshMessage()> mCurrentState is"
                        + testCase.action);
        delayedMessage = new Message();
        // what is chosen by the current phase so the 3003 reaches the matching handler. If the
        // state is none of the four phases, what stays 0.
        if (testCase.action == PortalAction.portal) {
            delayedMessage.what = 131073;// send finish message
        } else if (testCase.action == PortalAction.login) {
            delayedMessage.what = 131074;
        } else if (testCase.action == PortalAction.webUrl) {
            delayedMessage.what = 131075;
        } else if (testCase.action == PortalAction.logout) {
            delayedMessage.what = 131076;
        }
        delayedMessage.arg1 = 3003;
        // arg2 carries usedTime as it stands now. The 3003 handler stores msg.arg2 as the
        // step time, so a later stopTimer in that handler does not change the captured value.
        delayedMessage.arg2 = testCase.usedTime;
        handler.sendMessage(delayedMessage);
    }

    /**
     * Logout-phase handler. 3000 counts an attempt and either runs getLogOut or gives up after the
     * third. There is no 3001 case, because notifyLogOutFailed posts 3000 instead, so a 3001 for
     * this phase only logs a warning. A completed logout (3003) is where roundSucc and succTimes
     * are decided.
     */
    final void handleLogOutMessage(Message msg) {
        testCase.action = PortalAction.logout;
        switch (msg.arg1) {
        case 3000:
            testCase.logoutTries++;
            // logoutTries counts logout attempts, and a fourth attempt gives up and fails the
            // step. notifyLogOutFailed presets it to 3, so its own 3000 message increments it to 4
            // and goes straight to this branch.
            if ((testCase.logoutTries > 3)) {
                stopTimer();
                if (null != testCase.portalMsg) {
                    Logger.debug(
                            "WebPortalCase",
                            "<func:handleLogOutMessage()> return lougout info:"
                                    + testCase.portalMsg);
                }
                if (null != webView) {
                    webView.loadUrl("file:///android_asset/error.html");
                }

                testCase.stepState = 3;
                // send the web report based on hasTestTimes
                sendWebReport();
                checkContinue();
            } else {
                // Example: getHomeUrl zeroed logoutTries, so the first 3000 makes it 1 and
                // getLogOut starts the timer; further 3000 messages raise it to 2 and 3 and retry
                // on the same timer.
                getLogOut();
            }
            break;
        case 3002:
            if (!testCase.stepEnded) {
                sendWebAddressMessage(testCase.logoutUrl);
                testCase.pageStarts = 0;
                if (null != webView) {
                    webView.loadDataWithBaseURL(testCase.logoutUrl,
                            testCase.logoutData,
                            testCase.mimeType, "utf-8", "about:blank");
                }
            }
            break;
        case 3003:
            stopTimer();
            testCase.stepTime = msg.arg2;

            // A round counts as a full portal success only when all four phase flags hold.
            if (testCase.portalSucc && testCase.loginSucc
                    && testCase.webSucc && testCase.logoutSucc) {
                // Example: portal, login and home URL succeed but logout fails. logoutSucc is
                // false, so neither roundSucc nor succTimes changes, and the report shows
                // stepState 3.
                testCase.roundSucc = true;
                testCase.succTimes++;
            }

            if (testCase.logoutSucc) {
                testCase.logoutUsedTime = testCase.stepTime;
                testCase.logoutSuccTimes++;
                testCase.stepState = 2;
            } else {
                testCase.stepState = 3;
            }
            sendWebReport();
            checkContinue();
            break;
        // This is reached from startLogOutTest on the last round when logoutEnabled is set. It
        // records the round result and ends the test directly through 3005, bypassing
        // checkContinue.
        case 3004: // logout skipped on the last round
            testCase.stepState = 0; // not run: no logout time or record
            if (testCase.portalSucc && testCase.loginSucc
                    && testCase.webSucc && testCase.logoutSucc) {
                testCase.roundSucc = true;
                testCase.succTimes++;
            }
            sendWebReport();
            handler.sendEmptyMessage(3005);
            break;
        default:
            Logger.warn(
                    "WebPortalCase",
                    "<File: WebPortalCase  Func: handleLogOutMessage()> unkown "
                            + "message msg.what " + msg.what
                            + "msg.arg1 " + msg.arg1);
        }
    }

    /**
     * Final step of a test, run when the internal handler gets 3005. It closes the report file
     * before anything else, then saves the brief record under the condition below. Last, it sets
     * state 0 and notifies the activity with message 261, arg1 3.
     */
    final void handleTestOverMessage() {
        Logger.debug(
                "WebPortalCase",
                "<File: WebPortalCase  Func: handleTestOverMessage()> test "
                        + "over. mHasTestTimes" + testCase.hasTestTimes);
        testCase.closeReportFd();
        // The record is saved only when continueFlag is 1, which checkContinue sets while rounds
        // remain, and reportWritten is also set.
        if ((testCase.continueFlag == 1)
                && testCase.reportWritten) {
            testCase.fillResultStats();
            // store this record into current record
            testCase.writeWebBriefRecord(testCase.currentRecord);
            // With no recordList, only the brief record is written and no list entry is added.
            if (testCase.recordList != null) {
                WebBriefRecord wbrecord = new WebBriefRecord(
                        testCase.currentRecord);
                // Index 0 keeps the newest record first.
                testCase.recordList.add(0, wbrecord);
            }
        }
        // Cleared after the save so a repeated test-over message cannot store the record twice.
        testCase.continueFlag = 0;
        // reset the status and notify ui
        testCase.state = 0;
        testCase.sendMessage(BhuMobileService.getInstance()
                .getActivity()
                .getHandler()
                .obtainMessage(261, 3, 0));
    }

    /**
     * Builds a 131076 message and posts it 2 s later. The 3004 branch needs hasTestTimes equal to
     * totalTestTimes and webCfg.saveLoginState true. Example: with 3 rounds and saveLoginState
     * set, rounds 1 and 2 get 3000 and round 3 gets 3004.
     */
    private void startLogOutTest() {
        Logger.debug("WebPortalCase",
                "<File: WebPortalCase  Func: startLogOutTest()> enter");
        delayedMessage = new Message();
        delayedMessage.what = 131076;
        // On the last configured round with logoutEnabled, the handler gets 3004 instead of
        // starting a logout attempt.
        if ((testCase.currentRecord.webCfg.totalTestTimes == testCase.hasTestTimes)
                && testCase.currentRecord.webCfg.saveLoginState) {
            delayedMessage.arg1 = 3004;
        } else {
            // handleLogOutMessage counts this as the first attempt and calls getLogOut.
            delayedMessage.arg1 = 3000;
        }
        handler.sendMessageDelayed(delayedMessage, 2000);
    }

    /**
     * Entry point for the first round; later rounds start from checkContinue's 131073/3000 message
     * instead.
     */
    final void startPortalTest() {
        getHttpPortal();
    }

    /**
     * Starts one portal round if any remain. It counts the round, resets the counters, sends a
     * running report, starts the timer and launches HttpPortalRunnable. It returns 0 whether or
     * not a round started.
     */
    private int getHttpPortal() {
        Logger.debug(
                "WebPortalCase",
                "<File: WebPortalCase  Func: getHttpPortal()> enter."
                        + " mHasTestTimes is " + testCase.hasTestTimes);
        // ">=" is needed here because this call increments hasTestTimes before the round starts.
        // The later phases test ">" against the already-incremented count. Example: with 5 rounds,
        // the fifth portal start moves 4 to 5, and login then sees 5 > 5 as false and proceeds.
        if (testCase.hasTestTimes >= testCase.currentRecord.webCfg.totalTestTimes) {
            Logger.debug(
                    "WebPortalCase",
                    "<File: WebPortalCase  Func: getHttpPortal()> failed."
                            + "hasTestTimes =" + testCase.hasTestTimes);
            testCase.continueFlag = 0;
            // Clamp so reports never show more rounds than configured.
            testCase.hasTestTimes = testCase.currentRecord.webCfg.totalTestTimes;
            stopTimer();
        } else {
            testCase.action = PortalAction.portal;
            // Counted as the round starts, so reports during the first round already show 1.
            testCase.hasTestTimes++;
            Logger.info(
                    "WebPortalCase",
                    "<File: WebPortalCase  Func: getHttpPortal()>"
                            + " mHasTestTimes is " + testCase.hasTestTimes);
            // reset variables
            testCase.resetCounters();
            testCase.stepState = 1; // running
            // send the web report
            sendWebReport();
            startPortalTimer();
            // HttpPortalRunnable runs on a new plain thread, so the request does not block the
            // handler thread that processes phase messages.
            new Thread(new HttpPortalRunnable(this)).start();
        }
        return 0;
    }

    /**
     * Starts the login step. The guard uses > because the round was counted at portal start, so
     * during the last round hasTestTimes equals the total and the step still runs. Returns 0 in
     * both branches.
     */
    private int getLoginPost() {
        Logger.debug(
                "WebPortalCase",
                "<File: WebPortalCase  Func:  getLoginPost()> enter."
                        + " mHasTestTimes is " + testCase.hasTestTimes
                        + "mWebLoginUrl" + testCase.loginUrl);
        if (testCase.hasTestTimes > testCase.currentRecord.webCfg.totalTestTimes) {
            testCase.continueFlag = 0;
            testCase.hasTestTimes = testCase.currentRecord.webCfg.totalTestTimes;
            stopTimer();
            Logger.warn(
                    "WebPortalCase",
                    "<File: WebPortalCase  Func:  getLoginPost()> hasTestTimes ="
                            + testCase.hasTestTimes);
        } else {
            testCase.action = PortalAction.login;
            testCase.stepState = 1;
            // send the web report
            sendWebReport();
            // Clears the per-step flags so results from the previous step cannot leak into this
            // one.
            testCase.requestOk = false;
            testCase.stepEnded = false;
            testCase.timedOut = false;
            testCase.portalMsg = null;
            startLoginTimer();
            new Thread(new LoginRunnable(this)).start();
        }
        return 0;
    }

    /**
     * Starts the home URL step with HomeUrlRunnable on a new thread. Besides the common step
     * flags, it clears the round result and the web fields. Unlike getLoginPost, it returns
     * nothing and leaves portalMsg alone.
     */
    private void getHomeUrl() {
        Logger.debug(
                "WebPortalCase",
                "<File: WebPortalCase  Func:  getHomeUrl()> enter."
                        + " mHasTestTimes is " + testCase.hasTestTimes);
        if (testCase.hasTestTimes > testCase.currentRecord.webCfg.totalTestTimes) {
            testCase.continueFlag = 0;
            testCase.hasTestTimes = testCase.currentRecord.webCfg.totalTestTimes;
            stopTimer();
            Logger.warn(
                    "WebPortalCase",
                    "<File: WebPortalCase  Func:  getHomeUrl()> hasTestTimes ="
                            + testCase.hasTestTimes);
        } else {
            testCase.action = PortalAction.webUrl;
            testCase.stepState = 1;
            // send the web report
            sendWebReport();
            testCase.requestOk = false;
            testCase.stepEnded = false;
            testCase.timedOut = false;
            // The home URL step resets the logout bookkeeping, including the attempt counter,
            // before the logout phase that follows it.
            testCase.roundSucc = false;
            testCase.webSucc = false;
            testCase.logoutTries = 0;
            testCase.webUrlData = null;
            testCase.webUsedTime = 0;
            startWebUrlTimer();
            new Thread(new HomeUrlRunnable(this)).start();
        }
    }

    /**
     * Runs one logout attempt. logoutSucc, requestOk, roundSucc, portalMsg and logoutData are
     * cleared on every attempt, so a retry never reads the previous attempt's reply.
     */
    private void getLogOut() {
        Logger.debug("WebPortalCase",
                "<File: WebPortalCase  Func:  getLogOut()> mHasTestTimes:"
                        + testCase.hasTestTimes
                        + "mLogoutContimes:" + testCase.logoutTries
                        + "logout url: " + testCase.logoutUrl);
        if (testCase.hasTestTimes > testCase.currentRecord.webCfg.totalTestTimes) {
            testCase.continueFlag = 0;
            testCase.hasTestTimes = testCase.currentRecord.webCfg.totalTestTimes;
            stopTimer();
            Logger.warn(
                    "WebPortalCase",
                    "<File: WebPortalCase  Func:  getLogOut()> hasTestTimes ="
                            + testCase.hasTestTimes);
        } else {
            testCase.logoutSucc = false;
            testCase.requestOk = false;
            testCase.roundSucc = false;
            testCase.portalMsg = null;
            testCase.logoutData = null;
            // The timer and the "running" report start only on the first attempt. Retries reuse
            // the same timer, so the measured time covers every attempt.
            if (1 == testCase.logoutTries) {
                startLogOutTimer();
                testCase.timedOut = false;
                testCase.stepEnded = false;
                testCase.logoutUsedTime = 0;
                testCase.action = PortalAction.logout;
                testCase.stepState = 1;
                // send the web report
                sendWebReport();
            }
            // Every attempt, first or retry, gets its own new thread.
            new Thread(new WebLogoutTask(this)).start();
        }
    }

    /**
     * Ends the portal step as failed. stopTimer sends the elapsed time if none was sent yet, then
     * 131073 with arg1 3001 goes to the handler at once. The four notify methods share this
     * runner's monitor, so they never run at the same time.
     */
    final synchronized void notifyPortalFailed() {
        // Set before stopping the timer so a late page (3002) for this step is ignored.
        testCase.stepEnded = true;
        stopTimer();
        delayedMessage = new Message();
        delayedMessage.what = 131073;
        delayedMessage.arg1 = 3001;// notify error
        handler.sendMessage(delayedMessage);
    }

    /**
     * The four start*Timer methods differ only in the phase written to action after startTimer
     * returns.
     */
    private void startPortalTimer() {
        startTimer();
        testCase.action = PortalAction.portal;
    }

    private void startLoginTimer() {
        startTimer();
        testCase.action = PortalAction.login;
    }

    private void startWebUrlTimer() {
        startTimer();
        testCase.action = PortalAction.webUrl;

    }

    private void startLogOutTimer() {
        startTimer();
        testCase.action = PortalAction.logout;
    }

    /**
     * Resets the step's time bookkeeping and starts a fresh daemon Timer that runs a new
     * SessionTimeoutTask at once and then every 200 ms.
     */
    private void startTimer() {
        Logger.info(
                "WebPortalCase",
                "<File: WebPortalCase  Func:  startTimer()> enter mCurrentState "
                        + " is" + testCase.action);
        testCase.timeMsgCount = 0;
        testCase.timedOut = false;
        testCase.usedTime = 0;
        if (timer != null) {
            if (timerTask != null) {
                timerTask.cancel();
            }
        }

        // The start time is taken before scheduling so the first tick at delay 0 already sees it.
        testCase.startTime = System.currentTimeMillis();
        // A daemon timer does not keep the process alive. The task runs immediately and then every
        // 200 ms.
        timer = new Timer(true);// timeout timer
        timerTask = new SessionTimeoutTask(this);
        // Each start replaces the task field, so stopTimer cancels only the latest task.
        timer.schedule(timerTask, 0, 200);
    }

    /**
     * Called on every path that ends a step. Cancelling a Timer or TimerTask that is already
     * cancelled has no effect, so repeated calls only repeat the time check below.
     */
    final void stopTimer() {
        Logger.info(
                "WebPortalCase",
                "<File: WebPortalCase  Func:  stopTimer()> enter mCurrentState "
                        + " is" + testCase.action);
        if (timer != null) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            timer.cancel();
        }
        // startTimer resets timeMsgCount to 0, and sendUpdateTimeMsg increments it. So elapsed
        // time is measured and sent at most once per timer start. A second stopTimer in the same
        // step keeps the first measurement.
        if (testCase.timeMsgCount == 0) {

            // The elapsed milliseconds are cast to int, which holds up to about 24.8 days.
            testCase.usedTime = (int) (System.currentTimeMillis() - testCase.startTime);
            // Example: a step started at 10000 ms and stopped at 10850 ms stores usedTime 850 and
            // sends it in message 4096.
            sendUpdateTimeMsg();
            Logger.warn("WebPortalCase",
                    "<File: WebPortalCase  Func:  stopTimer()> enter mCurrentState "
                            + " is" + testCase.action
                            + "avoid no get used time"
                            + testCase.usedTime);
        }
    }

    /**
     * Alias for stopTimer with no behaviour of its own.
     */
    final void stopTimerNow() {
        stopTimer();
    }

    /**
     * Reports the time used by the current step to the activity.
     */
    final void sendUpdateTimeMsg() {
        // Marks the time as already sent for this timer start. See stopTimer.
        testCase.timeMsgCount++;
        Message m = new Message();
        // The activity reads the time as an int in milliseconds under the key "mUsedTime".
        m.what = 4096;
        Bundle b = new Bundle();
        b.putInt("mUsedTime", testCase.usedTime);// send flash update
                                                         // message
        m.setData(b);
        // The receiver gets the phase as obj, so the time can be matched to its step.
        m.obj = testCase.action;
        Logger.debug(
                "WebPortalCase",
                "<File: WebPortalCase  Func: sendUpdateTimeMsg()> mUsedTime is "
                        + testCase.usedTime + "mCurrentState is"
                        + testCase.action + "mHasTestTimes is" + testCase.hasTestTimes);
        BhuMobileService.getInstance().getActivity().getHandler()
                .sendMessage(m);
    }

    /**
     * Home-URL counterpart of notifyPortalFailed: it sets stepEnded, stops the timer, then posts
     * 131075 with arg1 3001, which leads on to the logout phase rather than checkContinue.
     */
    final synchronized void notifyWebUrlFailed() {
        testCase.stepEnded = true;
        stopTimer();

        delayedMessage = new Message();
        delayedMessage.what = 131075;
        delayedMessage.arg1 = 3001;
        handler.sendMessage(delayedMessage);
    }

    /**
     * Login counterpart of notifyPortalFailed. The 131074/3001 message makes handleLoginMessage
     * report the failure and call checkContinue.
     */
    final synchronized void notifyLoginFailed() {
        testCase.stepEnded = true;
        stopTimer();

        delayedMessage = new Message();
        delayedMessage.what = 131074;
        delayedMessage.arg1 = 3001;// notify error message
        handler.sendMessage(delayedMessage);
    }

    /**
     * Makes the logout phase give up without another attempt by posting 131076/3000 at once with
     * logoutTries at the limit.
     */
    final synchronized void notifyLogOutFailed() {
        // The timer is not stopped here. The give-up branch in handleLogOutMessage stops it.
        testCase.stepEnded = true;
        testCase.logoutTries = 3;

        delayedMessage = new Message();
        delayedMessage.what = 131076;
        delayedMessage.arg1 = 3000;
        handler.sendMessage(delayedMessage);
    }

    /**
     * Called after the step that ends a round. It first sends 4102 to the activity and updates the
     * report, then chooses between another round and the end. Example: with totalTestTimes 3,
     * after round 2 the test 3 > 2 holds and round 3 starts in 5 s; after round 3, 3 > 3 fails and
     * the test ends.
     */
    private void checkContinue() {
        Logger.debug(
                "WebPortalCase",
                "<File: WebPortalCase  Func: checkContinue()> hasTestTimes ="
                        + testCase.hasTestTimes + "totalTestTimes"
                        + testCase.currentRecord.webCfg.totalTestTimes);

        BhuMobileService.getInstance().getActivity().getHandler()
                .sendEmptyMessage(4102);

        testCase.updateReport();

        // While rounds remain, the next round starts with a portal fetch after 5 s, and
        // continueFlag marks the run as continuing. Otherwise the report is closed and 3005 ends
        // the test.
        if (testCase.currentRecord.webCfg.totalTestTimes > testCase.hasTestTimes) {
            testCase.continueFlag = 1;
            delayedMessage = new Message();
            delayedMessage.what = 131073;
            delayedMessage.arg1 = 3000;
            handler.sendMessageDelayed(delayedMessage, 5000);
        } else {
            testCase.writeWebReportEnd();// test is over.
            handler.sendEmptyMessage(3005);
        }
    }

    /**
     * Builds the report of the current step and updates the time and
     * success statistics.
     */
    private WebReport getWebReport() {
        Logger.debug("WebPortalCase",
                "<File: WebPortalCase  Func: getWebReport() >mCurrentState is"
                        + testCase.action + "mTestState is"
                        + testCase.stepState);
        // Each call creates a new report and stores it in testCase.report, replacing the previous
        // one.
        testCase.report = new WebReport();
        // The report's wifiState field carries the current phase.
        testCase.report.wifiState = testCase.action;
        // hasTestTimes is reported clamped to the configured total.
        if (testCase.hasTestTimes > testCase.currentRecord.webCfg.totalTestTimes) {
            // Example: with 5 rounds configured and hasTestTimes 6, the report shows 5.
            testCase.report.hasTestTimes = testCase.currentRecord.webCfg.totalTestTimes;
        } else {
            testCase.report.hasTestTimes = testCase.hasTestTimes;
        }
        // reserved carries stepState: 0 not run, 1 running, 2 succeeded, 3 failed.
        testCase.report.reserved = testCase.stepState;
        testCase.report.succTimes = testCase.succTimes;

        // action is an enum, so a null value would throw NullPointerException at this switch.
        switch (testCase.action) {
        case portal:
            testCase.report.portalUsedTime = testCase.portalUsedTime;
            testCase.report.isPortalSucc = testCase.portalSucc;
            testCase.report.portalSuccTimes = testCase.portalSuccTimes;
            // Max, min and average are updated, and the report is kept, only for a succeeded step
            // (stepState 2).
            if (testCase.stepState == 2) {
                if (testCase.currentRecord.webResult.portalTimeMax < testCase.portalUsedTime) {
                    testCase.currentRecord.webResult.portalTimeMax = testCase.portalUsedTime;
                }
                // A minimum of 0 is treated as "no value yet", so the first successful time always
                // replaces it. A real 0 ms time is overwritten by the next one.
                if ((testCase.currentRecord.webResult.portalTimeMin > testCase.portalUsedTime)
                        || (testCase.currentRecord.webResult.portalTimeMin == 0)) {
                    testCase.currentRecord.webResult.portalTimeMin = testCase.portalUsedTime;
                }
                testCase.portalTimeSum += testCase.portalUsedTime;
                // On a success, handlePortalMessage has already incremented portalSuccTimes, so it
                // is at least 1 here and that path never takes the else branch.
                if (testCase.portalSuccTimes >= 1) {
                    // The average uses integer division over the running sum. Example: 1500 ms
                    // over 2 successes gives 750.
                    testCase.currentRecord.webResult.portalTimeAve = (testCase.portalTimeSum / testCase.portalSuccTimes);
                } else {
                    testCase.currentRecord.webResult.portalTimeAve = testCase.portalUsedTime;
                }
                Logger.debug("WebPortalCase",
                        "<File: WebPortalCase  Func: getWebReport() >mPortalSuccTimes is"
                                + testCase.portalSuccTimes
                                + "portalTimeMax"
                                + testCase.currentRecord.webResult.portalTimeMax
                                + "portalTimeMin "
                                + testCase.currentRecord.webResult.portalTimeMin
                                + "portalTimeAve "
                                + testCase.currentRecord.webResult.portalTimeAve);
                testCase.portalRecords.add(testCase.report);
            }
            break;
        case login:
            testCase.report.loginUsedTime = testCase.loginUsedTime;
            testCase.report.isLoginSucc = testCase.loginSucc;
            testCase.report.loginSuccTimes = testCase.loginSuccTimes;
            if (testCase.stepState == 2) {
                if (testCase.currentRecord.webResult.loginTimeMax < testCase.loginUsedTime) {
                    testCase.currentRecord.webResult.loginTimeMax = testCase.loginUsedTime;
                }
                if ((testCase.currentRecord.webResult.loginTimeMin > testCase.loginUsedTime)
                        || (testCase.currentRecord.webResult.loginTimeMin == 0)) {
                    testCase.currentRecord.webResult.loginTimeMin = testCase.loginUsedTime;
                }
                testCase.loginTimeSum += testCase.loginUsedTime;
                if (testCase.loginSuccTimes >= 1) {
                    testCase.currentRecord.webResult.loginTimeAve = (testCase.loginTimeSum / testCase.loginSuccTimes);
                } else {
                    testCase.currentRecord.webResult.loginTimeAve = testCase.loginUsedTime;
                }
                Logger.debug("WebPortalCase",
                        "<File: WebPortalCase  Func: getWebReport() >mLoginSuccTimes is"
                                + testCase.loginSuccTimes
                                + "loginTimeMax"
                                + testCase.currentRecord.webResult.loginTimeMax
                                + "loginTimeMin "
                                + testCase.currentRecord.webResult.loginTimeMin
                                + "loginTimeAve "
                                + testCase.currentRecord.webResult.loginTimeAve);
                testCase.loginRecords.add(testCase.report);
            }
            break;
        case webUrl:
            testCase.report.webUsedTime = testCase.webUsedTime;
            testCase.report.isWebSucc = testCase.webSucc;
            testCase.report.webSuccTimes = testCase.webSuccTimes;
            if (testCase.stepState == 2) {
                if (testCase.currentRecord.webResult.webUrlTimeMax < testCase.webUsedTime) {
                    testCase.currentRecord.webResult.webUrlTimeMax = testCase.webUsedTime;
                }
                if ((testCase.currentRecord.webResult.webUrlTimeMin > testCase.webUsedTime)
                        || (testCase.currentRecord.webResult.webUrlTimeMin == 0)) {
                    testCase.currentRecord.webResult.webUrlTimeMin = testCase.webUsedTime;
                }
                // Here the sum is added inside the check, unlike in the other phases. Since
                // webSuccTimes is already at least 1 on a success, the average comes out the same.
                if (testCase.webSuccTimes >= 1) {
                    testCase.webTimeSum += testCase.webUsedTime;
                    testCase.currentRecord.webResult.webUrlTimeAve = (testCase.webTimeSum / testCase.webSuccTimes);
                } else {
                    testCase.currentRecord.webResult.webUrlTimeAve = testCase.webUsedTime;
                }
                Logger.debug("WebPortalCase",
                        "<File: WebPortalCase  Func: getWebReport() >mWebSuccTimes is"
                                + testCase.webSuccTimes
                                + "webUrlTimeMax"
                                + testCase.currentRecord.webResult.webUrlTimeMax
                                + "webUrlTimeMin "
                                + testCase.currentRecord.webResult.webUrlTimeMin
                                + "webUrlTimeAve "
                                + testCase.currentRecord.webResult.webUrlTimeAve);
                testCase.webRecords.add(testCase.report);
            }
            break;
        case logout:
            testCase.report.logoutUsedTime = testCase.logoutUsedTime;
            testCase.report.isLogoutSucc = testCase.logoutSucc;
            testCase.report.logoutSuccTimes = testCase.logoutSuccTimes;
            // A 3004 report has stepState 0, so it adds nothing to these statistics or to
            // logoutRecords.
            if (testCase.stepState == 2) {
                if (testCase.currentRecord.webResult.logoutTimeMax < testCase.logoutUsedTime) {
                    testCase.currentRecord.webResult.logoutTimeMax = testCase.logoutUsedTime;
                }
                if ((testCase.currentRecord.webResult.logoutTimeMin > testCase.logoutUsedTime)
                        || (testCase.currentRecord.webResult.logoutTimeMin == 0)) {
                    testCase.currentRecord.webResult.logoutTimeMin = testCase.logoutUsedTime;
                }
                testCase.logoutTimeSum += testCase.logoutUsedTime;
                if (testCase.logoutSuccTimes >= 1) {
                    testCase.currentRecord.webResult.logoutTimeAve = (testCase.logoutTimeSum / testCase.logoutSuccTimes);
                } else {
                    testCase.currentRecord.webResult.logoutTimeAve = testCase.logoutUsedTime;
                }
                Logger.debug("WebPortalCase",
                        "<File: WebPortalCase  Func: getWebReport() > >mLogoutSuccTimes is"
                                + testCase.logoutSuccTimes
                                + "logoutTimeMax"
                                + testCase.currentRecord.webResult.logoutTimeMax
                                + "logoutTimeMin "
                                + testCase.currentRecord.webResult.logoutTimeMin
                                + "logoutTimeAve "
                                + testCase.currentRecord.webResult.logoutTimeAve);
                testCase.logoutRecords.add(testCase.report);
            }
            break;
        default:
            Logger.warn(
                    "WebPortalCase",
                    "<File: WebPortalCase  Func: getWebReport() >"
                            + " unkown mCurrentState "
                            + testCase.action);
            break;
        }
        return testCase.report;
    }

    /**
     * Posts message 261 with arg1 2 and the new WebReport as obj to the activity's handler; the
     * test-over notice uses 261 with arg1 3.
     */
    private void sendWebReport() {
        outMessage = new Message();
        outMessage.what = 261;
        outMessage.arg1 = 2;
        // getWebReport also updates the statistics, so each call to this method counts once
        // toward them.
        outMessage.obj = this.getWebReport();
        BhuMobileService
                .getInstance()
                .getActivity()
                .getHandler()
                .sendMessage(outMessage);
    }

    /**
     * Builds an HTTP/1.1 client with a UTF-8 content charset. It registers plain http on port 80
     * and https on port 443 through the default SSL socket factory, and pools connections in a
     * thread-safe manager.
     */
    public HttpClient createHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));
            // The thread-safe connection manager lets one client be used from several threads.
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(
                    params, schemeRegistry);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any failure while building the configured client falls back to a client with default
            // settings.
            return new DefaultHttpClient();
        }
    }
}; // end webportalcase
