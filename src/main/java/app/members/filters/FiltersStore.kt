package app.members.filters

import androidx.lifecycle.u_2
import io.reactivex.Completable
import je.c_2
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.repository.members.MembersRepository

class FiltersStore(
    private val membersRepository: MembersRepository,
    private val filterSourceMapper: FilterSource.FilterSourceMapper,
) {
    private val filters = mutableListOf<FilterSource>()
    private val filtersLiveData = u_2<List<FilterSource>>()

    fun setFieldValue(fieldId: String, fieldValue: String): Completable {
        // Edits run only after the schema is loaded; if no filter has this label, nothing changes
        // and the call still completes.
        return getSchemaIfNeeded().k {
            val filter = filters.find { it.label == fieldId }
            filter?.setAllValues(fieldValue)
        }
    }

    fun setGroupAdmin(groupKey: String): Completable {
        return getSchemaIfNeeded().k {
            val filter = filters.find { it.isGm() }
            // Sets the group first, then marks group_admin on the same filter; does nothing when
            // no isGm filter exists.
            filter?.setGroupKey(groupKey)?.setFieldValue("group_admin", true)
        }
    }

    fun selectGroup(groupKey: String): Completable {
        return getSchemaIfNeeded().k {
            val filter = filters.find { it.isGm() }
            filter?.setGroupKey(groupKey)
        }
    }

    fun setNewToCommunity(): Completable {
        return getSchemaIfNeeded().k {
            val filter = filters.find { it.isNtc() }
            filter?.setFieldValue("new_to_community", true)
        }
    }

    fun setNewToGroup(groupKey: String): Completable {
        return getSchemaIfNeeded().k {
            val filter = filters.find { it.isGm() }
            filter?.setGroupKey(groupKey)?.setFieldValue("new_to_group", true)
        }
    }

    fun resetFilters() {
        filters.forEach {
            it.restoreOriginal()
        }
    }

    /**
     * The list is cleared and refilled rather than replaced, so callers holding the list from
     * getFilters see the new contents.
     */
    fun setFilters(filters: List<FilterSource>) {
        this.filters.clear()
        this.filters.addAll(filters)
        // Observers receive the list that was passed in, not the internal copy.
        filtersLiveData.m(filters)
    }

    fun clearFilters() {
        filters.forEach {
            it.saveOriginal()
        }
    }

    /**
     * A filter counts as active only when hasNtcFields is true, the same test the search mapper
     * uses.
     */
    fun hasActiveFilters(): Boolean = filters.any { it.hasNtcFields() }

    fun detach() {
        filters.forEach { it.resetFields() }
    }

    fun countActiveFilters(): Int = filters.count { it.hasNtcFields() }

    fun getFilters(): List<FilterSource> = filters

    // Loads the filter schema only when no filters are held yet
    private fun getSchemaIfNeeded(): Completable {
        // Wrapped in a deferred call so the hasFilters check runs on each subscription, not when
        // the call is built; later calls reuse the loaded list.
        return Completable.j {
            if (hasFilters()) {
                Completable.g()
            } else {
                getSearchFilters().k { setFilters(it) }.s()
            }
        }
    }

    private fun getSearchFilters(): fe.u_2<List<FilterSource>> {
        return membersRepository
            .getSearchFilters()
            .u { it.filters.map(filterSourceMapper::map) }
    }

    fun getFiltersLiveData() = filtersLiveData

    fun hasFilters() = filters.isNotEmpty()

    fun hasChangedFilters(): Boolean {
        return filters.any {
            it.hasChanges()
        }
    }

    /**
     * Always fetches, even when filters are held, and replaces them; errors go to the message
     * pipe.
     */
    fun subscribeToFilters(messagePipe: MessagePipe): c_2 {
        return getSearchFilters()
            .z({ setFilters(it) }, { messagePipe.onError(it) })
    }
}
