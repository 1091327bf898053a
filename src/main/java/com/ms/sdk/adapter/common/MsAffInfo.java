package com.ms.sdk.adapter.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad-network entry of a placement's config: the network (aff) name, its ad unit key and the
 * entry's raw JSON. Two entries are equal when their primary keys are.
 */
public class MsAffInfo {
    public final String mAffName;
    public final String mAffKey;
    public final String mAffJson;
    /** The game's placement the ad is shown for. */
    public volatile String mCpApId;

    /** Reads an entry of the form {"aff": name, "key": ad unit, ...}. */
    public MsAffInfo(JSONObject json) throws JSONException {
        mAffName = json.getString("aff");
        mAffKey = json.getString("key");
        mAffJson = json.toString();
    }

    public String getPrimaryKey() {
        return mAffName + "_" + mAffKey;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MsAffInfo && getPrimaryKey().equals(((MsAffInfo) other).getPrimaryKey());
    }

    @Override
    public int hashCode() {
        return getPrimaryKey().hashCode();
    }

    @Override
    public String toString() {
        return getPrimaryKey();
    }
}
