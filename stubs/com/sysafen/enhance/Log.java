// Stand-in for the host ad framework's logger: writes to android.util.Log.
package com.sysafen.enhance;

public class Log
{
	public static void d(String tag, String msg) { android.util.Log.d(tag, msg); }
}
