package com.vk.auth.api.models

/** The fragment of a web sign-in's redirect: the token and the other parameters. */
class WebAuthAnswer(val accessToken: String?, val params: Map<String, String>)
