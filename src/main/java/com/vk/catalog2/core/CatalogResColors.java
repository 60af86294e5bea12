package com.vk.catalog2.core;

import com.vtosters.lite.R;

/**
 * The theme colour attributes that the catalog cells read, equal to the app's R ids.
 */
public final class CatalogResColors {
    /**
     * A theme attribute id, to be resolved against the theme, not a colour.
     */
    public static final int placeholder_icon_background = R.attr.placeholder_icon_background;
}
