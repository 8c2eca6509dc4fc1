/*
 * Keeps an in-memory list of FilterSource objects, fetched from the members repository, mapped
 * through the filter source mapper and mirrored to LiveData on each replacement. The preset
 * setters defer their edits until a schema exists: getSchemaIfNeeded fetches only when the list is
 * empty, and the edit runs in doOnComplete afterwards. Nothing happens until the returned
 * Completable is subscribed. The other methods save, restore, reset, count or inspect every held
 * filter.
 */
package app.members.filters

import io.reactivex.Completable
import io.reactivex.Single
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.messages.onError
import uk.co.valroro.disciple.core.repository.members.MembersRepository
import io.reactivex.disposables.Disposable
import androidx.lifecycle.MutableLiveData

class FiltersStore(
    private val membersRepository: MembersRepository,
    private val filterSourceMapper: FilterSource.FilterSourceMapper,
) {
    private val filters = mutableListOf<FilterSource>()
    private val filtersLiveData = MutableLiveData<List<FilterSource>>()

    fun setFieldValue(fieldId: String, fieldValue: String): Completable {
        return getSchemaIfNeeded().doOnComplete {
            // The field id is matched against each filter's label; when no label matches, the call
            // still completes and changes nothing.
            val filter = filters.find { it.label == fieldId }
            filter?.setAllValues(fieldValue)
        }
    }

    fun setGroupAdmin(groupKey: String): Completable {
        return getSchemaIfNeeded().doOnComplete {
            val filter = filters.find { it.isGm() }
            // If no filter reports isGm, neither the group key nor the field value is set.
            filter?.setGroupKey(groupKey)?.setFieldValue("group_admin", true)
        }
    }

    fun selectGroup(groupKey: String): Completable {
        return getSchemaIfNeeded().doOnComplete {
            val filter = filters.find { it.isGm() }
            filter?.setGroupKey(groupKey)
        }
    }

    fun setNewToCommunity(): Completable {
        return getSchemaIfNeeded().doOnComplete {
            val filter = filters.find { it.isNtc() }
            filter?.setFieldValue("new_to_community", true)
        }
    }

    fun setNewToGroup(groupKey: String): Completable {
        return getSchemaIfNeeded().doOnComplete {
            val filter = filters.find { it.isGm() }
            filter?.setGroupKey(groupKey)?.setFieldValue("new_to_group", true)
        }
    }

    fun resetFilters() {
        filters.forEach {
            it.restoreOriginal()
        }
    }

    fun setFilters(filters: List<FilterSource>) {
        this.filters.clear()
        this.filters.addAll(filters)
        // postValue hands the list to observers later on the main thread, while the in-memory list
        // is already replaced when this returns.
        filtersLiveData.postValue(filters)
    }

    fun clearFilters() {
        filters.forEach {
            it.saveOriginal()
        }
    }

    /**
     * A filter counts as active when hasNtcFields is true; countActiveFilters uses the same test.
     */
    fun hasActiveFilters(): Boolean = filters.any { it.hasNtcFields() }

    fun detach() {
        filters.forEach { it.resetFields() }
    }

    fun countActiveFilters(): Int = filters.count { it.hasNtcFields() }

    fun getFilters(): List<FilterSource> = filters

    // Loads the filter schema only when no filters are held yet
    private fun getSchemaIfNeeded(): Completable {
        // defer checks hasFilters at subscription time rather than when the Completable is built,
        // so a store filled in between skips the fetch.
        return Completable.defer {
            if (hasFilters()) {
                Completable.complete()
            } else {
                // The list is stored before completion is signalled, and a failed fetch reaches
                // the caller as an error.
                getSearchFilters().doOnSuccess { setFilters(it) }.ignoreElement()
            }
        }
    }

    private fun getSearchFilters(): Single<List<FilterSource>> {
        return membersRepository
            .getSearchFilters()
            .map { it.filters.map(filterSourceMapper::toFilterSource) }
    }

    fun getFiltersLiveData() = filtersLiveData

    fun hasFilters() = filters.isNotEmpty()

    fun hasChangedFilters(): Boolean {
        return filters.any {
            it.hasChanges()
        }
    }

    /**
     * Unlike getSchemaIfNeeded this always fetches and replaces the list; failures go to onError
     * along with messagePipe.getMessage().
     */
    fun subscribeToFilters(messagePipe: MessagePipe): Disposable {
        return getSearchFilters()
            .subscribe({ setFilters(it) }, { onError(messagePipe.getMessage(), it) })
    }
}
