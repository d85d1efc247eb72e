/*
 * Adapts the Presage interstitial ad unit to the Enhance interstitial interface. It loads one ad
 * at a time, reports loading, ready, unavailable, showing and completed events, and shows the ad
 * on request. Loading starts only after CommonOgury reports initialization, either at construction
 * or through the registered AdListener. Three flags track state: m_isStateKnown is false while a
 * load is pending, m_isLoaded mirrors the SDK holding an ad, and m_isInterstitialReady records
 * whether that ad was reported ready. Failed loads retry through a ReloadAdScheduler, and after
 * each close an 11000 ms window keeps a freshly loaded ad from being reported ready until it ends.
 */
package com.sysafen.thirdparty.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.thirdparty.common.CommonOgury;
import com.sysafen.thirdparty.common.CommonOgury.ReloadAdScheduler;

import io.presage.common.AdConfig;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

import java.util.Timer;
import java.util.TimerTask;

public class InterstitialOgury extends InterstitialAdSdk
{
	private boolean m_isConfigured;
	private boolean m_isInitialized;
	/**
	 * Set when the SDK reports a loaded ad; it can be true while m_isInterstitialReady is false
	 * during the window after a close.
	 */
	private boolean m_isLoaded = false;
	private boolean m_isInterstitialReady = false;
	private PresageInterstitial adUnit;

	/**
	 * Starts true so the first fetch is accepted; it is set false when a load is scheduled or
	 * requested and back to true by every SDK load-result callback.
	 */
	private boolean m_isStateKnown = true;

	private ReloadAdScheduler reloadAdScheduler;
	/**
	 * Remembers across a pause whether retries were running, so resume restarts loading only in
	 * that case.
	 */
	private boolean restartAdSchedulerWhenResume;

