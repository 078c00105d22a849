// Stand-in for the Google Mobile Ads class, an ad service that is not rebuilt here:
// MenuActivity only declares a field of this type.
package com.google.android.gms.ads;

/**
 * Has no members here, unlike the real ad class.
 */
public class InterstitialAd {
}
