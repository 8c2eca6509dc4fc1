// Stand-in for com.xiaofeng.android:flowlayoutmanager, which the registry here does not serve: the side
// each line of a FlowLayoutManager keeps its items to.
package com.xiaofeng.flowlayoutmanager

enum class Alignment {
    LEFT,
    RIGHT,
    CENTER
}
