/*
 * A Glide CustomTarget base with an empty onLoadCleared, so subclasses only implement
 * onResourceReady.
 */
package ru.dorsario.dorsario.ui.common.widgets

import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.CustomTarget

abstract class SimpleCustomTarget<T> : CustomTarget<T> {

    constructor(width: Int, height: Int) : super(width, height)

    constructor() : super()

    override fun onLoadCleared(placeholder: Drawable?) {}
}
