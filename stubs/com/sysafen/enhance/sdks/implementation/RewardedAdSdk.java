// Stand-in for the host ad framework's rewarded adapter base; the adapter reads only its
// inherited meta-data.
package com.sysafen.enhance.sdks.implementation;

public abstract class RewardedAdSdk extends CommonSdk
{
}
