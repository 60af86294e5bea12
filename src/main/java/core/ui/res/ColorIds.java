/*
 * Re-exports the app's R colour id as a plain static field.
 */
package core.ui.res;

import com.vtosters.lite.R;

/** Colour resource ids. */
public final class ColorIds {
    private ColorIds() {}

    public static final int white_opacity40 = R.color.white_opacity40;
}
