/*
 * Builds a lifecycle-aware live stream navigation for a fragment from Hilt entry point
 * dependencies, with its view model scoped to that fragment.
 */
package app.chat

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import dagger.hilt.EntryPoints
import uk.co.valroro.domain.livechat.LiveStreamNavigation

internal fun Fragment.createLiveStreamNavigation(): LiveStreamNavigation {
    val context = requireContext().applicationContext
    val deps = EntryPoints.get(context, LiveStreamNavigation.LiveStreamDependencies::class.java)
    val liveStreamProvider = deps.viewModelProvider()
    val connectivityObserver = deps.connectivityChecker()
    // ViewModelProvider calls this factory only when the fragment's store holds no such view
    // model, so the instance survives configuration changes.
    val factory = ViewModelFactory { liveStreamProvider.get() }
    val viewModel = ViewModelProvider(this, factory).get(LiveStreamNavigation.LiveStreamViewModel::class.java)
    return LiveStreamNavigation(this, viewModel, connectivityObserver).also { lifecycle.addObserver(it) }
}