	// minimum delay between two shown ads, in milliseconds
	private final long MIN_DELAY_BETWEEN_ADS = 11*1000;
	private long lastAdShowTimestamp = 0L;	// timestamp of the last interstitial shown - ads are shown at most once per MIN_DELAY_BETWEEN_ADS milliseconds
	private String adUnitId;
	/**
	 * Non-null only during the window started by detectShowDelayCompletion; onAdLoaded checks it
	 * to hold a new ad back.
	 */
	private Timer m_delayCompletionTimer;
	// runs the SDK callbacks and the timed work on the UI thread, whether or not an activity is in front
	private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());


	private PresageInterstitialCallback adUnitListener = new PresageInterstitialCallback() {
		@Override
		public void onAdAvailable() {
			logDebug("[Interstitial] onAdAvailable");
		}

		@Override
		public void onAdNotAvailable() {
			logDebug("[Interstitial] onAdNotAvailable");
			m_isLoaded = false;
			m_isStateKnown = true;
			m_isInterstitialReady = false;
			onInterstitialUnavailable();
			// With the scheduler built in the constructor, each retry comes 31000 ms later: 1000 +
			// 30000 for the first, and 1000 + 30000×1 for every one after.
			reloadAdScheduler.scheduleNextAttempt();
		}

		@Override
		public void onAdLoaded() {
			logDebug("[Interstitial] onAdLoaded");
			// handle the loaded event on the UI thread
			uiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					m_isLoaded = true;
					m_isStateKnown = true;
					// An ad that arrives during the post-close window stays loaded but
					// unavailable; detectShowDelayCompletion reports it ready when the window
					// ends.
					if(null == m_delayCompletionTimer){
						m_isInterstitialReady = true;
						onInterstitialReady();
						// Only this branch restarts the retry count.
						reloadAdScheduler.reset();
					}else{
						m_isInterstitialReady = false;
						onInterstitialUnavailable();
					}

				}
			});
		}

		@Override
		public void onAdNotLoaded() {
			logDebug("[Interstitial] onAdNotLoaded");
			m_isLoaded = false;
			m_isStateKnown = true;
			m_isInterstitialReady = false;
			onInterstitialUnavailable();
			reloadAdScheduler.scheduleNextAttempt();
		}

		@Override
		public void onAdClosed() {
			logDebug("[Interstitial] onAdClosed");
			onInterstitialCompleted();
			// Order matters: the window starts before the 2000 ms fetch, so an ad loaded by that
			// fetch within the window takes the held branch of onAdLoaded.
			detectShowDelayCompletion();
			fetchAd(2000);
		}

		@Override
		public void onAdError(int errorCode) {
			logDebug("[Interstitial] onAdError [errorCode: "+errorCode+"]");
			m_isInterstitialReady = false;
			m_isLoaded = false;
			m_isStateKnown = true;
			onInterstitialUnavailable();
			reloadAdScheduler.scheduleNextAttempt();
		}

		@Override
		public void onAdDisplayed() {
			logDebug("[Interstitial] onAdDisplayed");
		}
	};

	//------------------------------------------------------------------------------
	public InterstitialOgury()
	{
		m_isConfigured = false;
		m_isInitialized = false;

		adUnitId = InterstitialAdSdk.getStringMetadata("fgl.ogury.interstitial.ad_unit_id");
		if (null != adUnitId && InterstitialAdSdk.getBooleanMetadata("fgl.ogury.interstitial.enabled") &&
				null != CommonOgury.getInstance() && CommonOgury.getInstance().isConfigured()) {

			try {
				// A max of Integer.MAX_VALUE reloads keeps retries going, and multiplier 1 keeps
				// every delay at 31000 ms.
				reloadAdScheduler = new ReloadAdScheduler.Builder()
						.setMaxReloads(Integer.MAX_VALUE)
						.setStartReloadDelay(1000)
						.setReloadDelay(30000)
						.setNextDelayMultiplier(1)
						.setListener(new ReloadAdScheduler.ReloadAdSchedulerListener() {
							@Override
							public void onReloadAd() {
								logDebug("[Interstitial] ReloadAdScheduler -> reloadAd");
								fetchAd();
							}

							@Override
							public void onMaxReloadAttemptsReached() {
								logDebug("[Interstitial] ReloadAdScheduler -> maxReloadAttemptsReached");
							}
						})
						.build();

				AdConfig adConfig = new AdConfig(adUnitId);
				// The ad unit is built with whichever activity is in front at construction time.
				adUnit = new PresageInterstitial(Enhance.getForegroundActivity(), adConfig);
				adUnit.setInterstitialCallback(adUnitListener);


				logDebug("configured");
				m_isConfigured = true;
				// Both paths can end in initialize(); its guard makes the first one start loading
				// and turns the other into a no-op.
				if (CommonOgury.getInstance().isInitialized()) {
					initialize();
				}
				CommonOgury.getInstance().setInterstitialListener(new CommonOgury.AdListener() {
					@Override
					public void onInitialize() {
						initialize();
					}
				});
			} catch (Exception ex) {
				logError("exception configuring Ogury", ex);
			} catch (Error er) {
				logError("error configuring Ogury", er);
			}
		} else {
			logDebug("interstitials not configured");
		}
	}

	/**
	 * Marks a load as pending at once, so further calls are refused during the delay. The timed
	 * call passes true to get past that same flag.
	 */
	private void fetchAd(long delay){
		if( !m_isStateKnown ){
			logDebug("[Interstitial] loading in progress...");
		}else {
			m_isStateKnown = false;
			Timer fetchTimer = new Timer();
			fetchTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Cancelling from inside its own task lets the Timer's thread end after this
					// run, so each delayed fetch leaves no thread behind.
					fetchTimer.cancel();
					uiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							fetchAd(true);
						}
					});
				}
			}, delay);
		}
	}

	private void fetchAd() {
		fetchAd(false);
	}


	/**
	 * Checks run in order: not initialized, already holding an ad, then a pending load unless
	 * forceStateKnown. Only past all three is the flag set to pending and load posted to the UI
	 * thread.
	 */
	private void fetchAd(boolean forceStateKnown)
	{
		if( !m_isInitialized ){
			logDebug("[Interstitial] Ogury must be initialized before fetching ad.");
		}else{
			//We cannot fetch another interstitial ad until the one is loaded
			if (m_isInterstitialReady || m_isLoaded) {
				logDebug("[Interstitial] already loaded");
			}
			else if( !forceStateKnown && !m_isStateKnown ){
				logDebug("[Interstitial] loading in progress...");
			}
			else {
				try {
					m_isStateKnown = false;
					uiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// Loading is reported to Enhance before the SDK call; an exception
								// from load is only logged, and m_isStateKnown then stays false
								// until an SDK callback sets it.
								onInterstitialLoading();
								adUnit.load();
							} catch (Exception ex) {
								logError("exception in Ogury: " + ex.toString(), ex);
							} catch (Error er) {
								logError("error in Ogury " + er.toString(), er);
							}
						}
					});
				} catch (Exception ex) {
					logError("exception in Ogury: ", ex);
				} catch (Error er) {
					logError("error in Ogury: ", er);
				}
			}
		}
	}

	private void initialize()
	{
		if(!m_isInitialized){
			m_isInitialized = true;
			// The first load waits 2000 ms after initialization.
			fetchAd(2000);
		}
	}

	/**
	 * Starts the 11000 ms MIN_DELAY_BETWEEN_ADS window after an ad closes. The window's end clears
	 * the timer field, and an ad loaded by then is reported ready.
	 */
	private void detectShowDelayCompletion(){
		logDebug("Start show delay detection");
		m_delayCompletionTimer = new Timer();
		m_delayCompletionTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				uiThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						logDebug("On detection complete [isLoaded: "+m_isLoaded+"]");
						// Cancel ends the timer thread, and nulling the field lets onAdLoaded
						// report later ads ready at once. Example: a close at 0 leads to a fetch
						// at 2000; an ad loaded at 5000 is held and reported ready at 11000.
						m_delayCompletionTimer.cancel();
						m_delayCompletionTimer = null;
						if(m_isLoaded) {
							m_isInterstitialReady = true;
							onInterstitialReady();
						}
					}
				});
			}
		}, MIN_DELAY_BETWEEN_ADS);
	}


	@Override
	public boolean showInterstitialAd()
	{
		return showInterstitialAd(null);
	}

	@Override
	public boolean showInterstitialAd(String placement)
	{
		boolean shown = false;
		logDebug("showInterstitialAd");
		if (m_isConfigured)
		{
			try
			{
				final Activity adActivity = Enhance.getForegroundActivity();

				if(m_isInterstitialReady){
					// lastAdShowTimestamp starts at 0, so the first ready show always passes; a
					// show at 100000 followed by a request at 105000 gives 5000 < 11000 and fails.
					long now = System.currentTimeMillis();
					long delayDiff = now - lastAdShowTimestamp;
					if(delayDiff < MIN_DELAY_BETWEEN_ADS)
					{
						logDebug("Ogury requires min 50sec delay between ads, but is: " + delayDiff + "ms");
						onInterstitialFailedToShow();
						return shown;
					}
					// Recorded before adUnit.isLoaded() is checked, so a show rejected below also
					// starts a new spacing window.
					lastAdShowTimestamp = now;
				}

				if (m_isInterstitialReady && adUnit != null)
				{
					if(adUnit.isLoaded()) {
						logDebug("show");
						// Cleared before the show is posted, so a second call right away finds no
						// ready ad.
						m_isInterstitialReady = false;
						m_isLoaded = false;

						// A null foreground activity throws here, and the catch below reports
						// failed to show.
						adActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									onInterstitialShowing();
									onInterstitialUnavailable();
									adUnit.show();

								} catch (Exception ex) {
									logError("exception in Ogury: " + ex.toString(), ex);
								} catch (Error er) {
									logError("error in Ogury " + er.toString(), er);
								}
							}
						});
						shown = true;
					}
					else
					{
						// The SDK's own loaded flag, adUnit.isLoaded(), returned false
						logDebug("Ad was loaded but Ogury SDK returned \"false\" for \"adUnitInstance.canShow()\". Reject interstitial show and try to reload ad.");
						// This path calls no failure callback and returns false; fetchAd() is
						// skipped if a load is already pending.
						m_isInterstitialReady = false;
						m_isLoaded = false;
						fetchAd();
					}
				}
				else
				{
					logDebug("no ad is currently ready");
					onInterstitialFailedToShow();
				}
			}
			catch (Exception ex)
			{
				logError("exception in Ogury: " + ex.toString(), ex);
				onInterstitialFailedToShow();
			}
			catch (Error er)
			{
				logError("error in Ogury: " + er.toString(), er);
				onInterstitialFailedToShow();
			}
		}
		else
		{
			logDebug("not configured");
			onInterstitialFailedToShow();
		}
		return shown;
	}

	@Override
	public void networkIsConnected()
	{
		// Runs only when no load is pending and no ad is held; resetting the scheduler makes the
		// next retry use the first-attempt delay again.
		if (m_isConfigured && m_isStateKnown && !m_isInterstitialReady && !m_isLoaded)
		{
			logDebug("[Interstitial] networkIsConnected: load interstitial ad");
			reloadAdScheduler.reset();
			fetchAd(1000);
		}
	}

	@Override
	public void forceHide()
	{
		//There is no method to hide the currently displayed intersitial ad for Ogury
	}

	@Override
	public void activityOnPause( Activity activity )
	{
		super.activityOnPause( activity );
		try{
			// If the constructor never built the scheduler, the NullPointerException is caught
			// below.
			restartAdSchedulerWhenResume = reloadAdScheduler.isActive();
			logDebug("[Interstitial] Should pause reloadAdScheduler and restart in onResume?: "+restartAdSchedulerWhenResume);
			// Cancels any pending retry while paused.
			reloadAdScheduler.reset();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void activityOnResume( Activity activity )
	{
		super.activityOnResume( activity );
		try {
			if (m_isConfigured && m_isInitialized  && !m_isInterstitialReady && !m_isLoaded && m_isStateKnown) {
				// Restarts loading after 3000 ms only if retries were active at pause, since the
				// pause cancelled them; otherwise nothing loads here.
				if(restartAdSchedulerWhenResume) {
					logDebug("[Interstitial] Restart paused reloadAdScheduler [onResume]");
					fetchAd(3000);
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	//------------------------------------------------------------------------------
	@Override
	public String getSdkName() { return CommonOgury.SDK_NAME; }

	/**
	 * Version and id come from CommonOgury, so both classes report the same values.
	 */
	@Override
	public String getSdkVersion() { return CommonOgury.SDK_VERSION; }

	@Override
	public String getSdkId()
	{
		return CommonOgury.SDK_ID;
	}

	//------------------------------------------------------------------------------

}
