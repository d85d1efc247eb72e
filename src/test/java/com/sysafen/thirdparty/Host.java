/*
 * Static helpers that every adapter test shares. launch must come first: the activity it brings to
 * the foreground is what Enhance.getApplicationContext, and so every meta-data read and
 * connectivity(), depend on. told and count read ShadowLog, which launch clears, so list positions
 * count from the latest launch. waitUntil sleeps as well as idling the looper because the
 * adapter's delays run in wall-clock time, as the tests' elapsed-time checks show.
 */
package com.sysafen.thirdparty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.thirdparty.common.CommonOgury;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Plays the host app in the tests: a new launch with its meta-data, the network, and time passing. */
final class Host
{
	static final String API_KEY = "enhance.ogury.api_key";
	static final String AD_UNIT_ID = "fgl.ogury.interstitial.ad_unit_id";
	static final String INTERSTITIAL_ENABLED = "fgl.ogury.interstitial.enabled";
	static final String REWARDED_ENABLED = "fgl.ogury.rewarded.enabled";
	static final String PREROLL_EULA = "fgl.ogury.preroll_eula";

	/**
	 * The NetworkInfo that was active at the latest launch, kept so that setNetwork(true) can
	 * restore it after setNetwork(false) has cleared it.
	 */
	private static NetworkInfo s_network;

	/** A new launch of the game: CommonOgury's instance and the logs of an earlier launch are dropped. */
	static Activity launch(Bundle metadata) throws Exception
	{
		ShadowLog.clear();
		// getDeclaredField throws NoSuchFieldException if the m_instance field of CommonOgury is
		// renamed.
		Field instance = CommonOgury.class.getDeclaredField("m_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = metadata;
		// Without this, Enhance.getApplicationContext is null and connectivity() below would throw
		// a NullPointerException.
		Enhance.setForegroundActivity(activity);
		s_network = connectivity().getActiveNetworkInfo();
		return activity;
	}

	/** An api key, interstitials enabled and an ad unit id. */
	static Bundle interstitialMetadata()
	{
		Bundle metadata = new Bundle();
		metadata.putString(API_KEY, "key");
		metadata.putBoolean(INTERSTITIAL_ENABLED, true);
		metadata.putString(AD_UNIT_ID, "unit");
		return metadata;
	}

	static void setNetwork(boolean connected)
	{
		shadowOf(connectivity()).setActiveNetworkInfo(connected ? s_network : null);
	}

	/** What the adapter told the framework, in order. */
	static List<String> told()
	{
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(InterstitialAdSdk.TAG))
			events.add(item.msg.replace("Ogury on", ""));
		return events;
	}

	static boolean logged(String prefix)
	{
		return count(prefix) > 0;
	}

	/** How many of the adapter's log lines start with prefix. */
	static long count(String prefix)
	{
		// Prefix match under the adapter's tag only, so logged("not configured") does not match a
		// line that starts with "interstitials not configured".
		return ShadowLog.getLogsForTag(CommonOgury.SDK_NAME).stream().filter(item -> item.msg.startsWith(prefix)).count();
	}

	/** Lets real time pass, running what Timers post to the main thread, until the condition holds. */
	static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			Thread.sleep(20);
			// A zero-length idle runs only the tasks already due and does not move the looper
			// clock.
			idle(0);
		}
		// Checked again after the loop so that a condition met in the last round still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Runs the main thread's tasks due within ms of looper time. */
	static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static ConnectivityManager connectivity()
	{
		return (ConnectivityManager) Enhance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
