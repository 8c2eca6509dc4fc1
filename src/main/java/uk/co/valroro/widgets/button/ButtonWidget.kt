/*
 * A text button that follows a view model's LiveData: bind drops any earlier view model, stores
 * the new one and observes its data, so each ButtonData emitted sets the label. Clicks are passed
 * to the stored view model's onClick. unsubscribe removes the observer and clears the reference,
 * so clicks after it do nothing.
 */
package uk.co.valroro.widgets.button

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.lifecycle.ViewModelBinder
import button.ButtonWidgetVM
import button.ButtonData
import uk.co.valroro.cvgnation.R

class ButtonWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewModelBinder<ButtonWidgetVM> {

    override var vm: ButtonWidgetVM? = null

    /**
     * A single observer instance is kept so that unsubscribe removes exactly the one that bind
     * registered.
     */
    private val observer = Observer<ButtonData> {
        onButtonChanged(it)
    }

    private lateinit var postActionButton: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_button, this, true)
        postActionButton = findViewById(R.id.post_action_button)!!
        postActionButton.setOnClickListener {
            onButtonClicked(it)
        }
    }

    private fun onButtonClicked(view: View) {
        vm?.onClick()
    }

    private fun onButtonChanged(buttonData: ButtonData?) {
        setButton(buttonData)
    }

    private fun setButton(buttonData: ButtonData?) {
        // Null data leaves the previous label in place.
        buttonData?.let {
            postActionButton.text = buttonData.text
        }
    }

    override fun bind(owner: LifecycleOwner, vm: ButtonWidgetVM) {
        unsubscribe()
        this.vm = vm
        vm.data.observe(owner, observer)
    }

    override fun unsubscribe() {
        vm?.data?.removeObserver(observer)
        vm = null
    }
}
