// Stand-in for Google Mobile Ads, which no registry here serves: it never fills.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
