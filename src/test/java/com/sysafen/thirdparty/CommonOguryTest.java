/*
 * Checks when the common adapter counts as configured and when it starts the ad SDK. Each case
 * begins with Host.launch, which drops the CommonOgury singleton and the earlier logs and installs
 * fresh meta-data, so the next new CommonOgury reads only that bundle. The EULA case relies on
 * PresageEula keeping its answer in SharedPreferences across both launches of the one test.
 */
package com.sysafen.thirdparty;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.sysafen.enhance.Enhance;
import com.sysafen.thirdparty.common.CommonOgury;
import com.sysafen.thirdparty.interstitial.InterstitialOgury;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonOguryTest
{
	@Test
	public void startsTheSdkWithAKeyAndAnAdType() throws Exception
	{
		Host.launch(Host.interstitialMetadata());
		CommonOgury common = new CommonOgury();
		assertTrue(common.isConfigured());
		assertTrue(common.isInitialized());
		assertSame(common, CommonOgury.getInstance());

		Bundle rewardedOnly = new Bundle();
		rewardedOnly.putString(Host.API_KEY, "key");
		rewardedOnly.putBoolean(Host.REWARDED_ENABLED, true);
		Host.launch(rewardedOnly);
		// An api key with only rewarded enabled still counts as configured: any one enabled ad
		// type is enough.
		assertTrue(new CommonOgury().isConfigured());
	}

	@Test
	public void staysUnconfiguredWithoutAKeyOrAnAdType() throws Exception
	{
		Bundle noKey = Host.interstitialMetadata();
		noKey.remove(Host.API_KEY);
		Bundle noAdType = Host.interstitialMetadata();
		noAdType.remove(Host.INTERSTITIAL_ENABLED);
		for (Bundle metadata : new Bundle[] { noKey, noAdType })
		{
			Host.launch(metadata);
			CommonOgury common = new CommonOgury();
			assertFalse(common.isConfigured());
			assertFalse(common.isInitialized());
			assertTrue(Host.logged("not configured"));
		}
	}

	@Test
	public void eulaPrerollInitializes11sAfterItClosesThenAtOnceWhenNoneIsFound() throws Exception
	{
		Bundle metadata = Host.interstitialMetadata();
		metadata.putBoolean(Host.PREROLL_EULA, true);
		Host.launch(metadata);
		long start = System.currentTimeMillis();
		CommonOgury common = new CommonOgury();
		assertTrue(common.isConfigured());
		assertFalse(common.isInitialized());
		// Created so that an ad load follows the delayed start, which the InterstitialReady wait
		// below checks.
		new InterstitialOgury();
		// The game leaves the foreground before the 11 s end: the SDK is initialized all the same.
		Enhance.setForegroundActivity(null);
		Host.waitUntil(common::isInitialized, 14000);
		assertTrue(System.currentTimeMillis() - start >= 11000);
		Host.waitUntil(() -> Host.told().contains("InterstitialReady"), 5000);

		// The preference set by the first EULA run survives this relaunch, so initialization is
		// already done when the constructor returns.
		Host.launch(metadata);
		common = new CommonOgury();
		assertTrue(Host.logged("onEulaNotFound"));
		assertTrue(common.isInitialized());
	}
}
