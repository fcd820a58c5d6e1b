// Stand-in for the analytics SDK (session start/end on resume/pause, crash reporting switch), which is not
// served by any registry: the app only reports to it, so these calls do nothing.
package analytics;

import android.content.Context;

public class Analytics
{
	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}

	public static void setCrashReportingEnabled(boolean enabled)
	{
	}
}
