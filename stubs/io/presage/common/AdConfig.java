// Stand-in for the ad SDK's ad unit configuration: holds the ad unit id.
package io.presage.common;

public class AdConfig
{
	private final String m_adUnitId;

	public AdConfig(String adUnitId) { m_adUnitId = adUnitId; }

	public String getAdUnitId() { return m_adUnitId; }
}
