/*
 * Carries changed contacts in a SparseArray, with the changer tag.
 */
package com.vk.im.engine.events

import android.util.SparseArray
import com.vk.im.engine.models.contacts.Contact

class OnProfilesUpdateEvent(changerTag: Any?, val contacts: SparseArray<Contact>) : Event(changerTag)
