// Stand-in for the Google Mobile Ads SDK (ads are never rebuilt): names the network whose extras a request carries.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
