/*
 * Prints one session instead of asserting. It builds the launch by hand, as Host.launch does but
 * without resetting the singleton or the logs, then creates both adapters and tries two shows.
 * Going by InterstitialOguryTest's timings, the first ad loads 2 s after start, so the show at 3 s
 * succeeds. The next ad becomes ready when the 11 s window after that show ends, which falls
 * inside the 12 s run.
 */
package com.sysafen.thirdparty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.sysafen.enhance.Enhance;
import com.sysafen.thirdparty.common.CommonOgury;
import com.sysafen.thirdparty.interstitial.InterstitialOgury;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the host ad framework for one game session and prints what the adapter logs
 * (D/Ogury) and what it tells the framework (D/Enhance). Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
	@Test
	public void playOneSession() throws Exception
	{
		// Without this, log lines stay only in ShadowLog and nothing is printed.
		ShadowLog.stream = System.out;

		// The game's activity comes to the front; the host hands it to Enhance.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Enhance.setForegroundActivity(game);

		// The app's meta-data, as its manifest would give it.
		Bundle metadata = new Bundle();
		metadata.putString("enhance.ogury.api_key", "example-api-key");
		metadata.putBoolean("fgl.ogury.interstitial.enabled", true);
		metadata.putString("fgl.ogury.interstitial.ad_unit_id", "example-interstitial");
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = metadata;

		// The framework creates the adapters: the common part first.
		new CommonOgury();
		InterstitialOgury interstitial = new InterstitialOgury();

		run(3);
		System.out.println("showInterstitialAd(\"level_end\") -> " + interstitial.showInterstitialAd("level_end"));
		run(12);
		System.out.println("showInterstitialAd() -> " + interstitial.showInterstitialAd());
	}

	/** Lets the game run for some seconds, its main thread taking what the adapter posts to it. */
	private static void run(int seconds) throws InterruptedException
	{
		for (int i = 0; i < seconds * 10; i++)
		{
			Thread.sleep(100);
			// Runs only the tasks already due, so the adapter's delays pass in real time through
			// the sleeps.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
