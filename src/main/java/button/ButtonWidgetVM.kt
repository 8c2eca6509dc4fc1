/*
 * Holds a post button's data for views to observe and reports taps to the feed listener, passing
 * itself so the listener can read data.
 */
package button

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class ButtonWidgetVM(private val listener: FeedItemListener? = null) {

    private val buttonLiveData = MutableLiveData<ButtonData>()
    val data: LiveData<ButtonData> = buttonLiveData

    fun bind(id: Int, text: String, url: String?, secret: Boolean, productName: String?) {
        buttonLiveData.value = ButtonData(id, text, url, secret, productName)
    }

    fun onClick() {
        listener?.onButtonClicked(this)
    }
}
