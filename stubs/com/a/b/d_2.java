// Stand-in for the analytics SDK (session start/end on resume/pause, crash reporting switch), which is not
// served by any registry: the app only reports to it, so these calls do nothing.
package com.a.b;

import android.content.Context;

public class d_2
{
	public static void a(Context context)
	{
	}

	public static void b(Context context)
	{
	}

	public static void a(boolean enabled)
	{
	}
}
