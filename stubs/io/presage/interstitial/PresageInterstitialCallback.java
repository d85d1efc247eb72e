// Stand-in for the ad SDK's interstitial callbacks.
package io.presage.interstitial;

public interface PresageInterstitialCallback
{
	void onAdAvailable();

	void onAdNotAvailable();

	void onAdLoaded();

	void onAdNotLoaded();

	void onAdClosed();

	void onAdError(int errorCode);

	void onAdDisplayed();
}
