/*
 * Drives InterstitialOgury through loading, showing, reloading, retrying and pausing, and reads
 * the framework events by their position in Host.told(). Positions count from the latest launch,
 * so each index depends on every event before it: 0–1 hold the first load, 2–4 a show, and the
 * reload comes after. Whether a load succeeds follows the network set through Host.setNetwork,
 * because PresageInterstitial.load reports loaded only with a connected active network. Short
 * delays are waited out in real time, while the 31 s retries are jumped over with Host.idle.
 */
package com.sysafen.thirdparty;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.sysafen.enhance.Enhance;
import com.sysafen.thirdparty.common.CommonOgury;
import com.sysafen.thirdparty.interstitial.InterstitialOgury;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialOguryTest
{
	private static final List<String> LOADED = asList("InterstitialLoading", "InterstitialReady");
	private static final List<String> FAILED_LOAD = asList("InterstitialLoading", "InterstitialUnavailable");
	/**
	 * The three events that one successful show gives, in this order.
	 */
	private static final List<String> SHOWN = asList("InterstitialShowing", "InterstitialUnavailable", "InterstitialCompleted");

	private Activity activity;

	private InterstitialOgury start(boolean network) throws Exception
	{
		activity = Host.launch(Host.interstitialMetadata());
		// Set before the adapters exist, so their first load already sees it.
		Host.setNetwork(network);
		new CommonOgury();
		return new InterstitialOgury();
	}

	private static List<String> toldSince(int index)
	{
		List<String> told = Host.told();
		// Math.min keeps subList from throwing while fewer than index events exist; the tail is
		// then empty.
		return told.subList(Math.min(index, told.size()), told.size());
	}

	private static void waitToBeTold(int index, List<String> events, long timeoutMs) throws InterruptedException
	{
		Host.waitUntil(() -> toldSince(index).equals(events), timeoutMs);
	}

	/** Lets every show-delay window that a test started end, so that none runs into the next test. */
	@After
	public void endShowDelayWindows() throws InterruptedException
	{
		// Each window logs a start line and a completion line; equal counts mean that no window
		// can still log into the next test.
		Host.waitUntil(() -> Host.count("Start show delay detection") == Host.count("On detection complete"), 14000);
	}

	@Test
	public void loadsTheFirstAd2sAfterTheSdkIsInitialized() throws Exception
	{
		Host.launch(Host.interstitialMetadata());
		new CommonOgury();
		long start = System.currentTimeMillis();
		new InterstitialOgury();
		// Nothing is told during construction; the load starts only after the 2 s delay.
		assertEquals(Collections.emptyList(), Host.told());
		waitToBeTold(0, LOADED, 5000);
		assertTrue(System.currentTimeMillis() - start >= 2000);
	}

	@Test
	public void loadsAndReportsReadyWithNoActivityInTheForeground() throws Exception
	{
		start(true);
		Enhance.setForegroundActivity(null);
		waitToBeTold(0, LOADED, 5000);
	}

	@Test
	public void notConfiguredWithoutAdUnitOrEnabledOrConfiguredSdk() throws Exception
	{
		Bundle noAdUnit = Host.interstitialMetadata();
		noAdUnit.remove(Host.AD_UNIT_ID);
		Bundle disabled = Host.interstitialMetadata();
		disabled.putBoolean(Host.INTERSTITIAL_ENABLED, false);
		// Rewarded stays on so that CommonOgury itself is configured and only the interstitial
		// side is not.
		disabled.putBoolean(Host.REWARDED_ENABLED, true);
		Bundle noKey = Host.interstitialMetadata();
		noKey.remove(Host.API_KEY);
		for (Bundle metadata : new Bundle[] { noAdUnit, disabled, noKey })
		{
			Host.launch(metadata);
			new CommonOgury();
			InterstitialOgury interstitial = new InterstitialOgury();
			assertTrue(Host.logged("interstitials not configured"));
			assertFalse(interstitial.showInterstitialAd());
			assertEquals(asList("InterstitialFailedToShow"), Host.told());
		}
	}

	@Test
	public void showsAReadyAdOnceAndRefusesWhenNoneIsReady() throws Exception
	{
		InterstitialOgury interstitial = start(true);
		waitToBeTold(0, LOADED, 5000);
		assertTrue(interstitial.showInterstitialAd("level_end"));
		// PresageInterstitial.show reports displayed and closed synchronously, so all of SHOWN is
		// told before showInterstitialAd returns.
		assertEquals(SHOWN, toldSince(2));
		assertTrue(Host.logged("[Interstitial] onAdDisplayed"));
		assertFalse(interstitial.showInterstitialAd("level_end"));
		// Slots 2–4 hold SHOWN, so the refusal lands at 5.
		assertEquals("InterstitialFailedToShow", Host.told().get(5));
	}

	@Test
	public void afterAdClosesTheNextLoads2sLaterAndIsReadyWhenThe11sWindowEnds() throws Exception
	{
		InterstitialOgury interstitial = start(true);
		waitToBeTold(0, LOADED, 5000);
		long closed = System.currentTimeMillis();
		assertTrue(interstitial.showInterstitialAd());
		// In slots 5–6, the reload 2 s after the close is told Unavailable even though the network
		// is on, since the 11 s window is still running; slot 7 is the refused show and slot 8 the
		// Ready told when the window ends.
		waitToBeTold(5, FAILED_LOAD, 5000);
		assertTrue(System.currentTimeMillis() - closed >= 2000);
		assertFalse(interstitial.showInterstitialAd());
		assertEquals("InterstitialFailedToShow", Host.told().get(7));
		waitToBeTold(8, asList("InterstitialReady"), 13000);
		assertTrue(System.currentTimeMillis() - closed >= 11000);
	}

	@Test
	public void windowEndingWithNoAdLoadedDoesNotHoldBackTheNextAd() throws Exception
	{
		InterstitialOgury interstitial = start(true);
		waitToBeTold(0, LOADED, 5000);
		assertTrue(interstitial.showInterstitialAd());
		Host.setNetwork(false);
		waitToBeTold(5, FAILED_LOAD, 5000);
		// The window completes with nothing loaded because the reload failed while offline; the
		// new load that follows must still be shown.
		Host.waitUntil(() -> Host.logged("On detection complete [isLoaded: false]"), 13000);
		Host.setNetwork(true);
		interstitial.networkIsConnected();
		waitToBeTold(7, LOADED, 6000);
		assertTrue(interstitial.showInterstitialAd());
	}

	@Test
	public void retriesAFailedLoadEvery31s() throws Exception
	{
		start(false);
		waitToBeTold(0, FAILED_LOAD, 5000);
		Host.idle(30999);
		// Only two events: at 30999 ms the retry must not have fired yet, and the next millisecond
		// fires it.
		assertEquals(2, Host.told().size());
		Host.idle(1);
		assertEquals(FAILED_LOAD, toldSince(2));
		Host.setNetwork(true);
		Host.idle(31000);
		assertEquals(LOADED, toldSince(4));
	}

	@Test
	public void networkBackRestartsTheRetriesAndLoads1sLater() throws Exception
	{
		InterstitialOgury interstitial = start(false);
		waitToBeTold(0, FAILED_LOAD, 5000);
		Host.setNetwork(true);
		long connected = System.currentTimeMillis();
		interstitial.networkIsConnected();
		waitToBeTold(2, LOADED, 6000);
		assertTrue(System.currentTimeMillis() - connected >= 1000);
		interstitial.networkIsConnected();
		// A second networkIsConnected with an ad already loaded starts nothing: no event follows
		// within 31 s.
		Host.idle(31000);
		assertEquals(4, Host.told().size());
	}

	@Test
	public void pauseCancelsThePendingRetryAndResumeLoads3sLater() throws Exception
	{
		InterstitialOgury interstitial = start(false);
		waitToBeTold(0, FAILED_LOAD, 5000);
		interstitial.activityOnPause(activity);
		Host.setNetwork(true);
		// While paused, the retry that would fire at 31 s does not fire, even though the network
		// is back.
		Host.idle(31000);
		assertEquals(2, Host.told().size());
		long resumed = System.currentTimeMillis();
		interstitial.activityOnResume(activity);
		waitToBeTold(2, LOADED, 6000);
		assertTrue(System.currentTimeMillis() - resumed >= 3000);
	}
}
