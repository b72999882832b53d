/*
 * Stand-in for the YuMe video ad SDK, which this source does not ship.
 */
package com.calrefen.android.sdk;

public class YuMeAdParams {
	public String adServerUrl;
	public String domainId;
	public String qsParams;
	public float storageSize;
	public int adTimeout;
	public boolean bSupportMP4;
	public boolean bSupport3GPP;
	public boolean bSupportHighBitRate;
	public boolean bSupportAutoNetworkDetect;
}
