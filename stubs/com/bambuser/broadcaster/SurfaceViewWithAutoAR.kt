// Stand-in for Bambuser's Broadcaster SDK video surface (com.bambuser.broadcaster.SurfaceViewWithAutoAR),
// which is not served here: a plain SurfaceView that layouts can inflate.
package com.bambuser.broadcaster

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

class SurfaceViewWithAutoAR @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr)
