/*
 * Checks that views already inflated in a ThemableActivity are recoloured in place when milkshake
 * activation switches the current theme. It also checks VKTheme lookups by id and by name. The
 * Before step turns milkshake off, so the first colours come from the theme in effect before
 * activation.
 */
package com.vk.core.ui.themes

import android.graphics.Color
import android.widget.TextView
import com.vk.core.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemeBinderTest {

    @Before
    fun deactivateMilkshake() {
        MilkshakeHelper.setDisableOnNextAppStart(true)
        MilkshakeHelper.restoreActivationState()
    }

    @Test
    fun inflatedViewsAreRecolouredWhenTheThemeSwitches() {
        val controller = Robolectric.buildActivity(ThemableActivity::class.java)
        // The theme is set on the activity before setup, so it is in place before onCreate runs.
        controller.get().setTheme(VKThemeHelper.currentThemeRes())
        val activity = controller.setup().get()
        activity.setContentView(R.layout.vk_snackbar_content)
        val message = activity.findViewById<TextView>(R.id.tv_message)
        val action = activity.findViewById<TextView>(R.id.btn_action)
        assertEquals(Color.parseColor("#FF000000"), message.currentTextColor)

        MilkshakeHelper.scheduleActivationOnAppStart()
        MilkshakeHelper.restoreActivationState()

        assertEquals(VKTheme.VKAPP_MILK_LIGHT, VKThemeHelper.getCurrentTheme())
        assertEquals(Color.parseColor("#FF2C2D2E"), message.currentTextColor)
        assertEquals(Color.parseColor("#FFFF6B3E"), action.currentTextColor)
    }

    @Test
    fun themesAreFoundByIdAndName() {
        assertEquals(VKTheme.VKME_DARK, VKTheme.findById(3))
        // findByName returns a list because two themes share this name.
        assertEquals(listOf(VKTheme.VKME_LIGHT, VKTheme.VKAPP_MILK_LIGHT), VKTheme.findByName("bright_light"))
    }
}
