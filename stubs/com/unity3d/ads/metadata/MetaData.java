// Stand-in for Unity Ads (com.unity3d.ads.metadata.MetaData): accepts the values set and the commit.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
    public MetaData(Context context) {
    }

    /**
     * Values set here are discarded.
     */
    public void set(String key, Object value) {
    }

    public void commit() {
    }
}
