// Stand-in for the ad SDK's EULA callbacks.
package io.presage;

public interface IEulaHandler
{
	void onEulaFound();

	void onEulaNotFound();

	void onEulaClosed();
}
