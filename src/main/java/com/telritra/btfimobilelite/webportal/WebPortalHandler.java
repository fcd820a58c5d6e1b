package com.telritra.btfimobilelite.webportal;

import android.os.Handler;
import android.os.Message;

import com.telritra.btfimobilelite.util.Logger;

/**
 * Dispatches portal-test messages to the WebPortalCase2 handlers.
 */
class WebPortalHandler extends Handler
{

	final WebPortalCase2 webPortalCase;

	WebPortalHandler(WebPortalCase2 case2)
	{
		this.webPortalCase = case2;
	}

	@Override
	public void handleMessage(Message message)
	{

		Logger.debug("WebPortalCase",
				"<File: WebPortalCase  Func: handleMessage()> msg.what ="
						+ message.what + "msg.arg1 = " + message.arg1);

		// 1: test still running
		if (webPortalCase.testCase.state != 1)
		{
			Logger.warn("WebPortalCase",
					"<File: WebPortalCase  Func: handleMessage()> webportal test is over,not need to handle message");
			return;
		}
		switch (message.what)
		{
		case 131073:
			webPortalCase.handlePortalMessage2(message);
			break;

		case 131074:
			webPortalCase.handleLoginMessage2(message);
			break;

		case 131075:
			webPortalCase.handleWebUrlMessage2(message);
			break;

		case 131076:
			webPortalCase.handleLogOutMessage2(message);
			break;

		case 3005:
			webPortalCase.handleTestOverMessage2();
			break;

		// Accepted and ignored so it isn't logged as unknown.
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
