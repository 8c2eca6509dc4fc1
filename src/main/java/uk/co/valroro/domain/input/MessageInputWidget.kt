/*
 * A chat input view that inflates its layout, takes an optional hint from its styled attributes,
 * and enables the send control only while the field holds text. bind attaches a view model: each
 * send event clears the field, the sending LiveData swaps the send button for a progress bar, and
 * the errors LiveData replaces the hint and locks input. unsubscribe disposes the send
 * subscription, removes both observers and drops the view model. bind calls unsubscribe first, so
 * rebinding to another view model leaves nothing attached to the old one.
 */
package uk.co.valroro.domain.input

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import app.messageinput.MessageInputWidgetViewModel as CardStyler
import app.theme.ColorRole
import uk.co.valroro.cvgnation.R
import app.lifecycle.ViewModelBinder

class MessageInputWidget @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ViewModelBinder<CardStyler> {

    private val sendButton: ImageView
    private val sendContainer: ViewGroup
    private val messageField: EditText
    private val progressBar: ProgressBar
    /**
     * Set by bind and cleared by unsubscribe; a send tap while no view model is bound does nothing
     * because of the safe call in onSendClicked.
     */
    override var vm: CardStyler? = null
    private var subscription: Disposable? = null

    /**
     * Both observers are kept as fields so that unsubscribe can remove these exact instances.
     */
    private val sendingObserver = Observer<Boolean> { setSending(it) }
    private val errorObserver = Observer<String?> { showHint(it) }

    /**
     * Default hint, which showHint(null) restores after an error clears.
     */
    private var hint = context.getString(R.string.type_your_message)

    init {
        context.obtainStyledAttributes(attrs, R.styleable.MessageInputWidget, 0, 0).apply {
            // Index 0 is the first attribute of the MessageInputWidget styleable; a present but
            // null string keeps the default hint.
            if (hasValue(0)) {
                hint = getString(0) ?: hint
            }
            // A TypedArray must be recycled after reading.
            recycle()
        }

        // With attachToRoot true the inflated children join this RelativeLayout, which is why the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.widget_message_input, this, true)

        setBackgroundColor(ColorRole.POST_BACKGROUND.colorInt(context))

        sendButton = findViewById<ImageView>(R.id.btn_send)!!
        sendContainer = findViewById<ViewGroup>(R.id.btn_send_container)!!
        messageField = findViewById<EditText>(R.id.fm_chat_content)!!
        progressBar = findViewById<ProgressBar>(R.id.progress_bar_send)!!

        messageField.hint = hint

        // The field starts empty, so send starts disabled; from here the text watcher keeps both
        // flags in step with the text.
        sendContainer.isEnabled = false
        sendButton.isEnabled = false

        sendContainer.setOnClickListener {
            onSendClicked()
        }

        messageField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Typing "a" enables the button and the container; deleting back to empty
                    // disables both again.
                    val isSendEnabled = it.isNotEmpty()
                    sendButton.isEnabled = isSendEnabled
                    sendContainer.isEnabled = isSendEnabled
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    private fun onSendClicked() {
        val message = messageField.text.toString()
        vm?.send(message)
    }

    /**
     * A non-null hint is error text: it replaces the hint and locks the field and send controls.
     * Null restores the default hint, unlocks the field and recomputes send enablement from the
     * current text.
     */
    private fun showHint(hint: String?) {
        sendButton.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        if (hint != null) {
            messageField.hint = hint
            messageField.isEnabled = false
            sendButton.isEnabled = false
            sendContainer.isEnabled = false
        } else {
            messageField.hint = this.hint
            messageField.isEnabled = true
            val isSendEnabled = !messageField.text.isNullOrEmpty()
            sendButton.isEnabled = isSendEnabled
            sendContainer.isEnabled = isSendEnabled
        }
    }

    /**
     * Clearing the text fires the watcher, which disables send because the field is now empty.
     */
    private fun clearAndEnable() {
        sendButton.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        messageField.setText("")
        messageField.isEnabled = true
    }

    fun setSingleLineMode() {
        messageField.setLines(1)
        messageField.setSingleLine(true)
    }

    override fun bind(owner: LifecycleOwner, vm: CardStyler) {
        unsubscribe()
        this.vm = vm

        // Passing an error consumer stops RxJava from treating a stream error as unhandled; after
        // an error the stream ends, so no later send clears the field.
        subscription = vm.sendEvents
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ clearAndEnable() }, IgnoreErrorHandler)

        vm.sending.observe(owner, sendingObserver)
        vm.errors.observe(owner, errorObserver)
    }

    /**
     * While sending, the button gives way to the progress bar and the field and send container are
     * locked. Afterwards the container follows the send button's enabled flag again.
     */
    private fun setSending(isSending: Boolean) {
        sendButton.visibility = if (isSending) View.GONE else View.VISIBLE
        progressBar.visibility = if (isSending) View.VISIBLE else View.GONE
        messageField.isEnabled = !isSending
        // The send button's own flag is left untouched here, so it still reflects the text; with
        // an empty field the container stays disabled after sending ends.
        sendContainer.isEnabled = !isSending && sendButton.isEnabled
    }


    /**
     * Each step tolerates having no subscription or view model, so this can run before any bind.
     */
    override fun unsubscribe() {
        subscription?.dispose()
        subscription = null
        vm?.sending?.removeObserver(sendingObserver)
        vm?.errors?.removeObserver(errorObserver)
        vm = null
    }

    private object IgnoreErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // errors of the send stream are ignored
        }

    }
}
