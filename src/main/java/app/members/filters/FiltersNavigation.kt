/*
 * Builds a FiltersNavigation whose factory registers the filters result contract and forwards each
 * result to the given callback, then binds it to the fragment's lifecycle.
 */
package app.members.filters

import androidx.fragment.app.Fragment
import uk.co.valroro.domain.members.filters.FiltersActivity
import uk.co.valroro.domain.members.filters.FiltersNavigation

fun Fragment.createFiltersNavigation(): FiltersNavigation {
    val filtersNavigation = FiltersNavigation(
        { onResult ->
            registerForActivityResult(FiltersActivity.FiltersResultContract()) { result ->
                onResult(result)
            }
        }
    )

    // FiltersNavigation must be a LifecycleObserver for this to compile, so it receives this
    // fragment's lifecycle events.
    lifecycle.addObserver(filtersNavigation)

    return filtersNavigation
}
