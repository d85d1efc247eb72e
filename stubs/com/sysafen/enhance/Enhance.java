// Stand-in for the host ad framework's entry point (com.sysafen.enhance, not in this repository):
// holds the game's activity that the host hands in, and reads the app's <meta-data>.
package com.sysafen.enhance;

import android.app.Activity;
import android.content.Context;

import com.sysafen.enhance.sdks.implementation.CommonSdk;

public class Enhance
{
	private static Activity m_foregroundActivity = null;

	/** The host's call: the game's activity is now in the foreground. */
	public static void setForegroundActivity(Activity activity) { m_foregroundActivity = activity; }

	public static Activity getForegroundActivity() { return m_foregroundActivity; }

	public static Context getApplicationContext()
	{
		return null == m_foregroundActivity ? null : m_foregroundActivity.getApplicationContext();
	}

	public static String getStringMetadata(String key) { return CommonSdk.getStringMetadata(key); }
}
