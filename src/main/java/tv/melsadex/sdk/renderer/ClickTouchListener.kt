/*
 * Treats a touch sequence as a click only if the finger stays near where it went down. The down
 * event records the point and arms the click, a large move disarms it, and the up event fires
 * onClick while it is still armed.
 */
package tv.melsadex.sdk.renderer

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

internal class ClickTouchListener constructor(private val clickListener: ClickListener)
    : View.OnTouchListener {

    private var pressed : Boolean = false
    private var downX : Float = 0.0f
    private var downY : Float = 0.0f

    internal interface ClickListener {
        fun onClick(v: View?)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent): Boolean {

        when (event.action and MotionEvent.ACTION_MASK) {

            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                pressed = true
            }
            // Moving more than 20px away from the touch-down point cancels the click
            MotionEvent.ACTION_MOVE -> if (pressed && (Math.abs(downX - event.x) > 20 || Math.abs(
                    downY - event.y
                ) > 20)
            ) {
                // For example, down at (100,100) then move to (121,100) gives 21 > 20, so the
                // click is dropped. A move of exactly 20 keeps it.
                pressed = false
            }

            MotionEvent.ACTION_UP -> {
                if (pressed) {
                    clickListener.onClick(v)
                }
            }
        }

        // Every event is consumed, so the view's own touch handling never sees these events.
        return true
    }
}
