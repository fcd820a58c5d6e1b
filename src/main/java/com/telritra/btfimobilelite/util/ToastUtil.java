/*
 * Shows messages through one shared Toast that uses a custom layout. The first call of either
 * overload inflates the view with that caller's Context and keeps it together with its message
 * TextView. Later calls only change the duration and the text before showing, so a new message
 * replaces the one on screen.
 */
package com.telritra.btfimobilelite.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;

public class ToastUtil 
{
	private static Toast toast = null;
	private static TextView messageView;
	private static boolean toastShowing = false;
	
	public static void showToast(Context context, int msgId, int duration)
	{					
		if (toast == null) {
			toast  = new Toast(context);
			View view  = LayoutInflater.from(context).inflate(R.layout.toast_notification, null);
			
			messageView = (TextView) view.findViewById(R.id.toast_message);
			toast.setView(view);
		}
		
		toast.setDuration(duration);
		
		// Resolves the resource ID through the Context passed to this call, not the one the view
		// was built with.
		messageView.setText(context.getString(msgId));
		
		toast.show();
	}
	
	public static void showToast(Context context, String msg, int duration)
	{				
		if (toast == null) {
			toast  = new Toast(context);
			View view  = LayoutInflater.from(context).inflate(R.layout.toast_notification, null);
			
			messageView = (TextView) view.findViewById(R.id.toast_message);
			toast.setView(view);
		}

		toast.setDuration(duration);
		messageView.setText(msg);
		
		toast.show();
	}
}
