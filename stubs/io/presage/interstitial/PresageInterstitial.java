// Stand-in for the ad SDK's interstitial: load() answers on the main thread from the device's
// network state; show() displays a loaded ad, which then closes.
package io.presage.interstitial;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.presage.common.AdConfig;

public class PresageInterstitial
{
	private final Context m_context;
	private final AdConfig m_adConfig;
	private PresageInterstitialCallback m_callback;
	private boolean m_isLoaded = false;

	public PresageInterstitial(Context context, AdConfig adConfig)
	{
		m_context = context;
		m_adConfig = adConfig;
	}

	public void setInterstitialCallback(PresageInterstitialCallback callback) { m_callback = callback; }

	public void load()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ConnectivityManager connectivity = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = connectivity.getActiveNetworkInfo();
				m_isLoaded = null != network && network.isConnected();
				Log.d("Presage", "load " + m_adConfig.getAdUnitId() + ": " + (m_isLoaded ? "loaded" : "not loaded"));
				if (m_isLoaded)
				{
					m_callback.onAdAvailable();
					m_callback.onAdLoaded();
				}
				else
				{
					m_callback.onAdNotLoaded();
				}
			}
		});
	}

	public boolean isLoaded() { return m_isLoaded; }

	public void show()
	{
		if (!m_isLoaded) return;
		m_isLoaded = false;
		// Displayed and closed are both reported inside show() here, whereas a real interstitial
		// closes only when the user dismisses it.
		m_callback.onAdDisplayed();
		m_callback.onAdClosed();
	}
}
