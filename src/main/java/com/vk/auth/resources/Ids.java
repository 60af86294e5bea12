package com.vk.auth.resources;

import com.vtosters.lite.R;

/** View id resources of the sign-in screens. */
public final class Ids {
    private Ids() {}

    /**
     * Equal to the app's own R id, so both name the same view.
     */
    public static final int fragment_container = R.id.fragment_container;
}
