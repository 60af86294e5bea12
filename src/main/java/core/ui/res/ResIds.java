/*
 * Re-exports the app's R drawable id as a plain static field.
 */
package core.ui.res;

import com.vtosters.lite.R;

/** Drawable resource ids. */
public final class ResIds {
    private ResIds() {}

    public static final int bootloader = R.drawable.bootloader;
}
