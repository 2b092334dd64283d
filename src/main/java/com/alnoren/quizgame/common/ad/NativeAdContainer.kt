/*
 * A FrameLayout that native ads are shown in, with a boolean visibility switch.
 */
package com.alnoren.quizgame.common.ad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The view a native ad is shown in.
 */
class NativeAdContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Hidden means GONE, so the container takes no layout space.
     */
    fun setVisibility(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
    }
}
