/*
 * Starts the Presage SDK once per process and tells the ad-format adapters when they may begin
 * loading ads. The first instance constructed becomes the shared singleton. It reads metadata,
 * starts the SDK, and then either marks itself initialized at once or waits for the EULA flow to
 * finish. Adapters get the singleton, check isConfigured and isInitialized, and register an
 * AdListener whose onInitialize fires when a delayed initialization completes. The nested
 * ReloadAdScheduler gives adapters a retry timer on the main looper, with delays that can grow
 * between attempts.
 */
package com.sysafen.thirdparty.common;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;

import io.presage.IEulaHandler;
import io.presage.Presage;
import io.presage.PresageEula;

import java.util.Timer;
import java.util.TimerTask;

public class CommonOgury extends CommonSdk 
{
	/**
	 * Set only by the first constructor call; later instances do no setup and report not
	 * configured.
	 */
	private static CommonOgury m_instance = null;

	public static final String SDK_ID		= "ogury";
	public static final String SDK_NAME		= "Ogury";
	public static final String SDK_VERSION	= "3.0.17-3.0.11";

    /**
     * True once the SDK start call returned without throwing, which can be before initialization
     * completes while the EULA flow is pending.
     */
    private boolean m_configured = false;
	private boolean m_isInitialized = false;

	private AdListener interstitialListener;
	private AdListener rewardedListener;

