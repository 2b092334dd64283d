/*
 * Builds, in code, a floating envelope badge: an envelope image with a small progress bar and two
 * single-line texts laid over it in a ConstraintLayout. setData() feeds value, bounds and
 * consumable through setters that mark the texts or the progress dirty only on a real change, and
 * refresh() then redraws the dirty parts and chooses an animation on the main thread. After
 * reset() the view is hidden and idle, so the next data fades it in. After that, a consumable
 * envelope wobbles by rotation, values 0 and 1 stay still and other values bob up and down.
 * animatorType names the single animation allowed to run, and cancelAnimations() stops the others.
 */
package com.alnoren.quizgame.function.wifi.main.envelpoe

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.alnoren.quizgame.utils.DensityUtils
import com.xtwxgr.accomwifiwizard.R

class FloatEnvelopeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    companion object {
        private val ACCENT_COLOR = Color.parseColor("#D26900")
        private val WHITE_COLOR = Color.parseColor("#FFFFFF")

        private const val ANIMATOR_TYPE_NONE = 0
        private const val ANIMATOR_TYPE_FADE_IN = 1
        private const val ANIMATOR_TYPE_FLOAT = 2
        private const val ANIMATOR_TYPE_ROTATE = 3
    }

    /**
     * Shown in valueText and in the bounds text, and divided by bounds for the progress bar.
     */
    private var value = 0
    /**
     * Only used as the progress denominator; 0 or less gives a fixed 1% bar.
     */
    private var bounds = 0
    /**
     * When true, the full background, the bounds text and the rotation are used, and the value
     * text and progress bar are hidden.
     */
    private var consumable = false

    /**
     * True from reset() until the next startAnimation(), which then fades in instead of picking a
     * steady animation.
     */
    private var idle = false
    private var textDirty = false
    private var progressDirty = false

    private var animatorType = ANIMATOR_TYPE_NONE
    private var fadeInAnimator: ValueAnimator? = null
    private var floatAnimator: ValueAnimator? = null
    private var rotateAnimator: ValueAnimator? = null

    /**
     * Mirrors the image set on envelopeImage so setCurrentBg skips redundant resource loads; it
     * starts equal to the image set in init.
     */
    private var currentBg = R.drawable.icon_rp_normal

    private val envelopeImage = ImageView(context)
    private val valueText = TextView(context)
    private val boundsText = TextView(context)
    /**
     * Horizontal style with max 100, so progress is a percentage.
     */
    private val progressBar =
        ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            progressDrawable =
                resources.getDrawable(R.drawable.progress_bar_envelope, null)
            max = 100
        }

    init {
        envelopeImage.apply {
            id = R.id.rp_image
            adjustViewBounds = true
            setImageResource(R.drawable.icon_rp_normal)
        }

        valueText.apply {
            setTextColor(ACCENT_COLOR)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            isSingleLine = true
        }
        boundsText.apply {
            setTextColor(WHITE_COLOR)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            isSingleLine = true
        }

        addEnvelopeImage()
        addProgressBar()
        addValueText()
        addBoundsText()
        // The fields already hold 0, 0 and false, so reset() marks nothing dirty here: the texts
        // stay empty and the bar at 0 until setData() changes a field, but alpha becomes 0 and
        // idle true.
        reset()
    }

    /**
     * Value feeds both the texts and the progress, so both are marked.
     */
    private fun setValue(value: Int) {
        if (this.value != value) {
            this.value = value
            textDirty = true
            progressDirty = true
        }
    }

    /**
     * Bounds does not appear in any text, so only the progress is marked.
     */
    private fun setBounds(bounds: Int) {
        if (this.bounds != bounds) {
            this.bounds = bounds
            progressDirty = true
        }
    }

    private fun setConsumable(consumable: Boolean) {
        if (this.consumable != consumable) {
            this.consumable = consumable
            textDirty = true
            progressDirty = true
        }
    }

    /**
     * The type must be stored before cancelling, because cancelAnimations() reads it to decide
     * which animators to keep.
     */
    private fun setAnimatorType(type: Int) {
        animatorType = type
        cancelAnimations()
    }

    private fun setCurrentBg(bg: Int) {
        if (this.currentBg != bg) {
            this.currentBg = bg
            envelopeImage.setImageResource(bg)
        }
    }

    /**
     * Setting type NONE cancels every animator and zeroes translation and rotation; alpha 0 with
     * idle true makes the next refresh fade the view in.
     */
    fun reset() {
        setAnimatorType(ANIMATOR_TYPE_NONE)
        setValue(0)
        setBounds(0)
        setConsumable(false)
        alpha = 0f
        idle = true
        updateTexts()
        updateProgress()
        updateBackground()
    }

    fun setData(value: Int, bounds: Int, consumable: Boolean) {
        // A call from another thread re-posts itself, like refresh(), so the fields change together.
        if (!isMainThread()) {
            post { setData(value, bounds, consumable) }
            return
        }
        // The setters only record changes; refresh() redraws and restarts the animation.
        setValue(value)
        setBounds(bounds)
        setConsumable(consumable)
        refresh()
    }

    fun isConsumable(): Boolean {
        return consumable
    }

    /**
     * True from the first refresh after reset() until the next reset().
     */
    fun isActive(): Boolean {
        return !idle
    }

    /**
     * 48x64dp, centred in the parent; its id lets the texts anchor to its top and bottom edges.
     */
    private fun addEnvelopeImage() {
        val width = DensityUtils.dp2px(context, 48)
        val height = DensityUtils.dp2px(context, 64)
        val lp = ConstraintLayout.LayoutParams(width, height).apply {
            topToTop = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
            leftToLeft = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
        }
        addView(envelopeImage, lp)
    }

    /**
     * 24x2dp, centred horizontally and 4dp above the parent's bottom.
     */
    private fun addProgressBar() {
        val width = DensityUtils.dp2px(context, 24)
        val height = DensityUtils.dp2px(context, 2)
        val lp = ConstraintLayout.LayoutParams(width, height).apply {
            bottomToBottom = ConstraintSet.PARENT_ID
            leftToLeft = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
            bottomMargin = DensityUtils.dp2px(context, 4)
        }
        addView(progressBar, lp)
    }

    private fun addValueText() {
        val lp = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            leftToLeft = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
            // Placed 22dp below the image's top edge.
            topToTop = envelopeImage.id
            topMargin = DensityUtils.dp2px(context, 22)
        }
        addView(valueText, lp)
    }

    private fun addBoundsText() {
        val lp = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            leftToLeft = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
            // Placed 3dp above the image's bottom edge.
            bottomToBottom = envelopeImage.id
            bottomMargin = DensityUtils.dp2px(context, 3)
        }
        addView(boundsText, lp)
    }

    /**
     * Off the main thread it posts itself, and the posted call checks the thread again before
     * touching views.
     */
    private fun refresh() {
        if (isMainThread()) {
            updateTexts()
            updateProgress()
            updateBackground()
            startAnimation()
        } else {
            this.post {
                refresh()
            }
        }
    }

    private fun startAnimation() {
        // First refresh after reset: fade in over 200ms and, when the fade ends, re-run this
        // method (now not idle) to pick the steady animation; for example setData(3, 10, false)
        // fades in and then bobs, while setData(1, 10, false) fades in and stays still.
        if (idle) {
            idle = false
            setAnimatorType(ANIMATOR_TYPE_FADE_IN)
            fadeInAnimator = createFadeInAnimator().apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // Cancelling an animator also calls onAnimationEnd, so the type check
                        // stops a fade cut short by reset() or a later type change from starting a
                        // new animation.
                        if (animatorType == ANIMATOR_TYPE_FADE_IN && value > 1) {
                            startAnimation()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                start()
            }
        } else if (consumable || value in 0..1) {
            if (consumable) {
                setAnimatorType(ANIMATOR_TYPE_ROTATE)
                alpha = 1f
                // Setting type ROTATE keeps an existing rotateAnimator, so repeated refreshes
                // while consumable do not restart the wobble; alpha is forced to 1 in case a
                // fade-in was cut short.
                if (rotateAnimator == null) {
                    rotateAnimator = createRotateAnimator().apply { start() }
                }
            } else {
                setAnimatorType(ANIMATOR_TYPE_NONE)
                alpha = 1f
            }
        } else {
            setAnimatorType(ANIMATOR_TYPE_FLOAT)
            alpha = 1f
            if (floatAnimator == null) {
                floatAnimator = createFloatAnimator().apply { start() }
            }
        }
    }

    /**
     * The bounds text is formatted from value, not bounds; consumable shows it in place of
     * valueText.
     */
    private fun updateTexts() {
        if (textDirty) {
            textDirty = false
            valueText.text = value.toString()
            boundsText.text = context.getString(R.string.envelope_bounds, value)
            valueText.visibility = if (consumable) View.GONE else View.VISIBLE
            boundsText.visibility = if (consumable) View.VISIBLE else View.GONE
        }
    }

    private fun updateProgress() {
        if (progressDirty) {
            progressDirty = false
            // For example value 3 and bounds 10 give 30, value 15 gives 150 clamped to 100, and a
            // negative value gives 0.
            val progress = if (bounds > 0) {
                (value.toFloat() / bounds * 100).toInt().coerceAtLeast(0).coerceAtMost(100)
            } else {
                1
            }
            progressBar.progress = progress
            progressBar.visibility = if (consumable) View.GONE else View.VISIBLE
        }
    }

    /**
     * setCurrentBg ignores the call when the image is unchanged.
     */
    private fun updateBackground() {
        setCurrentBg(if (consumable) R.drawable.icon_rp_full else R.drawable.icon_rp_normal)
    }

    private fun createFadeInAnimator(): ValueAnimator {
        return ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
            duration = 200
        }
    }

    /**
     * One second per cycle through 0, −5dp, 5dp, −2.5dp, 2.5dp, 0, repeating until cancelled.
     */
    private fun createFloatAnimator(): ValueAnimator {
        val distance = DensityUtils.dp2px(context, 5).toFloat()
        return ObjectAnimator.ofFloat(
            this,
            "translationY",
            0f,
            -distance,
            distance,
            -distance / 2,
            distance / 2,
            0f
        ).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 1000
        }
    }

    /**
     * Swings 0, 20, −20, 10, −10, 0 degrees per second, repeating until cancelled.
     */
    private fun createRotateAnimator(): ValueAnimator {
        return ObjectAnimator.ofFloat(this, "rotation", 0f, 20f, -20f, 20f / 2, -20f / 2, 0f)
            .apply {
                repeatCount = ValueAnimator.INFINITE
                duration = 1000
            }
    }

    // Stops the animators that do not belong to the current animator type
    private fun cancelAnimations() {
        when (animatorType) {
            ANIMATOR_TYPE_FADE_IN -> {
                floatAnimator?.cancel()
                floatAnimator = null
                rotateAnimator?.cancel()
                rotateAnimator = null
                // Each branch also zeroes the properties driven by the animators it stops, so the
                // view does not freeze mid-swing; FLOAT keeps translationY and ROTATE keeps
                // rotation because their own animators own them.
                translationY = 0f
                rotation = 0f
            }

            ANIMATOR_TYPE_FLOAT -> {
                fadeInAnimator?.cancel()
                fadeInAnimator = null
                rotateAnimator?.cancel()
                rotateAnimator = null
                rotation = 0f
            }

            ANIMATOR_TYPE_ROTATE -> {
                fadeInAnimator?.cancel()
                fadeInAnimator = null
                floatAnimator?.cancel()
                floatAnimator = null
                translationY = 0f
            }

            ANIMATOR_TYPE_NONE -> {
                fadeInAnimator?.cancel()
                fadeInAnimator = null
                floatAnimator?.cancel()
                floatAnimator = null
                rotateAnimator?.cancel()
                rotateAnimator = null
                translationY = 0f
                rotation = 0f
            }
        }
    }

    /**
     * Compares the current thread with the main Looper's thread to choose between updating now and
     * posting.
     */
    private fun isMainThread(): Boolean {
        return Thread.currentThread() == Looper.getMainLooper().thread
    }
}
