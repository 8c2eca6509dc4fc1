/*
 * Holds the events screen's state as LiveData fed by Rx streams from an events repository. Loaded
 * lists go into an endless list manager, whose list stream is mirrored into eventList, while
 * single-event loads and RSVP updates post one-shot results. Every subscription joins one
 * disposable bag that is disposed with the ViewModel, and any failure is logged and raises
 * errorFlag.
 */
package app.events

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import app.core.data.SingleUseEvent as Event

import timber.log.Timber

import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.list.EndlessListManager
import uk.co.valroro.disciple.core.kernel.list.EndlessListManagerImpl
import uk.co.valroro.disciple.core.repository.events.EventsRepository
import uk.co.valroro.disciple.core.repository.events.model.entity.Event2
import uk.co.valroro.disciple.core.repository.events.model.entity.EventListEntry
import uk.co.valroro.disciple.core.repository.events.model.entity.EventRsvp

class EventsViewModel(private val eventsRepository: EventsRepository) : ViewModel(){

    val eventList = MutableLiveData<EndlessList<EventListEntry>>()
    val eventDetail = MutableLiveData<Event<Event2>>()
    val errorFlag = MutableLiveData<Boolean>()
    val rsvpResult = MutableLiveData<Event<Event2>>()
    /**
     * Disposing this in onCleared cancels all pending repository calls and the manager
     * subscription.
     */
    private val bag = CompositeDisposable()
    private val listManager: EndlessListManager<EventListEntry> = EndlessListManagerImpl()

    init{
        // setValue runs synchronously, so observers see NotReady before any posted list arrives.
        eventList.setValue(EndlessList.NotReady<EventListEntry>(emptyList()))
        // Subscribing here means later refresh results reach eventList without another call.
        observeList()
    }

    override fun onCleared() {
        bag.dispose()
    }

    /**
     * Searches only the last list delivered to eventList, returning null before any list arrives
     * or when no entry has that id.
     */
    fun findEntry(eventId: String): EventListEntry?  = eventList.value?.list?.find { it.id == eventId }

    fun loadEvent(eventId: String){
        eventsRepository.getEvent(eventId)
                .subscribeOn(Schedulers.io())
                .subscribeBy ({ Timber.e(it, "loadEvent($eventId)"); flagError()},
                { eventDetail.postValue(Event(it)) }).addTo(bag)
    }

    fun refresh(){
        // Results go to the list manager, not eventList; the observeList subscription posts them
        // on.
        eventsRepository.loadEvents().subscribeOn(Schedulers.io()).subscribeBy(
                {Timber.e(it, "refresh()"); flagError()},
                { listManager.set(it) }).addTo(bag)
    }

    fun observeList(){
        listManager.list.subscribeBy(
                onError = { Timber.e( it, "error of observing list manager"); flagError() }, onNext = {eventList.postValue(it)}).addTo(bag)
    }

    fun updateRsvp(queryEvent: Event2, rsvp : EventRsvp){
        eventsRepository.updateRsvp(queryEvent.id, rsvp)
                .subscribeOn(Schedulers.io())
                .doOnSuccess { updated ->
                    // Replace the updated event's entry in the current list
                    listManager.set((listManager.list.value as EndlessList<EventListEntry>?)?.list?.map {
                        if(it.id == updated.id)  EventListEntry.EventEntry(updated)
                        else it
                    } ?: emptyList())
                }
                .subscribeBy (
                        {Timber.e(it, "onUpdateEventRsvp(${queryEvent.id}, ${rsvp})"); flagError()},
                        {rsvpResult.postValue(Event(it))})
                .addTo(bag)
    }

    /**
     * postValue lets background callbacks flag errors; several quick posts may reach observers as
     * one true.
     */
    fun flagError() {errorFlag.postValue(true) }


}
