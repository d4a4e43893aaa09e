// Stand-in for the ad service's full-screen ad, which no registry here serves: nothing calls it.
package com.google.android.gms.ads;

public class InterstitialAd {
}
