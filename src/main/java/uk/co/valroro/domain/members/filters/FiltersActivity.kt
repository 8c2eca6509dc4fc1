/*
 * Shows the member filter screen. It inflates the filters layout into the main container and
 * rebuilds one SearchFilterView per labelled filter each time the store's LiveData emits. The view
 * model's loadFilters runs after the observer is attached, so the screen renders any emission it
 * triggers. Clear detaches the store and clears each FilterField child. Apply finishes with
 * RESULT_OK, while Back resets the store first and leaves the result unset. FiltersResultContract
 * turns that result code into a Result for callers.
 */
package uk.co.valroro.domain.members.filters

import actionbar.ActionBarSettings
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import search.filter.FilterField
import search.filter.SearchFilterView
import memberfilters.BaseActivity
import app.members.filters.FiltersStore
import uk.co.valroro.cvgnation.R
import view.onClick as bind
import view.setButtonEnabled as style

class FiltersActivity : BaseActivity() {

    private val viewModel: FiltersActivityVM by viewModels()

    private lateinit var applyButton: TextView
    private lateinit var clearButton: TextView
    private lateinit var filtersContainer: ViewGroup
    private lateinit var selectedCountView: TextView

    /**
     * Must be assigned before onCreate reaches the observer, because reading an unset lateinit
     * throws UninitializedPropertyAccessException.
     */
    lateinit var filtersDataSource: FiltersStore

    /**
     * Resets the store before finishing. No result is set, so the caller gets the default
     * RESULT_CANCELED, which the contract maps to failure.
     */
    override fun onBackPressed() {
        filtersDataSource.resetFilters()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        LayoutInflater.from(this).inflate(
            R.layout.activity_members_filters,
            findViewById(R.id.container),
            true
        )

        actionBarManager().bindViews(this)
        actionBarManager().applySettings(this, ActionBarSettings.MemberFilters(this))

        applyButton = findViewById(R.id.apply_button)!!
        clearButton = findViewById(R.id.btn_clear)!!
        filtersContainer = findViewById(R.id.filtersView)!!
        selectedCountView = findViewById(R.id.selectedCount)!!

        // Each emission removes all views and rebuilds them. For labels Age, null and Town, two
        // views are added and Age's divider is hidden.
        filtersDataSource.getFiltersLiveData().observe(this) { filters ->
            filtersContainer.removeAllViews()
            filters.forEachIndexed { index, filter ->
                if (filter.label?.isNotBlank() == true) {
                    val filterView = SearchFilterView(this).apply {
                        // Passes updateViews as the view's callback, so the buttons and the count
                        // are recomputed from the store rather than from the view.
                        bind(filter) { updateViews() }
                        // Only the first filter's view loses its divider. If filter 0 has a blank
                        // label, every shown view keeps one.
                        if (index == 0) hideDivider()
                    }
                    filtersContainer.addView(filterView)
                }
            }
        }

        viewModel.loadFilters()

        clearButton.bind {
            filtersDataSource.detach()

            // Reset every filter field currently shown
            val view = 0..filtersContainer.childCount - 1
            view.forEach { index ->
                val item = filtersContainer.getChildAt(index)
                if (item is FilterField) {
                    item.clear()
                }
            }
        }

        applyButton.setOnClickListener {
            // RESULT_OK is the only code that the contract maps to success.
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Enables Clear when any filter is active and Apply only when filters changed. It formats the
     * active count into n_selected.
     */
    private fun updateViews() {
        clearButton.style(filtersDataSource.hasActiveFilters())
        applyButton.style(filtersDataSource.hasChangedFilters())
        selectedCountView.text = getString(
            R.string.n_selected,
            filtersDataSource.countActiveFilters()
        )
    }

    class FiltersResultContract : ActivityResultContract<Unit, Result<Unit>>() {
        override fun createIntent(context: Context, input: Unit): Intent =
            Intent(context, FiltersActivity::class.java)

        override fun parseResult(resultCode: Int, intent: Intent?): Result<Unit> =
            toResult(resultCode, intent)

        /**
         * Ignores the intent. Any code other than RESULT_OK, including cancellation, becomes a
         * failure holding an InterruptedException.
         */
        fun toResult(resultCode: Int, intent: Intent?): Result<Unit> {
            return if (resultCode == Activity.RESULT_OK)
                Result.success(Unit)
            else
                Result.failure(InterruptedException("Filters page was closed"))
        }
    }

}
