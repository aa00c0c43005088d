// Stand-in for the ad SDK's AdRequest, which is not rebuilt here: an empty request that AdView.loadAd takes.
package com.google.ads;

public class AdRequest
{
}
