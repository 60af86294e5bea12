/*
 * Holds six theme attribute ids as static fields. It imports no R, so R here is the R class of its
 * own package, not the app's.
 */
package resources.design.palette;

/** The palette's colour attributes (R.attr ids). */
public final class ThemeColors {
    private ThemeColors() {}

    public static final int accent = R.attr.accent;

    public static final int activity_indicator_tint = R.attr.activity_indicator_tint;

    public static final int header_alternate_background = R.attr.header_alternate_background;

    public static final int header_background = R.attr.header_background;

    public static final int modal_card_background = R.attr.modal_card_background;

    public static final int text_primary = R.attr.text_primary;
}
