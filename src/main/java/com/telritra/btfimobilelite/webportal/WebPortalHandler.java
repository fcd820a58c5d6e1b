/*
 * Routes messages only while the test's state is 1. Codes 131073 to 131076 go to the portal,
 * login, web URL and logout handlers, and 3005 ends the test. 131077 is accepted with no action,
 * and other codes are logged.
 */
package com.telritra.btfimobilelite.webportal;

import android.os.Handler;
import android.os.Message;

import com.telritra.btfimobilelite.util.Logger;

/**
 * Dispatches portal-test messages to the WebPortalRunner handlers.
 */
class WebPortalHandler extends Handler
{

	final WebPortalRunner runner;

	WebPortalHandler(WebPortalRunner runner)
	{
		this.runner = runner;
	}

	@Override
	public void handleMessage(Message message)
	{

		Logger.debug("WebPortalCase",
				"<File: WebPortalCase  Func: handleMessage()> msg.what ="
						+ message.what + "msg.arg1 = " + message.arg1);

		// 1: test still running
		if (runner.testCase.state != 1)
		{
			Logger.warn("WebPortalCase",
					"<File: WebPortalCase  Func: handleMessage()> webportal test is over,not need to handle message");
			// Once state leaves 1, every message is dropped, including the 3005 test-over message.
			return;
		}
		switch (message.what)
		{
		case 131073:
			runner.handlePortalMessage(message);
			break;

		case 131074:
			runner.handleLoginMessage(message);
			break;

		case 131075:
			runner.handleWebUrlMessage(message);
			break;

		case 131076:
			runner.handleLogOutMessage(message);
			break;

		case 3005:
			runner.handleTestOverMessage();
			break;

		// Listed only to keep this code out of the unknown-message warning.
		case 131077:

			break;

		default:
			Logger.warn("WebPortalCase",
					"<File: WebPortalCase  Func: handleMessage()> unkown message msg.what "
							+ message.what + "msg.arg1 " + message.arg1);
			break;

		}
	}
}
