/*
 * Shows the group strip as a horizontal RecyclerView plus a scheduled-posts button, driven by a
 * bound GroupListViewModel. bind detaches any previous model and creates the adapter only once. It
 * then observes the model's groups and visibility LiveData with the given owner and restores any
 * saved scroll state. Group lists become widget view models, reusing one per group id so existing
 * rows keep their model and only receive a new entry value. Before a group click is forwarded, and
 * on unsubscribe, the layout manager's state is saved into the model so a later bind can scroll
 * back.
 */
package uk.co.valroro.widgets.wall.group

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import horizontalgroup.HorizontalGroupWidgetListener
import horizontalgroup.HorizontalGroupWidgetVM
import kotlin.properties.Delegates
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry
import app.lifecycle.ViewModelBinder

class HorizontalGroupListView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), ViewModelBinder<GroupListViewModel> {

    override var vm: GroupListViewModel? = null

    private var horizontalGroupListList by Delegates.notNull<RecyclerView>()
    private var schedulePosts by Delegates.notNull<View>()
    var adapter: HorizontalGroupAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_horizontal_group_list, this, true)
        horizontalGroupListList = this.findViewById(R.id.horizontal_group_list_list)!!
        horizontalGroupListList.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        schedulePosts = this.findViewById(R.id.schedule_posts)!!

        schedulePosts.setOnClickListener(this::onSchedulePostsClicked)
    }

    private fun onSchedulePostsClicked(view: View) {
        vm?.onSchedulePostsClicked()
    }

    private val groupsObserver = Observer<List<GroupListEntry>> { onGroupsChanged(it) }
    private val visibilityObserver = Observer<Boolean> { onVisibilityChanged(it) }

    private fun onGroupsChanged(groups: List<GroupListEntry>?) {
        updateGroups(groups)
    }

    private fun onVisibilityChanged(isVisible: Boolean) {
        setSchedulePostsVisible(isVisible)
    }

    // Cache of widget view models keyed by group id. Entries are only ever added, so a group that
    // leaves the list keeps its model here.
    private val entryViewModels = mutableMapOf<String, HorizontalGroupWidgetVM>()

    fun updateGroups(groups: List<GroupListEntry>?) {
        if (groups != null) {
            val nextViewModels = groups.map { groupEntry ->
                if (entryViewModels.containsKey(groupEntry.id)) {
                    val existing = entryViewModels[groupEntry.id]!!
                    existing.entry.value = groupEntry
                    existing
                } else {
                    HorizontalGroupWidgetVM(groupEntry.id, groupEntry, listener)
                        .apply { entryViewModels[groupEntry.id] = this }
                }
            }
            // The adapter exists once bind has run, which is also when the observer starts
            // delivering lists.
            adapter?.setItems(nextViewModels)
        }
    }

    fun saveLayoutState() {
        vm?.savedLayoutState = horizontalGroupListList.layoutManager?.onSaveInstanceState()
    }

    fun setSchedulePostsVisible(isVisible: Boolean) {
        schedulePosts.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    private val listener = object : HorizontalGroupWidgetListener {
        override fun onWidgetClicked(horizontalGroupWidgetVM: HorizontalGroupWidgetVM) {
            saveLayoutState()
            vm?.onGroupClicked(horizontalGroupWidgetVM)
        }
    }

    fun detachViewModel(isViewSaving: Boolean) {
        if (isViewSaving) saveLayoutState()

        vm?.scheduledPostsVisible?.removeObserver(visibilityObserver)
        vm?.groups?.removeObserver(groupsObserver)

        this.vm = null
    }

    override fun bind(owner: LifecycleOwner, vm: GroupListViewModel) {
        // Detaching first removes the observers from a previously bound model, so it stops feeding
        // this view. State is not saved here because the view is being rebound.
        detachViewModel(false)

        if (adapter == null) {
            this.adapter = HorizontalGroupAdapter(owner)
            horizontalGroupListList.adapter = adapter
        }
        this.vm = vm
        vm.groups.observe(owner, groupsObserver)
        vm.scheduledPostsVisible.observe(owner, visibilityObserver)

        vm.savedLayoutState?.let { horizontalGroupListList.layoutManager?.onRestoreInstanceState(it) }
    }

    override fun unsubscribe() {
        detachViewModel(true)
    }
}
