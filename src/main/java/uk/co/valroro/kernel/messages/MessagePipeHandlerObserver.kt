/*
 * Shows messages from MessagePipe instances to the user. Each observed pipe's LiveData feeds one
 * shared observer, which draws a Snackbar on the given view or, when no view is set, a Toast built
 * from the application context. Each message type maps to one presentation, and NoMessage shows
 * nothing. Pipes added through observePipe are kept in a set, so that ON_DESTROY can clear their
 * messages, unhook the observer and drop the view references.
 */
package uk.co.valroro.kernel.messages

import android.app.Application
import android.graphics.Color
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import app.styling.appComponent
import app.styling.withAlphaFloat
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

class MessagePipeHandlerObserver(
    private val context: Application,
    private var view: View?,
    private var fallbackView: View?
) : LifecycleEventObserver {

    /**
     * Pipes are tracked only for teardown, and the Set keeps a pipe added twice from being handled
     * twice.
     */
    private val pipes: MutableSet<MessagePipe> = mutableSetOf()
    /**
     * One observer instance is shared by every pipe, so removeObserver in detachPipes finds it on
     * each.
     */
    private val messageObserver = Observer<MessagePipe.Message> { message ->
        showMessage(message)
    }

    /**
     * Colours come from the withAlphaFloat helper at full alpha; the text view is looked up by the
     * snackbar_text id and skipped if it is absent.
     */
    private fun makeGreenSnackbar(view: View, text: String): Snackbar {
        val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT)
        val snackbarLayout = snackbar.view
        snackbarLayout.setBackgroundColor(0x1963e.withAlphaFloat(1f))
        snackbarLayout.findViewById<TextView>(R.id.snackbar_text)
            ?.setTextColor(0xf4faf5.withAlphaFloat(1f))
        snackbar.setActionTextColor(0xf4faf5.withAlphaFloat(1f))

        return snackbar
    }

    private fun makeRegularSnackbar(view: View, text: String): Snackbar {
        val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT)

        return snackbar
    }

    private fun makePostTintSnackbar(view: View, text: String): Snackbar {
        // The text is parsed as HTML in compact mode, so tags in the message render as styling,
        // and the colours are looked up by name from the app component.
        val snackbar = Snackbar.make(view, HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT), Snackbar.LENGTH_LONG)
        snackbar.setBackgroundTint(view.context.appComponent().getColor("post_tint"))
        snackbar.setTextColor(view.context.appComponent().getColor("post_background"))
        snackbar.setActionTextColor(view.context.appComponent().getColor("post_background"))

        return snackbar
    }

    private fun makeErrorSnackbar(view: View, basicError: BasicError): Snackbar {
        val snackbar = Snackbar.make(
            view,
            basicError.errorMessage,
            Snackbar.LENGTH_SHORT
        )
        val snackbarLayout = snackbar.view
        snackbarLayout.setBackgroundColor(Color.RED)
        snackbarLayout.findViewById<TextView>(R.id.snackbar_text)
            ?.setTextColor(0xf4faf5.withAlphaFloat(1f))
        snackbar.setActionTextColor(0xf4faf5.withAlphaFloat(1f))

        return snackbar
    }

    private fun showToast(message: MessagePipe.Message) {
        // This Toast path is used when no view is set, and error variants show as plain text
        // instead of the red snackbar.
        val toast = when (message) {
            is MessagePipe.Message.ErrorResMessage -> {
                Toast.makeText(
                    context,
                    context.getString(message.textRes),
                    Toast.LENGTH_SHORT
                )
            }
            is MessagePipe.Message.ErrorMessage -> {
                // Of the types handled here, only ErrorMessage is also logged, together with its
                // exception.
                Timber.e(message.basicError.exception, message.basicError.errorMessage)
                Toast.makeText(
                    context,
                    message.basicError.errorMessage,
                    Toast.LENGTH_SHORT
                )
            }
            is MessagePipe.Message.TextMessage -> {
                Toast.makeText(context, message.message, Toast.LENGTH_SHORT)
            }
            is MessagePipe.Message.NoInternet -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.no_internet_connection),
                    Toast.LENGTH_SHORT
                )
            }
            is MessagePipe.Message.NoMessage -> {
                null
            }
        }
        toast?.show()
    }

    fun showMessage(message: MessagePipe.Message) {
        // A non-null view selects a Snackbar; once ON_DESTROY has nulled the view, a direct call
        // falls back to a Toast.
        view?.let {
            showSnackbar(it, message)
        } ?: run {
            showToast(message)
        }
    }

    private fun showSnackbar(view: View, message: MessagePipe.Message) {
        val snackbar = when (message) {
            is MessagePipe.Message.ErrorResMessage -> {
                // A string resource is wrapped in a BasicError so it gets the same error styling.
                val error = BasicError(errorMessage = view.context.getString(message.textRes))
                makeErrorSnackbar(view, error)
            }
            is MessagePipe.Message.ErrorMessage -> {
                Timber.e(
                    message.basicError.exception,
                    message.basicError.errorMessage
                )
                makeErrorSnackbar(view, message.basicError)
            }
            is MessagePipe.Message.TextMessage -> {
                when (message.style) {
                    MessagePipe.SnackBarStyle.GREEN -> {
                        makeGreenSnackbar(view, message.message)
                    }
                    MessagePipe.SnackBarStyle.REGULAR -> {
                        makeRegularSnackbar(view, message.message)
                    }
                    MessagePipe.SnackBarStyle.POST_TINT -> {
                        makePostTintSnackbar(view, message.message)
                    }
                }
            }
            is MessagePipe.Message.NoInternet -> {
                // Shown on the fallback view when one is set
                val fallbackView = fallbackView ?: view
                // The text still comes from the primary view's context.
                makeErrorSnackbar(
                    fallbackView,
                    BasicError(-1, errorMessage = view.context.getString(R.string.no_internet_connection))
                )
            }
            is MessagePipe.Message.NoMessage -> {
                null
            }
        }

        // Each shown snackbar gets a DISMISS action that closes it, while NoMessage leaves
        // snackbar null so neither call runs.
        snackbar?.setAction("DISMISS") { snackbar.dismiss() }
        snackbar?.show()
    }

    fun observePipe(owner: LifecycleOwner, messagePipe: MessagePipe) {
        pipes.add(messagePipe)
        // LiveData ignores a repeat observe of this observer with the same owner, but throws
        // IllegalArgumentException if the same pipe is observed again with a different owner.
        messagePipe.getMessage().observe(owner, messageObserver)
    }

    private fun detachPipes() {
        // Each pipe has clearMessages called and the shared observer removed, and the set is then
        // emptied so a later observePipe starts fresh.
        pipes.forEach { pipe ->
            pipe.clearMessages()
            pipe.getMessage().removeObserver(messageObserver)
        }
        pipes.clear()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_DESTROY is handled, and dropping both view references means this object no
        // longer holds the destroyed views.
        if (event == Lifecycle.Event.ON_DESTROY) {
            view = null
            fallbackView = null
            detachPipes()
        }
    }
}
