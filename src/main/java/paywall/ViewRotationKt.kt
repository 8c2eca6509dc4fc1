package paywall

import android.view.View

// Once the view has been laid out, pivots it on its right edge, shifts it and turns it by 45 degrees.
internal fun View.rotateOnLayout() {
    addOnLayoutChangeListener(
        object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removed first so the shift and rotation run once; later layouts would otherwise
                // add the offsets again.
                view.removeOnLayoutChangeListener(this)
                pivotX = 1f
                pivotY = .5f
                // Offsets use integer division, e.g. width 64 gives x += 32 - 2 = 30 and y -= 8 +
                // 2 = 10.
                x += measuredWidth / 2 - measuredWidth / 32
                y -= measuredWidth / 8 + measuredWidth / 32
                rotation = 45f
            }
        }
    )
}
