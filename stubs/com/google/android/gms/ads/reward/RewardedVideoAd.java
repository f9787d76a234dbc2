// Stand-in for Google Mobile Ads, which no registry here serves: it never fills.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    /**
     * Unlike the real library, this requests nothing and reports no-fill at once.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        if (listener != null) {
            listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
