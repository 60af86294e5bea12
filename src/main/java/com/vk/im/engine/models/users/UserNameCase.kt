/*
 * The forms a user name can be asked in; NOM is the only one.
 */
package com.vk.im.engine.models.users

enum class UserNameCase {
    NOM
}
