// Stand-in for Google Tag Manager v4 (com.google.android.gms:play-services-tagmanager), which no
// registry here serves: TagManager.getInstance(context).getDataLayer(), one data layer per process.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {
    private static TagManager instance;

    private final DataLayer dataLayer = new DataLayer();

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}
