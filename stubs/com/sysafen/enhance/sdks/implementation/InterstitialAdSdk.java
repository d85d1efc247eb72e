// Stand-in for the host ad framework's interstitial adapter base: the on... callbacks log, under
// the tag "Enhance", what the framework would tell the game.
package com.sysafen.enhance.sdks.implementation;

import android.app.Activity;

import com.sysafen.enhance.Log;

public abstract class InterstitialAdSdk extends CommonSdk
{
	public static final String TAG = "Enhance";

	public abstract boolean showInterstitialAd();

	public abstract boolean showInterstitialAd(String placement);

	public abstract void networkIsConnected();

	public abstract void forceHide();

	public void activityOnPause(Activity activity) { }

	public void activityOnResume(Activity activity) { }

	protected void onInterstitialReady() { tell("onInterstitialReady"); }

	protected void onInterstitialUnavailable() { tell("onInterstitialUnavailable"); }

	protected void onInterstitialLoading() { tell("onInterstitialLoading"); }

	protected void onInterstitialShowing() { tell("onInterstitialShowing"); }

	protected void onInterstitialCompleted() { tell("onInterstitialCompleted"); }

	protected void onInterstitialFailedToShow() { tell("onInterstitialFailedToShow"); }

	private void tell(String event) { Log.d(TAG, getSdkName() + " " + event); }
}
