/*
 * Lets the user pick a GIF: trending results load on open and whenever the search box is emptied,
 * a search runs on the keyboard action, and scrolling near the end loads the next page into a
 * two-column grid. Tapping a result opens GiphyDetailActivity with a shared-element transition.
 * When that screen returns data carrying "GIPHY_PARCELABLE", the same Intent is passed back as
 * this activity's result and the activity finishes. GifResultContract lets a caller launch this
 * screen and read the chosen GifResult, or null.
 */
package uk.co.valroro.domain.giphy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import binding.bindEditorAction
import dagger.hilt.android.AndroidEntryPoint
import giphy.BaseActivity
import app.giphy.GiphyAdapter
import app.giphy.GiphyViewModel
import javax.inject.Inject
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.giphy.GiphyRepository
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult
import uk.co.valroro.view.DiscipleRecyclerView
import view.addLoadMoreListener
import view.hideKeyboard
import app.ui.window.BaseViewModelFactory as ViewModelFactory

@AndroidEntryPoint
class GiphyActivity : BaseActivity() {
    @Inject
    lateinit var giphyRepository: GiphyRepository

    private val viewModel by lazy {
        // Read first in onCreate after super.onCreate, so the injected giphyRepository is set
        // before the factory builds the view model.
        ViewModelProvider(this, ViewModelFactory { GiphyViewModel(giphyRepository) })[GiphyViewModel::class.java]
    }
    /**
     * The adapter passes the tapped result together with its image view, so the image can serve as
     * the shared element.
     */
    private val resultsAdapter = GiphyAdapter(::onItemClick)


    private fun onItemClick(result: GifResult, image: View) {
        // The tapped image is the shared element, named "zoomy" for the transition.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this,
            image,
            "zoomy"
        )
        val intent = Intent(this, GiphyDetailActivity::class.java)
        intent.putExtra("GIPHY_PARCELABLE", result)
        // Request code 1 is sent, but onActivityResult checks neither it nor the result code; only
        // the presence of the extra matters.
        ActivityCompat.startActivityForResult(this, intent, 1, options.toBundle())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && data.hasExtra("GIPHY_PARCELABLE")) {
            // Forwarding the detail screen's Intent unchanged keeps the GIF under
            // "GIPHY_PARCELABLE", where GifResultContract.parseResult reads it.
            setResult(RESULT_OK, data)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_giphy)

        val edittext = findViewById<EditText>(R.id.giphy_search_term)!!

        // Returning true consumes the editor action once the search has started and the keyboard
        // is hidden.
        edittext.bindEditorAction { view, _, _ ->
            viewModel.search(view!!.text.toString())
            view.hideKeyboard()
            true
        }

        val resultsRecyclerView = findViewById<DiscipleRecyclerView>(R.id.recycler)!!
        resultsRecyclerView.layoutManager = GridLayoutManager(resultsRecyclerView.context, 2)
        // Paging is driven by scrolling; each load-more event asks the view model for the next
        // page of the current query.
        resultsRecyclerView.addLoadMoreListener { viewModel.runNextPage() }
        resultsRecyclerView.adapter = resultsAdapter
        viewModel.results.observe(this) { results ->
            resultsAdapter.setList(results)
        }

        edittext.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Typing alone never searches; only clearing the box reverts the grid to trending.
                if (editable.toString().isEmpty()) {
                    viewModel.loadTrending()
                }
            }
        })

        // Fills the grid before the user types anything.
        viewModel.loadTrending()
    }


    class GifResultContract : ActivityResultContract<Unit, GifResult?>() {

        override fun createIntent(context: Context, input: Unit) =
            Intent(context, GiphyActivity::class.java)


        /**
         * For example, RESULT_CANCELED gives null, and RESULT_OK with a null Intent also gives
         * null; otherwise the extra is returned, which is null if it is absent.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): GifResult? {
            return when {
                resultCode != Activity.RESULT_OK -> null
                intent == null -> null
                else -> {
                    if (Build.VERSION.SDK_INT >= 33) {
                        intent.getParcelableExtra("GIPHY_PARCELABLE", GifResult::class.java)
                    } else {
                        @Suppress("DEPRECATION") intent.getParcelableExtra("GIPHY_PARCELABLE")
                    }
                }
            }
        }
    }
}
