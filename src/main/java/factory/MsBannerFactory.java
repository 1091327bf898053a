package factory;

import com.ms.sdk.adapter.banner.BannerAdapter;
import com.peldetro.common.base.utils.BaseHelper;

/**
 * Creates a network's banner adapter by its aff name: the class
 * com.ms.sdk.adapter.<aff>.<Aff>BannerAdapter.
 */
public class MsBannerFactory {

    /** Null for a network without a banner adapter. */
    public static BannerAdapter create(String affName) {
        String name = Character.toUpperCase(affName.charAt(0)) + affName.substring(1);
        return (BannerAdapter) BaseHelper.newInstance("com.ms.sdk.adapter." + affName + "." + name + "BannerAdapter");
    }
}
