/*
 * Sets a drawable resource on an ImageView through a builder: load only stores the id, and into
 * resolves it with the request's context and applies it.
 */
package com.alnoren.quizgame.common

import android.content.Context
import android.widget.ImageView
import androidx.core.content.ContextCompat

/**
 * Loads an image into a view: ImageLoader.with(context).load(resId).into(view).
 */
object ImageLoader {

    fun with(context: Context): Request = Request(context)

    class Request(private val context: Context) {
        private var resId = 0

        fun load(resId: Int): Request {
            this.resId = resId
            return this
        }

        fun into(view: ImageView) {
            view.setImageDrawable(ContextCompat.getDrawable(context, resId))
        }
    }
}
