/*
 * A user's name and a photo value that may be null.
 */
package com.vk.dto.user

class UserProfile(val name: String, val photo: String?)
