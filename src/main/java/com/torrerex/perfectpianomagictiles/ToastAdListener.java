/*
 * Gives an ad listener whose callbacks do nothing, so subclasses override only the events they
 * need; it keeps the given context in a field.
 */
package com.torrerex.perfectpianomagictiles;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {
    private Context mContext;

    public ToastAdListener(Context context) {
        mContext = context;
    }

    @Override
	public void onAdLoaded() {
        
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Every error code reaches the default case and returns.
        switch (errorCode) {
            default:
                return;
        }
    }

    @Override
    public void onAdClosed() {
       
    }

    @Override
    public void onAdLeftApplication() {
        
    }

    @Override
    public void onAdOpened() {
        
    }
}
