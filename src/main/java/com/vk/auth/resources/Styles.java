package com.vk.auth.resources;

import com.vtosters.lite.R;

/** Style resources of the sign-in screens. */
public final class Styles {
    private Styles() {}

    /**
     * Equal to the app's own R style, so both name the same theme.
     */
    public static final int VkAuth_DefaultTheme_Light = R.style.VkAuth_DefaultTheme_Light;
}
