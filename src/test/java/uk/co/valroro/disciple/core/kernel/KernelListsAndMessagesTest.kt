/*
 * Tests small kernel pieces: an EndlessList's first state and how an error state reports once and
 * keeps its records; onSuccess, which passes a Right's value on and turns a Left into a NoInternet
 * or error message on a LiveData; DiscipleEventBus handing posted events to its subscribers; and
 * FutureBarrier handing a result between threads and failing when cancelled or timed out.
 */
package uk.co.valroro.disciple.core.kernel

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import java.net.ConnectException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.kernel.eventbus.InAppEvent
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.list.EndlessListManagerImpl
import uk.co.valroro.disciple.core.kernel.list.handleError
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.messages.onSuccess
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.multithread.FutureBarrier

@RunWith(RobolectricTestRunner::class)
class KernelListsAndMessagesTest {

    /**
     * The smallest row type the list needs: only an id, through WithEntityId.
     */
    private data class Row(override val id: String) : WithEntityId

    @Test
    fun endlessListStartsNotReadyAndAnErrorIsReportedOnceThenKeepsItsRecords() {
        val manager = EndlessListManagerImpl<Row>()
        // A new manager's list starts NotReady and empty.
        assertTrue(manager.list.value is EndlessList.NotReady)
        assertTrue(manager.list.value!!.list.isEmpty())

        val records = listOf(Row("1"), Row("2"))
        val reported = mutableListOf<BasicError>()
        val failed: EndlessList<Row> = EndlessList.Error(records, BasicError(errorMessage = "down"))
        // handleError on an Error calls the callback and returns a Ready with the same records; on
        // that Ready, the second call does not call it, so "down" is reported once.
        val recovered = failed.handleError { reported += it.error }
        recovered.handleError { reported += it.error }

        assertTrue(recovered is EndlessList.Ready)
        assertEquals(records, recovered.list)
        assertEquals(listOf("down"), reported.map { it.errorMessage })
    }

    @Test
    fun messagePipeTellsNoInternetFromOtherErrorsAndPassesSuccesses() {
        val message = MutableLiveData<MessagePipe.Message>()
        var received: Int? = null

        Either.Right(7).onSuccess(message) { received = it }
        assertEquals(7, received)

        // An error caused by a ConnectException becomes NoInternet; the value is read only after
        // the main looper runs.
        Either.Left(BasicError(ConnectException("refused"))).onSuccess<Int>(message) {}
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MessagePipe.Message.NoInternet, message.value)

        val error = BasicError(errorMessage = "server")
        Either.Left(error).onSuccess<Int>(message) {}
        shadowOf(Looper.getMainLooper()).idle()
        // Any other error reaches the LiveData wrapped in ErrorMessage, which is compared by
        // equality.
        assertEquals(MessagePipe.Message.ErrorMessage(error), message.value)
    }

    @Test
    fun eventBusHandsEachPostedEventToSubscribers() {
        val bus = DiscipleEventBus()
        // The test observer subscribes before the post, so it receives the event.
        val observer = bus.event.test()
        bus.postEvent(InAppEvent.Unauthenticated)
        observer.assertValue(InAppEvent.Unauthenticated)
    }

    @Test
    fun futureBarrierHandsOverTheResultAndFailsWhenCancelledOrTimedOut() {
        val barrier = FutureBarrier<String>()
        // The result is set on another thread; get blocks until it arrives.
        Thread { barrier.setResult("done") }.start()
        assertEquals("done", barrier.get())

        val cancelled = FutureBarrier<String>()
        cancelled.cancel(true)
        // After cancel, get throws a RuntimeException; a timed get on a barrier that never gets a
        // result fails after 10 ms.
        assertTrue(runCatching { cancelled.get() }.exceptionOrNull() is RuntimeException)
        assertTrue(runCatching { FutureBarrier<String>().get(10, TimeUnit.MILLISECONDS) }.isFailure)
    }
}
