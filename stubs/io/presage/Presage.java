// Stand-in for the ad SDK's entry point (io.presage, served by no registry): start() remembers
// the API key and the application context.
package io.presage;

import android.content.Context;

public class Presage
{
	private static final Presage s_instance = new Presage();

	private String m_apiKey;
	private Context m_context;

	public static Presage getInstance() { return s_instance; }

	public void start(String apiKey, Context context)
	{
		m_apiKey = apiKey;
		m_context = context;
	}
}
