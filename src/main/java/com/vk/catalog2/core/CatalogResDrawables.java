package com.vk.catalog2.core;

import com.vtosters.lite.R;

/**
 * The drawables that the catalog cells show, equal to the app's R ids.
 */
public final class CatalogResDrawables {
    /**
     * Resource ids, not drawables; load them through a Context.
     */
    public static final int default_placeholder_8 = R.drawable.default_placeholder_8;
    public static final int video_placeholder_184 = R.drawable.video_placeholder_184;
}
