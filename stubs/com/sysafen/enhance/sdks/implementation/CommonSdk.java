// Stand-in for the host ad framework's base of every ad-network adapter: logging, the SDK's
// identity and the app's <meta-data>, read through PackageManager.GET_META_DATA.
package com.sysafen.enhance.sdks.implementation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;

public abstract class CommonSdk
{
	public void logDebug(String msg) { Log.d(getSdkName(), msg); }

	public void logError(String msg, Throwable throwable) { android.util.Log.e(getSdkName(), msg, throwable); }

	public boolean isConfigured() { return false; }

	public abstract String getSdkName();

	public abstract String getSdkVersion();

	public abstract String getSdkId();

	public static String getStringMetadata(String key)
	{
		Bundle metadata = getMetadata();
		return null == metadata ? null : metadata.getString(key);
	}

	public static boolean getBooleanMetadata(String key)
	{
		Bundle metadata = getMetadata();
		return null != metadata && metadata.getBoolean(key);
	}

	private static Bundle getMetadata()
	{
		Context context = Enhance.getApplicationContext();
		if (null == context) return null;
		try
		{
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			return null;
		}
	}
}
