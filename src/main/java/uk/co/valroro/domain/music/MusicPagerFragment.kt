/*
 * Shows a tabbed pager of music album lists with one tab per album type. The base pager asks for
 * each tab's fragment by position, and that position picks the album type by its declaration
 * order. Bar and tab colours are given as string keys, and tab titles come from a string array
 * resource.
 */
package uk.co.valroro.domain.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.menu.PagerFragment
import actionbar.ActionBarSettings
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.music.model.value.AlbumType2
import uk.co.valroro.domain.music.albums.MusicAlbumsFragment

class MusicPagerFragment : PagerFragment() {

    override fun createLayoutConfig(): ActionBarSettings {
        return ActionBarSettings.createDefault(false)
    }

    override fun createTabFragment(position: Int): Fragment {
        // Tab N shows the Nth declared AlbumType2, so the music_tabs titles must follow the enum
        // order, and a position past the last enum value throws.
        val albumType = AlbumType2.values()[position]
        return MusicAlbumsFragment.newInstance(albumType)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the base view setup so the scroll settings apply to the views it has already
        // set up.
        applyScrollConfig()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_music_pager, container, false)
    }

    override fun getBackgroundColorKey(): String = "top_bar_background"

    override fun getTextColorKey(): String = "top_bar_tint"

    override fun getTintColorKey(): String = "top_bar_tint"

    override fun getTabTextColorKey(): String = "top_bar_text"

    override fun getTabTitlesResId(): Int = R.array.music_tabs

}
