/*
 * Holds six style ids from the app's R class as static fields, named in dark and light pairs; the
 * private constructor keeps it from being instantiated.
 */
package resources.design.styles;

import com.vtosters.lite.R;

/** The app's themes (R.style ids). */
public final class ThemeStyles {
    private ThemeStyles() {}

    public static final int VkDarkStyle = R.style.VkDarkStyle;

    public static final int VkLightStyle = R.style.VkLightStyle;

    public static final int VkMeDarkTheme = R.style.VkMeDarkTheme;

    public static final int VkMeLightTheme = R.style.VkMeLightTheme;

    public static final int VkMilkDarkStyle = R.style.VkMilkDarkStyle;

    public static final int VkMilkLightStyle = R.style.VkMilkLightStyle;
}
