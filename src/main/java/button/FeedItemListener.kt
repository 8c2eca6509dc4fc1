/*
 * Hears taps on post buttons, with the tapped button's state.
 */
package button

interface FeedItemListener {
    fun onButtonClicked(buttonWidgetVM: ButtonWidgetVM)
}
