/*
 * The model type AuthLibBridge holds; it adds nothing to AuthModel.
 */
package com.vk.auth.main

interface SignUpModel : AuthModel
