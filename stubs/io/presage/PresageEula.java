// Stand-in for the ad SDK's EULA screen: the first launch finds the EULA, shows it and reports it
// closed; the app's SharedPreferences keep that answer, so later launches find none.
package io.presage;

import android.content.Context;
import android.content.SharedPreferences;

public class PresageEula
{
	private static final String PREFERENCES = "presage_eula";
	private static final String KEY_SHOWN = "shown";

	private final Context m_context;
	private IEulaHandler m_handler;

	public PresageEula(Context context) { m_context = context; }

	public void setIEulaHandler(IEulaHandler handler) { m_handler = handler; }

	public void launchWithEula()
	{
		SharedPreferences preferences = m_context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (preferences.getBoolean(KEY_SHOWN, false))
		{
			m_handler.onEulaNotFound();
			return;
		}
		m_handler.onEulaFound();
		preferences.edit().putBoolean(KEY_SHOWN, true).apply();
		// Closed at once here, with no answer from the user; the real EULA screen waits for the
		// user.
		m_handler.onEulaClosed();
	}
}
