/*
 * Lets the user pick one group from the signed-in account's accessible groups and hands it back to
 * the caller. onCreate reads any earlier choice from the "GROUP" extra, builds the adapter with
 * that preselection and shows an empty list. loadGroups then fetches the user on an io thread and
 * fills the list on the main thread. A row tap reaches finishWithGroup, which returns the group
 * under the same "GROUP" key with RESULT_OK, and SelectGroupContract writes and parses that key on
 * the caller's side, turning the outcome into a Result.
 */
package uk.co.valroro.domain.groupselect

import actionbar.ActionBarSettings
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.groupselect.BaseGroupSelectActivity
import groupselect.GroupSelectAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.model.entity.Group

class SelectGroupActivity : BaseGroupSelectActivity() {
    /**
     * Created in onCreate before loadGroups runs, so the success callback's null-safe call finds
     * it set.
     */
    private var adapter: GroupSelectAdapter? = null
    /**
     * Group passed in by the caller and only used to mark the current choice in the adapter; it
     * stays null when the intent has no extras or no "GROUP" entry.
     */
    private var selectedGroup: Group? = null

    /**
     * Collects the loadGroups subscription so onDestroy can drop it and a late success never
     * touches views of a destroyed activity.
     */
    private val disposables2 = CompositeDisposable()

    companion object

    /**
     * The progress bar is hidden only on success; on error it stays visible and the exception is
     * only reported. The list comes from latestUserInstance() rather than the emitted value, and
     * the !! assumes loadUser has stored it by then.
     */
    private fun loadGroups() {
        val progressBar = requireViewById<ProgressBar>(R.id.progressBar)
        accountRepository.loadUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    captureException(SelectGroupActivity::class, it, "SelectGroupActivity#load()")
                },
                onSuccess = {
                    progressBar.visibility = View.GONE
                    val account = accountRepository.latestUserInstance()!!
                    adapter?.setList(EndlessList.Ready(ArrayList(account.filteredAccessibleGroups)))
                }
            )
            .addTo(disposables2)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Same exit animation as finishWithGroup, so leaving by back or by choosing a group looks
        // alike.
        overridePendingTransition(R.anim.blank, R.anim.slide_out_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val layout = findViewById<FrameLayout>(R.id.container)
        val inflater = LayoutInflater.from(this)
        // The screen's own layout is inflated into the container of the shared activity_main
        // layout and attached at once.
        inflater.inflate(R.layout.activity_select_group, layout, true)
        selectedGroup = intent.extras?.let {
            // API 33 and up use the typed getParcelable; older versions fall back to the
            // deprecated untyped call.
            if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelable("GROUP", Group::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Group>("GROUP")
            }
        }
        // The click callback ignores its second argument and finishes with the tapped group
        // straight away.
        adapter = GroupSelectAdapter { el, _ -> finishWithGroup(el) }.apply {
            setSelectedGroup(selectedGroup)
        }
        requireViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@SelectGroupActivity)
            adapter = this@SelectGroupActivity.adapter
        }
        // Puts the list in a ready, empty state so the recycler has content before the network
        // load finishes.
        adapter?.setList(EndlessList.Ready(emptyList()))

        actionBarComponent.bindViews(this)
        actionBarComponent.applySettings(this, ActionBarSettings.createCloseTitled(getString(R.string.post_to)))
        // Called last because its success path writes into the adapter and views set up above.
        loadGroups()
    }

    override fun onDestroy() {
        disposables2.clear()
        super.onDestroy()
    }

    private fun finishWithGroup(group: Group) {
        val intent = Intent()
        intent.putExtras(
            bundleOf(
                "GROUP" to group
            )
        )
        // The group goes back in a fresh Intent under "GROUP", the key parseResult reads.
        setResult(RESULT_OK, intent)
        finish()
        // Called after finish() so the slide-down plays as this activity closes.
        overridePendingTransition(R.anim.blank, R.anim.slide_out_down)
    }

    /**
     * Input may be null, meaning no preselected group; it is still put under "GROUP" and read back
     * as null in onCreate.
     */
    class SelectGroupContract : ActivityResultContract<Group?, Result<Group>>() {
        override fun createIntent(context: Context, input: Group?): Intent {
            return Intent(context, SelectGroupActivity::class.java).apply {
                putExtra("GROUP", input)
            }
        }

        /**
         * RESULT_OK with a group gives success; RESULT_OK without one gives an
         * IllegalStateException failure; any other code, such as the cancel from a back press,
         * gives an InterruptedException failure.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Result<Group> {
            return if (resultCode == Activity.RESULT_OK) {
                val group = intent?.let {
                    if (Build.VERSION.SDK_INT >= 33) {
                        it.getParcelableExtra("GROUP", Group::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        it.getParcelableExtra<Group>("GROUP")
                    }
                }
                return if (group == null) {
                    Result.failure(IllegalStateException("No group selected"))
                } else Result.success(group)
            } else Result.failure(InterruptedException("Selection was cancelled"))
        }
    }
}
