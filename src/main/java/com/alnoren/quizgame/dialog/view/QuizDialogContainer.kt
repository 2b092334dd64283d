package com.alnoren.quizgame.dialog.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.dialog.BaseDialog

/**
 * Hosts a dialog and dismisses it on a single tap that starts outside the view with id
 * quiz_dialog_compose, when dismissDialogAfterTouchingOut allows it.
 */
class QuizDialogContainer : FrameLayout {

    /**
     * Whether a tap outside the dialog dismisses it.
     */
    var dismissDialogAfterTouchingOut = true

    /**
     * The dialog hosted by this container.
     */
    lateinit var dialog: BaseDialog<*>

    private val dialogBounds = Rect() // Reused for each touch event.
    private val dialogLocation = intArrayOf(0, 0) // Reused for each touch event.

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr)

    /**
     * Returning false from onDown for touches inside the compose view leaves the gesture
     * unconsumed, so onSingleTapConfirmed only fires for taps that began outside it.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    private val gestureDetector = GestureDetector(context,
            object : GestureDetector.SimpleOnGestureListener() {

                /*
                 * Returns true when the touch lands outside the compose view
                 * that hosts the dialog.
                 */
                override fun onDown(e: MotionEvent): Boolean {
                    // Raw coordinates are screen-based, so dialogLocation must be filled in the
                    // same coordinate space for the comparison below to hold. The dialog must be
                    // assigned before the first touch, or reading it throws.
                    val x = e.rawX.toInt()
                    val y = e.rawY.toInt()

                    // Judge if the touching area is in the inner compose view (where dialog is hosted).
                    dialog.getViewLocation(findViewById(R.id.quiz_dialog_compose), dialogLocation)
                    dialogBounds.set(dialogLocation[0], dialogLocation[1],
                            dialogLocation[0] + findViewById<ConstraintLayout>(R.id.quiz_dialog_compose).width,
                            dialogLocation[1] + findViewById<ConstraintLayout>(R.id.quiz_dialog_compose).height)
                    // Rect.contains includes the left and top edges but not the right and bottom
                    // ones. A zero-sized view gives an empty rect, so every touch counts as
                    // outside.
                    return !dialogBounds.contains(x, y)
                }

                /*
                 * Dismisses the dialog on a single tap when dismissing by touching out is allowed.
                 */
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    if (dismissDialogAfterTouchingOut) {
                        // Dismiss dialog if it allows.
                        dialog.dismiss()
                    }
                    // The tap is consumed even when dismissal is disabled.
                    return true
                }
            })
}
