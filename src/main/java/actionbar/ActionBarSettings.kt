/*
 * Describes a screen's top bar as a mutable bag of settings: which left icon to show, the title,
 * image-or-text mode, colour keys, and which buttons, menus and search icon appear. Subclasses and
 * companion factories are presets: each one starts from the constructor defaults, often runs
 * initStandard or createDefault as a common base, and then overwrites the fields that differ.
 * Later assignments win, so the order inside each init block or apply block decides the final
 * state. bindThreeDotsMenu then uses threeDotsMode to set up a menu view, and equals/hashCode
 * compare only a chosen subset of the fields.
 */
package actionbar

import actionbar.FollowState.FollowMode
import android.content.Context
import android.view.View
import android.widget.ImageView
import util.StringUtils
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.actionbar.LeftIconMode.BACK
import uk.co.valroro.actionbar.LeftIconMode.CLOSE
import uk.co.valroro.actionbar.LeftIconMode.NONE
import uk.co.valroro.cvgnation.R

/**
 * Every constructor parameter has a default, so subclasses call the no-argument form and set
 * fields afterwards. leftIconMode, title and showInfoIcon are open so that subclasses can
 * redeclare them as constructor parameters.
 */
abstract class ActionBarSettings(
    open var leftIconMode: LeftIconMode = BACK,
    open var title: String? = null,
    open var showInfoIcon: Boolean = false,
    var toolBarEnabled: Boolean = true,
    var toolbarPaddingId: Int = 8,
    var toolbarMarginId: Int = 0,
    var toolbarIconId: Int = 8,
    var toolbarHeightId: Int = 8,
    var toolBarBackgroundColourId: String = "top_bar_background",
    var titleTextColourId: String = "top_bar_text",
    var detailColourId: String = "top_bar_text",
    var imageMode: ImageDisplayMode = ImageDisplayMode.FORCE_TEXT,
    var toolbarImageId: Int = R.drawable.ref_actionbar_artist_logo,
    var showSaveButton: Boolean = false,
    var showProgress: Boolean = false,
    var showNextButton: Boolean = false,
    var showShadow: Boolean = false,
    var threeDotsMode: ProfileScope = ProfileScope.NONE,
    var searchIconMode: ContentScope = ContentScope.NONE,
    var followUnfollowButton: FollowState = FollowState(
        FollowMode.NONE,
        ""
    ),
    var showCog: Boolean = false
) {

    /**
     * Does nothing when the view is null. NONE hides the view with GONE, so it takes no layout
     * space. Both profile scopes make it visible and open a scope-specific menu resource on click.
     * A null listener leaves the click with no effect.
     */
    fun bindThreeDotsMenu(menuByDialog: ImageView?, menuListener: MenuListener?) {
        menuByDialog?.let {
            when (threeDotsMode) {
                ProfileScope.NONE -> menuByDialog.visibility = View.GONE
                ProfileScope.FRIEND_PROFILE ->
                    with(menuByDialog) {
                        visibility = View.VISIBLE
                        // Inside the lambda, this still refers to the ImageView receiver from
                        // with, so the menu is anchored to the clicked view.
                        setOnClickListener { menuListener?.showMenu(this, R.menu.friend_threedots_menu) }
                    }
                ProfileScope.USER_PROFILE ->
                    with(menuByDialog) {
                        visibility = View.VISIBLE
                        setOnClickListener { menuListener?.showMenu(this, R.menu.user_threedots_menu) }
                    }
            }
        }
    }

    /**
     * Equality covers only seven fields: toolBarEnabled, toolBarBackgroundColourId, leftIconMode,
     * title, threeDotsMode, searchIconMode and followUnfollowButton. Two instances that differ
     * only in, say, imageMode or showSaveButton are equal, and the subclass type is ignored too.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionBarSettings) return false

        if (toolBarEnabled != other.toolBarEnabled) return false
        if (toolBarBackgroundColourId != other.toolBarBackgroundColourId) return false
        if (leftIconMode != other.leftIconMode) return false
        if (title != other.title) return false
        if (threeDotsMode != other.threeDotsMode) return false
        if (searchIconMode != other.searchIconMode) return false
        if (followUnfollowButton != other.followUnfollowButton) return false

        return true
    }

    /**
     * Hashes exactly the fields equals compares, so equal instances give equal hashes. Each step
     * multiplies the running value by 31 before adding the next field, and a null title adds 0.
     */
    override fun hashCode(): Int {
        var result = toolBarEnabled.hashCode()
        result = 31 * result + toolBarBackgroundColourId.hashCode()
        result = 31 * result + leftIconMode.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + threeDotsMode.hashCode()
        result = 31 * result + searchIconMode.hashCode()
        result = 31 * result + followUnfollowButton.hashCode()
        return result
    }

    /**
     * Prints several fields that equals ignores, such as toolbarImageId and showCog, so two equal
     * instances can print differently.
     */
    override fun toString(): String {
        return "ActionBarSettings(toolBarEnabled=$toolBarEnabled, toolBarBackgroundColourId='$toolBarBackgroundColourId', toolbarImageId=$toolbarImageId, leftIconMode=$leftIconMode, title=$title, showSaveButton=$showSaveButton, showNextButton=$showNextButton, threeDotsMode=$threeDotsMode, searchIconMode=$searchIconMode, followUnfollowButton=$followUnfollowButton, showCog=$showCog, showInfoIcon=$showInfoIcon)"
    }

    // Applies the common top bar setup; a hashtag bar always gets the hashtag search icon.
    fun initStandard(
        hashtag: Boolean,
        title: String? = null,
        leftIconMode: LeftIconMode = NONE,
        threeDotsMode: ProfileScope = ProfileScope.NONE,
        searchIconMode: ContentScope = ContentScope.NONE
    ) {
        // Resets the background key and turns the save button off. It leaves showInfoIcon,
        // imageMode, colours and the follow state untouched, so callers must set those themselves.
        toolBarBackgroundColourId = "top_bar_background"
        this.leftIconMode = leftIconMode
        showSaveButton = false
        this.threeDotsMode = threeDotsMode
        // A true hashtag flag overrides the searchIconMode argument, so initStandard(true,
        // searchIconMode = X) still ends with HASHTAG.
        if (hashtag) {
            this.searchIconMode = ContentScope.HASHTAG
        } else {
            this.searchIconMode = searchIconMode
        }
        this.title = title
    }

    /**
     * A preset with every constructor default. The companion factories start from it and adjust it
     * with apply.
     */
    internal class Blank
        : ActionBarSettings()

    internal class TitledMode(
        override var title: String?, val mode: FollowMode = FollowMode.NONE
    )
        : ActionBarSettings() {
        // initStandard sets leftIconMode to its NONE default, so BACK has to be assigned after it.
        // The follow button is built from the given mode and the same title.
        init {
            initStandard(false, title)
            showInfoIcon = false
            leftIconMode = LeftIconMode.BACK
            followUnfollowButton = FollowState(mode, title)
        }
    }

    internal class Titled(
        override var title: String?
    )
        : ActionBarSettings() {
        /**
         * Same as TitledMode but keeps the default follow state. Without the BACK assignment after
         * initStandard, the bar would show no left icon.
         */
        init {
            initStandard(false, title)
            showInfoIcon = false
            leftIconMode = LeftIconMode.BACK
        }
    }

    internal class ImageHeader(
        override var title: String?,
        override var showInfoIcon: Boolean,
        override var leftIconMode: LeftIconMode,
        private val tryImageFirst: Boolean
    ) : ActionBarSettings() {
        /**
         * Passing true to initStandard always gives this header the hashtag search icon. When
         * tryImageFirst is false, imageMode stays at its FORCE_TEXT default.
         */
        init {
            initStandard(true, title, leftIconMode)
            if (tryImageFirst) {
                imageMode = ImageDisplayMode.TRY_IMAGE_FIRST
            }
        }
    }

    internal class Plain(override var title: String?) : ActionBarSettings() {
        /**
         * The three assignments after initStandard(false, title) make sure the menu and search
         * icon are off and BACK is shown, whatever initStandard defaults to.
         */
        init {
            initStandard(false, title)
            this.threeDotsMode = ProfileScope.NONE
            this.leftIconMode = BACK
            this.searchIconMode = ContentScope.NONE
        }
    }

    internal class ProfileSettings(context: Context, showProgressFlag: Boolean) :
        ActionBarSettings() {
        /**
         * initStandard(false) sets the title to null, so the title is loaded from the string
         * resource afterwards. This is the only preset that turns the cog on.
         */
        init {
            initStandard(false)
            this.title = context.getString(R.string.menu_profile)
            this.leftIconMode = BACK
            this.showCog = true
            this.showProgress = showProgressFlag
            this.imageMode = ImageDisplayMode.FORCE_TEXT
        }
    }

    internal class MemberDirectory(context: Context) : ActionBarSettings() {
        /**
         * Sets toolbarHeightId to 0 and re-states the three colour keys with the same values as
         * the constructor defaults.
         */
        init {
            initStandard(false)
            this.title = context.getString(R.string.member_directory)
            this.leftIconMode = BACK
            toolbarHeightId = 0
            toolBarBackgroundColourId = "top_bar_background"
            titleTextColourId = "top_bar_text"
            detailColourId = "top_bar_text"
        }
    }

    internal class MemberFilters(context: Context) : ActionBarSettings() {
        /**
         * Uses the post colour set with a separate detail key, adds a shadow, and uses CLOSE as
         * the left icon.
         */
        init {
            initStandard(false)
            title = context.getString(R.string.member_filters)
            showShadow = true
            leftIconMode = CLOSE
            toolBarBackgroundColourId = "post_background"
            titleTextColourId = "post_text"
            detailColourId = "post_detail"
        }
    }

    internal class MemberSearch(context: Context, s: String?) : ActionBarSettings() {
        /**
         * A non-null s is used as the title as is. A null s falls back to the search-members
         * string resource.
         */
        init {
            initStandard(false)
            this.title = s ?: context.getString(R.string.search_members)
            leftIconMode = LeftIconMode.CLOSE
            searchIconMode = ContentScope.NONE
            toolBarBackgroundColourId = "post_background"
            detailColourId = "post_text"
            titleTextColourId = "post_text"
            showInfoIcon = false
        }
    }

    companion object {
        /**
         * Unlike createDefault, leaves title null and prefers the image over the text.
         */
        fun create(leftIconMode: LeftIconMode, searchIconType: ContentScope): ActionBarSettings {
            return Blank().apply {
                toolBarBackgroundColourId = "top_bar_background"
                this.leftIconMode = leftIconMode
                showSaveButton = false
                threeDotsMode = ProfileScope.NONE
                searchIconMode = searchIconType
                imageMode = ImageDisplayMode.TRY_IMAGE_FIRST
            }
        }

        /**
         * Base for most factories below. Title is set to an empty string rather than null, and the
         * hashtag flag only chooses between the HASHTAG and NONE search icons.
         */
        fun createDefault(hashtag: Boolean): ActionBarSettings {
            return Blank().apply {
                toolBarBackgroundColourId = "top_bar_background"
                leftIconMode = NONE
                showSaveButton = false
                threeDotsMode = ProfileScope.NONE
                if (hashtag) {
                    searchIconMode = ContentScope.HASHTAG
                } else {
                    searchIconMode = ContentScope.NONE
                }
                title = ""
            }
        }

        /**
         * The only factory that turns the toolbar off. The colour keys are still set in case the
         * bar is enabled later.
         */
        fun createEmpty(): ActionBarSettings {
            return Blank().apply {
                toolBarBackgroundColourId = "top_bar_background"
                detailColourId = "post_background"
                leftIconMode = BACK
                searchIconMode = ContentScope.NONE
                toolBarEnabled = false
            }
        }

        /**
         * The title is never null here: null becomes "". The image mode follows the text: for
         * example, "News" gives FORCE_TEXT, while null, or a value StringUtils.isEmpty reports as
         * empty, gives TRY_IMAGE_FIRST.
         */
        fun createBackFromText(s: String?): ActionBarSettings {
            return createDefault(false).apply {
                leftIconMode = BACK
                threeDotsMode = ProfileScope.NONE
                title = s ?: ""
                imageMode = if(s != null &&  !StringUtils.isEmpty(s)){ImageDisplayMode.FORCE_TEXT} else {ImageDisplayMode.TRY_IMAGE_FIRST}
            }
        }

        /**
         * Keeps the raw value, so a null s overwrites createDefault's empty title with null, and
         * both equals and hashCode see that null.
         */
        fun createBackTitled(s: String?): ActionBarSettings {
            return createDefault(false).apply {
                title = s
                leftIconMode = BACK
                showCog = false
            }
        }

        /**
         * createDefault(true) sets the hashtag search icon, but this apply block then sets it to
         * NONE, so the result shows no search icon.
         */
        fun createCloseHashtag(s: String?): ActionBarSettings {
            return createDefault(true).apply {
                title = s
                showInfoIcon = false
                searchIconMode = ContentScope.NONE
                leftIconMode = CLOSE
                toolBarBackgroundColourId = "post_background"
                detailColourId = "post_text"
                titleTextColourId = "post_text"
            }
        }

        /**
         * As in createCloseHashtag, the HASHTAG search icon from createDefault(true) is replaced
         * by NONE. The close flag picks CLOSE over BACK.
         */
        fun createTitledMode(title: String, close: Boolean): ActionBarSettings {
            return createDefault(true).apply {
                this.title = title
                showInfoIcon = false
                searchIconMode = ContentScope.NONE
                toolBarBackgroundColourId = "post_background"
                detailColourId = "post_text"
                titleTextColourId = "post_text"
                if (close) {
                    leftIconMode = CLOSE
                } else {
                    leftIconMode = BACK
                }
            }
        }

        /**
         * The only companion factory that turns the save button on.
         */
        fun createCloseTitled(title: String): ActionBarSettings {
            return createDefault(false).apply {
                this.title = title
                leftIconMode = CLOSE
                toolBarBackgroundColourId = "post_background"
                detailColourId = "post_text"
                titleTextColourId = "post_text"
                showSaveButton = true
            }
        }

        /**
         * Like createWall but with no left icon and without the wall_text detail key, so
         * detailColourId stays top_bar_text.
         */
        fun createWallEmpty(): ActionBarSettings {
            return createDefault(false).apply {
                title = ""
                leftIconMode = NONE
                showCog = false
                toolBarBackgroundColourId = "wall_background"
            }
        }


        /**
         * Keeps createDefault's empty title, which together with TRY_IMAGE_FIRST leaves the image
         * as the only header content.
         */
        fun createBackLogo(): ActionBarSettings {
            return createDefault(false).apply {
                leftIconMode = BACK
                imageMode = ImageDisplayMode.TRY_IMAGE_FIRST
            }
        }

        /**
         * Built on Blank, so the title stays null. Setting toolbarIconId to 0 is what sets it
         * apart from other BACK presets.
         */
        fun createBackNoIcon(): ActionBarSettings {
            return Blank().apply {
                toolBarBackgroundColourId = "top_bar_background"
                leftIconMode = BACK
                showSaveButton = false
                threeDotsMode = ProfileScope.NONE
                searchIconMode = ContentScope.NONE
                toolbarIconId = 0
            }
        }

        /**
         * Setting the background key again matches the value createDefault already gives.
         */
        fun createSettingsTitle(context: Context): ActionBarSettings {
            return createDefault(false).apply {
                title = context.getString(R.string.settings)
                leftIconMode = BACK
                showCog = false
                toolBarBackgroundColourId = "top_bar_background"
            }
        }

        fun createWall(): ActionBarSettings {
            return createDefault(false).apply {
                title = ""
                leftIconMode = BACK
                showCog = false
                toolBarBackgroundColourId = "wall_background"
                detailColourId = "wall_text"
            }
        }

        /**
         * Text-only title with no left icon, so the user has no back or close control in this bar.
         */
        fun createTitledForceText(
            title: String
        ): ActionBarSettings {
            return createDefault(false).apply {
                this.title = title
                showInfoIcon = false
                searchIconMode = ContentScope.NONE
                leftIconMode = NONE
                imageMode = ImageDisplayMode.FORCE_TEXT
            }
        }

        /**
         * A null title keeps createDefault's empty string instead of becoming null.
         */
        fun createPostWithTitle(title: String?): ActionBarSettings {
            return createDefault(false).apply {
                leftIconMode = BACK
                toolBarBackgroundColourId = "post_background"
                detailColourId = "post_text"
                titleTextColourId = "post_text"
                if (title != null) {
                    this.title = title
                }
            }
        }

        /**
         * Sets toolbarMarginId to 0, which equals the constructor default, and repeats
         * showSaveButton = false from createDefault.
         */
        fun createInviteFriends(context: Context): ActionBarSettings {
            return createDefault(false).apply {
                title = context.getString(R.string.invite_firends_fragment_title)
                leftIconMode = CLOSE
                showSaveButton = false
                toolBarBackgroundColourId = "post_background"
                titleTextColourId = "post_text"
                detailColourId = "post_detail"
                toolbarMarginId = 0
            }
        }

        /**
         * Built on Blank rather than createDefault, so imageMode stays FORCE_TEXT and the title is
         * the given text.
         */
        fun createCloseWithTitle(title: String): ActionBarSettings {
            return Blank().apply {
                toolBarBackgroundColourId = "post_background"
                detailColourId = "post_text"
                titleTextColourId = "post_text"
                leftIconMode = CLOSE
                showSaveButton = false
                threeDotsMode = ProfileScope.NONE
                searchIconMode = ContentScope.NONE
                this.title = title
            }
        }

        /**
         * The back flag picks BACK or no left icon. The title always comes from a string resource.
         */
        fun createSettings(context: Context, back: Boolean): ActionBarSettings {
            return Blank().apply {
                toolBarBackgroundColourId = "top_bar_background"
                leftIconMode = if (back) LeftIconMode.BACK else NONE
                showSaveButton = false
                threeDotsMode = ProfileScope.NONE
                searchIconMode = ContentScope.NONE
                title = context.getString(R.string.pn_settings_header_fm)
                imageMode = ImageDisplayMode.FORCE_TEXT
            }
        }

        /**
         * Like createBackLogo but with no left icon. The title stays empty and the image is tried
         * first.
         */
        fun createEmptyLogo(): ActionBarSettings {
            return createDefault(false).apply {
                leftIconMode = NONE
                title = ""
                imageMode = ImageDisplayMode.TRY_IMAGE_FIRST
            }
        }

        /**
         * The only companion factory that shows the next button, paired with a CLOSE icon.
         */
        fun createNewMessage(context: Context): ActionBarSettings {
            return Blank().apply {
                toolBarBackgroundColourId = "post_background"
                detailColourId = "post_text"
                titleTextColourId = "post_text"
                leftIconMode = CLOSE
                showNextButton = true
                threeDotsMode = ProfileScope.NONE
                searchIconMode = ContentScope.NONE
                title = context.getString(R.string.new_message)
            }
        }

        /**
         * Reassigning the follow state gives the same mode and text as the constructor default, so
         * any existing follow button is cleared.
         */
        fun createTitled(s: String?): ActionBarSettings {
            return createDefault(false).apply {
                title = s
                leftIconMode = BACK
                followUnfollowButton = FollowState(
                    FollowMode.NONE,
                    ""
                )
            }
        }

        /**
         * Same post colour set as createCloseHashtag, but built on createDefault(false), and the
         * title is always passed through toString.
         */
        fun createCloseText(s: String?): ActionBarSettings {
            return createDefault(false).apply {
                title = s.toString()
                leftIconMode = CLOSE
                toolBarBackgroundColourId = "post_background"
                detailColourId = "post_text"
                titleTextColourId = "post_text"
            }
        }

    }
}
