package com.vk.im.engine.models.attaches

/** A message attachment that the image viewer can show. */
interface AttachWithImage : Attach
