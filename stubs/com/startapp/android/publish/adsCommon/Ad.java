/*
 * Stand-in for the ad network's ad (an ad service is not rebuilt here).
 */
package com.startapp.android.publish.adsCommon;

public class Ad {
}
