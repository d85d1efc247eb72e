// Stand-in for the ad SDK's entry point (io.presage, served by no registry): the SDK's own start-up
// is not rebuilt, so start() does nothing here.
package io.presage;

import android.content.Context;

public class Presage
{
	private static final Presage s_instance = new Presage();

	public static Presage getInstance() { return s_instance; }

	public void start(String apiKey, Context context) { }
}
