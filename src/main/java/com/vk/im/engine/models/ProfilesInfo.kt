/*
 * User profiles in a SparseArray, empty by default.
 */
package com.vk.im.engine.models

import android.util.SparseArray
import com.vk.im.engine.models.users.User

class ProfilesInfo(val users: SparseArray<User> = SparseArray())
