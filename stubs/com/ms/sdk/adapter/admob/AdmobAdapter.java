/*
 * Stand-in for the AdMob network adapter under MAX mediation (an ad network is not rebuilt): it
 * works as the MAX stand-in does, with AdMob as the network that fills the ads.
 */
package com.ms.sdk.adapter.admob;

import com.ms.sdk.adapter.max.MaxAdapter;

public class AdmobAdapter extends MaxAdapter {

    @Override
    protected String networkName() {
        return "AdMob";
    }
}
