package com.vk.catalog2.core;

import com.vtosters.lite.R;

/**
 * The strings that the catalog cells show, equal to the app's R ids.
 */
public final class CatalogResStrings {
    /**
     * A string resource id; read the text through a Context.
     */
    public static final int price_free = R.string.price_free;
}
