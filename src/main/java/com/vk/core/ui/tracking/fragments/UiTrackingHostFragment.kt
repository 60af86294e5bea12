package com.vk.core.ui.tracking.fragments

import androidx.fragment.app.Fragment

/**
 * A fragment that only hosts others: changes from it are tracked from the current screen.
 */
open class UiTrackingHostFragment : Fragment()
