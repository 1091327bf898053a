/*
 * Stand-in for the AppLovin MAX banner adapter (an ad network is not rebuilt): no network is
 * reached. A load fills the view, a plain coloured bar with the word "Ad", after a short delay,
 * unless the config entry's "fail_loads" count says the next loads of its ad unit fail; each load
 * shows a new ad number. A tap on the bar is a click.
 */
package com.ms.sdk.adapter.max;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.banner.BannerAdapter;
import com.ms.sdk.adapter.banner.MsBannerListener;

public class MaxBannerAdapter extends BannerAdapter {
    private TextView view;
    private int loads;

    @Override
    protected void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MaxAdapter.nextLoadFails(getAffInfo())) {
                    onLoadFailure("no fill");
                    return;
                }
                loads++;
                getAdView();
                view.setText("Ad " + loads);
                onLoadSuccess("{\"AdUnitId\":\"" + getAffInfo().mAffKey + "\",\"NetworkName\":\"AppLovin\",\"ad\":" + loads + "}");
            }
        }, MaxAdapter.LOAD_DELAY);
    }

    @Override
    public View getAdView() {
        if (view == null) {
            view = new TextView(MsSDK.getContext());
            view.setBackgroundColor(Color.rgb(255, 200, 40));
            view.setTextColor(Color.BLACK);
            view.setGravity(Gravity.CENTER);
            view.setText("Ad");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MsBannerListener listener = getBannerListener();
                    if (listener != null) {
                        listener.onClicked();
                    }
                }
            });
        }
        return view;
    }
}