	public CommonOgury()
    {
        super();
        
		if (null == m_instance)
        {
			m_instance = this;
			
            // When true, initialization waits for the EULA flow; otherwise it is marked complete
            // right after start.
            boolean prerollEula = InterstitialAdSdk.getBooleanMetadata("fgl.ogury.preroll_eula");
            
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
            {
				logDebug("Ogury SDK requires at least Android API v14, but device has API v"+Build.VERSION.SDK_INT);
			}
            else
            {
                String oguryKey = Enhance.getStringMetadata("enhance.ogury.api_key");
                // Setup needs an API key and at least one of the interstitial or rewarded formats
                // enabled; otherwise it only logs.
                if (oguryKey != null &&
                        (InterstitialAdSdk.getBooleanMetadata("fgl.ogury.interstitial.enabled") ||
                                RewardedAdSdk.getBooleanMetadata("fgl.ogury.rewarded.enabled"))) {

                    try
                    {
						Presage.getInstance().start(oguryKey, Enhance.getApplicationContext());

						// optionally show the EULA first; initialization completes once it is handled
						if(prerollEula) {
							PresageEula presageEula = new PresageEula(Enhance.getForegroundActivity());
							presageEula.setIEulaHandler(new IEulaHandler() {
								@Override
								public void onEulaFound() {
									// Only logs; initialization waits for onEulaNotFound or
									// onEulaClosed.
									logDebug("onEulaFound");
								}

								@Override
								public void onEulaNotFound() {
									logDebug( "onEulaNotFound" );
									initialize();
								}

								@Override
								public void onEulaClosed() {
									logDebug( "onEulaClosed" );
									// Initialization runs 11000 ms after the EULA closes, moved
									// onto the UI thread.
									Timer completionTimer = new Timer();
									completionTimer.schedule(new TimerTask() {
										@Override
										public void run() {
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													initialize();
												}
											});
										}
									}, 11000);
								}
							});
							presageEula.launchWithEula();
						}
						else
						{
							// No listeners are called on this path; adapters built afterwards see
							// isInitialized() true and start loading on their own.
							m_isInitialized = true;
						}

						logDebug("initialize SDK");
						// Set after launchWithEula returns, so configured can be true while
						// initialization still waits on the EULA.
						m_configured = true;
					}
                    catch( Exception ex )
					{
						logError("exception in Ogury: " + ex.toString(), ex);
					}
					catch( Error er )
					{
						logError("error in Ogury: " + er.toString(), er);
					}
				}
                else
                {
    				logDebug("not configured");
    			}
            }
        }
    }
    
    /**
     * Sets the flag first, then notifies the one listener per format registered so far; a listener
     * registered later misses this call and must check isInitialized itself.
     */
    private void initialize()
	{
		logDebug("[Common] Initialize");
		m_isInitialized = true;

		if( null != interstitialListener ) interstitialListener.onInitialize();
		if( null != rewardedListener ) rewardedListener.onInitialize();
	}
    
	@Override
	public boolean isConfigured() { return m_configured; }

	@Override
	public String getSdkName() { return SDK_NAME; }

	@Override
	public String getSdkVersion() { return SDK_VERSION; }

	@Override
	public String getSdkId()
	{
		return SDK_ID;
	}
	
	static public CommonOgury getInstance() { return m_instance; }

	public boolean isInitialized(){
		return m_isInitialized;
	}

	/**
	 * Holds one listener; a second call replaces the first.
	 */
	public void setInterstitialListener(AdListener listener){
		interstitialListener = listener;
	}

	public void setRewardedListener(AdListener listener){
		rewardedListener = listener;
	}

	public interface AdListener{
		void onInitialize();
	}

	/**
	 * Retry timer: each scheduleNextAttempt posts onReloadAd on the main looper after a delay,
	 * replacing any pending one, for up to maxReloads attempts; after that
	 * onMaxReloadAttemptsReached is called instead.
	 */
	public static class ReloadAdScheduler {
		public static class Builder {
			private ReloadAdScheduler instance = new ReloadAdScheduler();

			public Builder setMaxReloads(int maxReloads){
				instance.maxReloads = maxReloads;
				return this;
			}
			public Builder setStartReloadDelay(int startReloadDelay){
				instance.startReloadDelay = startReloadDelay;
				return this;
			}
			public Builder setReloadDelay(int reloadDelay){
				instance.reloadDelay = reloadDelay;
				return this;
			}
			public Builder setNextDelayMultiplier(int nextDelayMultiplier){
				instance.nextDelayMultiplier = nextDelayMultiplier;
				return this;
			}
			public Builder setListener(ReloadAdSchedulerListener listener){
				instance.listener = listener;
				return this;
			}

			/**
			 * The builder gives up its instance, so a second build returns null and any setter
			 * called after build throws NullPointerException.
			 */
			public ReloadAdScheduler build(){
				ReloadAdScheduler tmpInstance = instance;
				instance = null;
				return tmpInstance;
			}
		}

		public interface ReloadAdSchedulerListener {

			void onReloadAd();

			void onMaxReloadAttemptsReached();
		}

		private final String TAG = "[Ogury] ReloadAdScheduler";
		/**
		 * Called without a null check, so it must be set before the first attempt.
		 */
		private ReloadAdSchedulerListener listener;
		private Handler handler;
		private int maxReloads;
		private int currentAttempts = 0;
		private long startReloadDelay;
		private long reloadDelay;
		private int nextDelayMultiplier;
		private long nextAttemptDelay = 0;
		private Runnable scheduledRunnable = null;

		public ReloadAdScheduler(){
			handler = new Handler(Looper.getMainLooper());
			// Runs before the builder sets any field, so startReloadDelay is still 0 here; attempt
			// 1 does not read nextAttemptDelay, so this does not affect the first delay.
			reset();
		}

		/**
		 * Zeroing the attempt count makes the next attempt use the first-attempt delay again; any
		 * pending reload is also cancelled.
		 */
		public void reset(){
			currentAttempts = 0;
			nextAttemptDelay = startReloadDelay;
			try {
				if(null != scheduledRunnable){
					handler.removeCallbacks(scheduledRunnable);
					scheduledRunnable = null;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		public void scheduleNextAttempt(){
			currentAttempts++;
			if( currentAttempts <= maxReloads ){
				// The delay for attempt n is start + reload × multiplier^(n−1); with start 1000,
				// reload 2000 and multiplier 2 it gives 3000, then 1000 + 2000×2 = 5000, then 1000
				// + 4000×2 = 9000.
				nextAttemptDelay = startReloadDelay + ((currentAttempts == 1) ? reloadDelay :(nextAttemptDelay - startReloadDelay) * nextDelayMultiplier );

				try {
					Log.d(TAG, "scheduleNextAttempt [delay: " + nextAttemptDelay + "]");
					if (null != scheduledRunnable) {
						handler.removeCallbacks(scheduledRunnable);
						scheduledRunnable = null;
					}

					scheduledRunnable = new Runnable() {
						@Override
						public void run() {
							// Clearing the field first means a reset after the reload fires has
							// nothing to remove.
							scheduledRunnable = null;
							listener.onReloadAd();
						}
					};
					handler.postDelayed(scheduledRunnable, nextAttemptDelay);
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
			else{
				listener.onMaxReloadAttemptsReached();
			}
		}

		/**
		 * True from the first scheduled attempt until reset, whether or not a reload is still
		 * pending.
		 */
		public boolean isActive(){
			return currentAttempts > 0;
		}
	}
	
}
