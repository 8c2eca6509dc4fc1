/*
 * Resolves theme color keys and small integer ids into color ints, ColorDrawables, generated
 * Drawables and ColorStateLists for the app's widgets. On construction the base palette is read
 * from color resources into a string-keyed map, then every drawable and color-state-list recipe is
 * stored as a factory lambda under a snake_case key. Lookups by id first turn the id into a key
 * through one of three fixed tables, then read the matching map. applyCustomColors overwrites
 * palette entries from color strings and registers all factories again. Because each factory reads
 * the palette only when create() runs, drawables built after that call use the new colors and ones
 * built earlier keep the old ones.
 */
package app.drawables

import android.app.Application
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import androidx.core.content.ContextCompat
import app.styling.withAlpha
import app.styling.withAlphaFloat
import app.theme.RawColorSource
import dimens.Dimens
import app.styling.ColorHelper
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.camelToSnakeCase

/**
 * The theme manager translates color keys into color integers, color drawables, drawables and color
 * state lists.
 */
class ThemeManager(val application: Application) {

    /**
     * Palette shared by every factory lambda, keyed by snake_case names, filled from resources in
     * registerColors and overwritten by applyCustomColors. Lambdas read entries with !!, so a key
     * absent here makes create() throw NullPointerException instead of falling back to a default.
     */
    private val colors = mutableMapOf<String, Int>()
    /**
     * Drawable recipes by key. Values are factories, not drawables, so each getDrawable call runs
     * the lambda again and gets whatever it builds from the palette at that moment; a second
     * registerDrawables run replaces entries under the same keys.
     */
    private val drawables = mutableMapOf<String, DrawableFactory>()
    /**
     * Same scheme for ColorStateLists, filled by registerColorStateLists. All six keys named in
     * colorStateKeys are registered there, so ids 1 to 6 resolve and any other id throws.
     */
    private val colorStateLists = mutableMapOf<String, ColorStateListFactory>()

    /**
     * Integer ids accepted by getColorStateList(id). Example: id 2 gives
     * "archive_filter_selected_text_color", whose list yields wall_background for selected views
     * and wall_tint for enabled ones.
     */
    private val colorStateKeys = mapOf(
            1 to "save_button_text_color",
            2 to "archive_filter_selected_text_color",
            3 to "comment_save_button_text_color",
            4 to "post_button_text_color",
            5 to "next_button_text_color",
            6 to "clear_filters_button_text_color"
    )

    /**
     * Integer ids for getDrawable(id) and getDrawableForId. Every key listed here is registered in
     * registerDrawables, but the numbering has gaps (14, 18, 19, 26, 28 and 35 to 37 are absent),
     * and an absent id throws at the first !! in getDrawable(id). Keys registered without an id
     * here, such as home_button or messages_button, can be reached only by string through
     * getDrawable(key).
     */
    private val drawableKeys = mapOf(
            1 to "wall_button",
            2 to "post_button",
            3 to "cancel_request_button",
            4 to "accept_request_button",
            5 to "profile_round_corners_button",
            6 to "fm_profile_round_button_positive",
            7 to "fm_profile_round_button_negative",
            8 to "wall_filter_border_button",
            9 to "wall_filter_solid_button",
            10 to "save_button_selector",
            11 to "group_info_round_corners",
            12 to "call_to_action_border_round",
            13 to "post_background_ripple",
            15 to "btn_review_request",
            16 to "btn_like_selector",
            17 to "navbar_notification_bubble",
            20 to "post_action_button",
            21 to "selector_archive_filter",
            22 to "sticker_icon",
            23 to "new_group_on_post_border",
            24 to "event_filled_round_corners_button",
            25 to "event_round_corners_button",
            27 to "profile_round_corners_button_border",
            29 to "chat_bubble_other",
            30 to "chat_bubble_self",
            31 to "send_message_button",
            32 to "circle_close_button",
            33 to "request_round_corners_button",
            34 to "request_round_corners_button_border",
            38 to "circle_like",
            39 to "circle_comment",
            40 to "avatar_placeholder_post",
            41 to "avatar_placeholder_wall",
            42 to "avatar_placeholder_top_bar",
            43 to "action_button_overlay_round",
            44 to "cancel_button_overlay_round_border",
            45 to "edit_profile_round_corners_button",
            46 to "edit_profile_round_corners_button_border",
            47 to "invite_edit_text",
            48 to "invite_copy_button",
            49 to "register_input",
            50 to "link_preview_background",
            51 to "update_user_button",
            52 to "this_way_up",
            53 to "avatar_placeholder_post_text_background",
            54 to "filters_dropdown_background",
            55 to "item_members_directory",
            56 to "shape_profile_badge"
    )

    /**
     * Ids for getColor(id). The 13 entries match the 13 palette keys that registerColors writes,
     * so ids 1 to 13 always resolve once construction is done. Example: getColor(11) reads
     * "top_bar_tint".
     */
    private val colorKeys = mapOf(
            1 to "wall_background",
            2 to "wall_text",
            3 to "wall_detail",
            4 to "wall_tint",
            5 to "post_background",
            6 to "post_text",
            7 to "post_detail",
            8 to "post_tint",
            9 to "top_bar_background",
            10 to "top_bar_text",
            11 to "top_bar_tint",
            12 to "side_menu_background",
            13 to "side_menu_tint"
    )

    /**
     * Kotlin runs property initializers and init blocks in source order, so this block must stay
     * below the map declarations; placed above them, registerColors would find the maps still null
     * and fail during construction.
     */
    init {
        registerColors()
    }

    /**
     * Wraps a recipe lambda so it is stored rather than run; nothing is built until create() is
     * called. registerDrawables uses it for every entry.
     */
    fun drawable(fn: () -> Drawable): DrawableFactory = DrawableFactoryImpl(fn)

    /**
     * Same wrapping for ColorStateList recipes, used by registerColorStateLists.
     */
    fun colorStateList(fn: () -> ColorStateList): ColorStateListFactory = ColorStateListFactoryImpl(fn)

    /**
     * Throws NullPointerException for a key absent from the palette. Palette keys are snake_case,
     * so a camelCase key passed to applyCustomColors has to be looked up here in its converted
     * form.
     */
    fun getColor(key: String) = colors[key]!!

    /**
     * Two-step lookup: the id goes through colorKeys, then the key through the palette, and either
     * step throws NullPointerException on a miss. Example: getColor(5) maps to "post_background"
     * and returns that color.
     */
    fun getColor(id: Int) = colors[colorKeys[id]!!]!!

    /**
     * Wraps the current color in a new ColorDrawable on each call, so a later palette change does
     * not alter an instance already handed out.
     */
    fun getColorDrawable(key: String): Drawable = ColorDrawable(getColor(key))

    /**
     * Builds a new ColorStateList from the palette as it is at call time. Example: id 4 maps to
     * "post_button_text_color", the list built around post_tint.
     */
    fun getColorStateList(id: Int) = colorStateLists[colorStateKeys[id]!!]!!.create()

    /**
     * Runs the stored factory, so every call builds a drawable from the current palette; an
     * unknown key throws NullPointerException.
     */
    fun getDrawable(key: String) = drawables[key]!!.create()

    /**
     * Id variant: drawableKeys first, then drawables, throwing at whichever lookup misses.
     */
    fun getDrawable(id: Int) = drawables[drawableKeys[id]!!]!!.create()

    /**
     * The aliases from here to shapeDrawable only forward to getColor or getDrawable, sharing
     * their lookups and their NullPointerException on unknown keys or ids.
     */
    fun getColorForId(id: Int) = getColor(id)

    fun getDrawableForId(id: Int) = getDrawable(id)

    fun color(key: String) = getColor(key)

    fun colorFor(key: String) = getColor(key)

    fun colorOf(key: String) = getColor(key)

    fun themeColor(key: String) = getColor(key)

    fun colorAt(id: Int) = getColor(id)

    fun drawable(key: String) = getDrawable(key)

    fun drawableFor(key: String) = getDrawable(key)

    fun getDrawableByName(key: String) = getDrawable(key)

    fun shapeDrawable(key: String) = getDrawable(key)

    /**
     * Alias that forwards to applyCustomColors.
     */
    fun applyColors(customColors: Map<String, String>) = applyCustomColors(customColors)

    /**
     * Merges a map of key to color string into the palette, then rebuilds the factories.
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException otherwise; entries handled before a bad value stay written, and
     * RawColorSource and the factories are then not updated.
     */
    fun applyCustomColors(customColors: Map<String, String>) {
        customColors.forEach {
            // put replaces an existing entry or adds a new one; a converted key that matches none
            // of the palette names is stored and readable through getColor(key), though no factory
            // reads it.
            colors.put(
                    it.key.camelToSnakeCase(), // These values should be camel case
                    Color.parseColor(it.value)
            )
        }

        // Receives the map as given, with unconverted keys and string values, after the palette
        // has been updated.
        RawColorSource.putColors(customColors)

        // Drawables are registered again before the color state lists. Both steps only replace
        // factory entries, so objects created earlier keep their old colors and only later
        // create() calls see the new palette.
        registerDrawables()
        registerColorStateLists()
    }

    /**
     * Defines each drawable recipe as a lambda, then stores it under its key. The lambdas capture
     * application and the palette map, not color values, so colors are read only when create()
     * runs and a missing palette key throws there, not here. Running this again replaces every
     * entry under the same key.
     */
    fun registerDrawables() {

        // ------------------------------------------
        // Rectangular buttons
        // ------------------------------------------

        val wallButton = drawable {
            // Colors come from the wall group: wall_tint for stroke and fill, wall_detail for both
            // gradient ends.
            ShapeBuilder()
                    .rectangle()
                    .solid()
                    .noStroke()
                    .strokeColor(colors["wall_tint"]!!)
                    .solidColor(colors["wall_tint"]!!)
                    .gradientStart(colors["wall_detail"]!!)
                    .gradientEnd(colors["wall_detail"]!!)
                    .build()
        }

        val postButton = drawable {
            // Same layout as wallButton but drawn from the post group, post_tint for stroke and
            // fill and post_detail for both gradient ends.
            ShapeBuilder()
                    .rectangle()
                    .solid()
                    .noStroke()
                    .strokeColor(colors["post_tint"]!!)
                    .solidColor(colors["post_tint"]!!)
                    .gradientEnd(colors["post_detail"]!!)
                    .gradientStart(colors["post_detail"]!!)
                    .build()
        }

        val cancelRequestButton = drawable {
            // The corner radius converts 5 dp to pixels for the current display, and toInt drops
            // any fraction; a conversion yielding 13.125 px gives a radius of 13.
            ShapeBuilder()
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .solidColor(colors["post_detail"]!!)
                    .build()
        }

        val acceptRequestButton = drawable {
            // Same shape as the cancel button, filled with post_tint instead of post_detail.
            ShapeBuilder()
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .solidColor(colors["post_tint"]!!)
                    .build()
        }

        val eventFilledRoundCornersButton = drawable {
            // Ripple variant with the grey resource color for ripple and outline, post_tint for
            // fill and stroke, and a stroke width passed as 1 directly rather than through the
            // dpToPx conversion used for other strokes.
            ShapeBuilder()
                    .ripple(true)
                    .rippleColor(ContextCompat.getColor(application, R.color.fixed_color_grey_99))
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .solidColor( colors["post_tint"]!!)
                    .strokeColor(colors["post_tint"]!!)
                    .strokeWidth(1)
                    .outlineColor(ContextCompat.getColor(application, R.color.fixed_color_grey_99))
                    .build()
        }

        val eventRoundCornersButton = drawable {
            // Same as the filled version except the fill is post_background, so only the post_tint
            // stroke carries the accent color.
            ShapeBuilder()
                    .ripple(true)
                    .rippleColor(ContextCompat.getColor(application, R.color.fixed_color_grey_99))
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .solidColor(colors["post_background"]!!)
                    .strokeColor(colors["post_tint"]!!)
                    .strokeWidth(1)
                    .outlineColor(ContextCompat.getColor(application, R.color.fixed_color_grey_99))
                    .build()
        }

        val profileRoundCornersButton = drawable {
            // The outline is post_tint passed through withAlpha(0.5f), so it follows the same
            // accent as the fill when custom colors change.
            ShapeBuilder()
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .solidColor(colors["post_tint"]!!)
                    .outlineColor(colors["post_tint"]!!.withAlpha(0.5f))
                    .build()
        }

        val editProfileRoundCornersButton = drawable {
            // Uses wall_tint for the fill, unlike the post_tint profile buttons, with the fixed
            // grey resource as outline.
            ShapeBuilder()
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .solidColor(colors["wall_tint"]!!)
                    .outlineColor(ContextCompat.getColor(application, R.color.fixed_color_grey_99))
                    .build()
        }

        val editProfileRoundCornersButtonBorder = drawable {
            // Bordered counterpart of the edit profile button: wall_background fill, wall_tint
            // stroke of width 1, plus ripple and grey outline.
            ShapeBuilder()
                    .ripple(true)
                    .rippleColor(ContextCompat.getColor(application, R.color.fixed_color_grey_99))
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .solidColor(colors["wall_background"]!!)
                    .strokeColor(colors["wall_tint"]!!)
                    .strokeWidth(1)
                    .outlineColor(ContextCompat.getColor(application, R.color.fixed_color_grey_99))
                    .build()
        }

        val profileRoundCornersButtonBorder = drawable {
            // Has no fill color, only a 1 dp post_tint stroke, and sets its faded outline through
            // outlineColorAlpha rather than outlineColor.
            ShapeBuilder()
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .strokeColor(colors["post_tint"]!!)
                    .strokeWidth(Dimens.dpToPx(application, 1).toInt())
                    .outlineColorAlpha(colors["post_tint"]!!.withAlpha(0.5f))
                    .build()
        }

        val actionButtonOverlayRound = drawable {
            ShapeBuilder()
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .solidColor(colors["post_tint"]!!)
                    .outlineColor(ContextCompat.getColor(application, R.color.fixed_color_grey_99))
                    .build()
        }

        val cancelButtonOverlayRoundBorder = drawable {
            // post_background fill with a 1 dp post_tint stroke, the bordered partner of
            // actionButtonOverlayRound.
            ShapeBuilder()
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .solidColor(colors["post_background"]!!)
                    .strokeColor(colors["post_tint"]!!)
                    .strokeWidth(Dimens.dpToPx(application, 1).toInt())
                    .outlineColor(ContextCompat.getColor(application, R.color.fixed_color_grey_99))
                    .build()
        }

        val requestRoundCornersButton = drawable {
            ShapeBuilder()
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .solidColor(colors["post_tint"]!!)
                    .outlineColor(ContextCompat.getColor(application, R.color.fixed_color_grey_99))
                    .build()
        }

        val requestRoundCornersButtonBorder = drawable {
            // Stroke-only counterpart of requestRoundCornersButton, with a 1 dp post_tint border
            // and no fill.
            ShapeBuilder()
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .strokeColor(colors["post_tint"]!!)
                    .strokeWidth(Dimens.dpToPx(application, 1).toInt())
                    .outlineColor(ContextCompat.getColor(application, R.color.fixed_color_grey_99))
                    .build()
        }

        val fmProfileRoundButtonPositive = drawable {
            // Positive variant filled with wall_tint; the negative one below uses post_text
            // instead.
            ShapeBuilder()
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .solidColor(colors["wall_tint"]!!)
                    .build()
        }

        val fmProfileRoundButtonNegative = drawable {
            ShapeBuilder()
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .solidColor(colors["post_text"]!!)
                    .build()
        }

        val wallFilterBorderButton = drawable {
            // The transparent platform color as fill leaves only the 1 dp wall_tint border
            // visible; wallFilterSolidButton below is the filled counterpart.
            ShapeBuilder()
                    .rectangle()
                    .strokeWidth(Dimens.dpToPx(application, 1).toInt())
                    .solidColor(ContextCompat.getColor(application, android.R.color.transparent))
                    .strokeColor(colors["wall_tint"]!!)
                    .build()
        }

        val wallFilterSolidButton = drawable {
            ShapeBuilder()
                    .rectangle()
                    .solidColor(colors["wall_tint"]!!)
                    .build()
        }

        val saveButtonSelector = drawable {
            // Fill comes from the top bar group (top_bar_tint) rather than the post group used by
            // most buttons here.
            ShapeBuilder()
                    .rectangle()
                    .solidColor(colors["top_bar_tint"]!!)
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .outlineColor(ContextCompat.getColor(application, R.color.fixed_color_grey_99))
                    .build()
        }

        val groupInfoRoundCorners = drawable {
            // Uses a 7 dp corner radius, larger than the 5 dp used by most shapes in this method.
            ShapeBuilder()
                    .rectangle()
                    .solidColor(colors["post_tint"]!!)
                    .cornerRadius(Dimens.dpToPx(application, 7).toInt())
                    .outlineColor(ContextCompat.getColor(application, R.color.fixed_color_grey_99))
                    .build()
        }

        val callToActionBorderRound = drawable {
            // Stroke is post_detail over a post_background fill, with 3 dp corners.
            ShapeBuilder()
                    .rectangle()
                    .strokeWidth(Dimens.dpToPx(application, 1).toInt())
                    .cornerRadius(Dimens.dpToPx(application, 3).toInt())
                    .solidColor(colors["post_background"]!!)
                    .strokeColor(colors["post_detail"]!!)
                    .build()
        }

        val postBackgroundRipple = drawable {
            // The ripple color is a Long hex literal; toInt keeps its low 32 bits as an Int color,
            // which is needed because the literal exceeds Int.MAX_VALUE. This color is fixed and
            // ignores the palette.
            ShapeBuilder()
                    .rectangle()
                    .solidColor(colors["post_background"]!!)
                    .rippleColor(0xFFBBBBBB.toInt())
                    .elevated()
                    .build()
        }

        val btnReviewRequest = drawable {
            ShapeBuilder()
                    .rectangle()
                    .solidColor(colors["post_tint"]!!)
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .build()
        }

        val btnLikeSelector = drawable {
            // Three icon states: normal and disabled use the outline thumbs icon in post_detail,
            // the disabled one passed through withAlphaFloat(0.3f), while selected switches to the
            // enabled icon in post_tint.
            LayerDrawableBuilder()
                    .normal(createTintedDrawable(application, R.drawable.icon_like_thumbs, colors["post_detail"]!!))
                    .selected(createTintedDrawable(application, R.drawable.icon_like_thumbs_enabled, colors["post_tint"]!!))
                    .disabled(createTintedDrawable(application, R.drawable.icon_like_thumbs, colors["post_detail"]!!.withAlphaFloat(0.3f)))
                    .build()
        }

        val navbarNotificationBubble = drawable {
            // A 20 dp corner radius rounds the ends of the bubble.
            ShapeBuilder()
                    .rectangle()
                    .solidColor(colors["post_tint"]!!)
                    .cornerRadius(Dimens.dpToPx(application, 20).toInt())
                    .build()
        }

        val postActionButton = drawable {
            // Adds a 3 dp inset and a 4 dp corner radius around a post_tint fill.
            ShapeBuilder()
                    .rectangle()
                    .inset(Dimens.dpToPx(application, 3).toInt())
                    .solidColor(colors["post_tint"]!!)
                    .cornerRadius(Dimens.dpToPx(application, 4).toInt())
                    .build()
        }

        val shapeProfileBadge = drawable {
            ShapeBuilder()
                    .rectangle()
                    .solidColor(colors["post_tint"]!!)
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .build()
        }

        // ------------------------------------------
        // Navigation Buttons
        // ------------------------------------------
        val homeButton = drawable {
            // Navigation buttons pair top_bar_text for the normal icon with a separate _selected
            // icon resource in top_bar_tint. These five are registered only under string keys and
            // have no id in drawableKeys.
            LayerDrawableBuilder()
                    .normal(createTintedDrawable(application, R.drawable.ic_navigation_home, colors["top_bar_text"]!!))
                    .selected(createTintedDrawable(application, R.drawable.ic_navigation_home_selected, colors["top_bar_tint"]!!))
                    .build()
        }
        val notificationsButton = drawable {
            LayerDrawableBuilder()
                    .normal(createTintedDrawable(application, R.drawable.ic_navigation_notifications, colors["top_bar_text"]!!))
                    .selected(createTintedDrawable(application, R.drawable.ic_navigation_notifications_selected, colors["top_bar_tint"]!!))
                    .build()
        }
        val profileButton = drawable {
            LayerDrawableBuilder()
                    .normal(createTintedDrawable(application, R.drawable.ic_navigation_profile, colors["top_bar_text"]!!))
                    .selected(createTintedDrawable(application, R.drawable.ic_navigation_profile_selected, colors["top_bar_tint"]!!))
                    .build()
        }
        val menuButton = drawable {
            LayerDrawableBuilder()
                    .normal(createTintedDrawable(application, R.drawable.ic_navigation_menu, colors["top_bar_text"]!!))
                    .selected(createTintedDrawable(application, R.drawable.ic_navigation_menu_selected, colors["top_bar_tint"]!!))
                    .build()
        }
        val messagesButton = drawable {
            LayerDrawableBuilder()
                    .normal(createTintedDrawable(application, R.drawable.ic_navigation_messages, colors["top_bar_text"]!!))
                    .selected(createTintedDrawable(application, R.drawable.ic_navigation_messages_selected, colors["top_bar_tint"]!!))
                    .build()
        }

        val sendMessageButton = drawable {
            // Only normal and disabled states; the disabled icon is post_tint passed through
            // withAlpha(0.15f).
            LayerDrawableBuilder()
                    .normal(createTintedDrawable(application, R.drawable.ic_send_message, colors["post_tint"]!!))
                    .disabled(createTintedDrawable(application, R.drawable.ic_send_message, colors["post_tint"]!!.withAlpha(0.15f)))
                    .build()
        }

        val selectorArchiveFilter = drawable {
            // Transparent fill with a 1 dp wall_tint stroke, and wall_tint also given as gradient
            // center and start.
            ShapeBuilder()
                    .strokeWidth(Dimens.dpToPx(application, 1).toInt())
                    .solidColor(ContextCompat.getColor(application, android.R.color.transparent))
                    .strokeColor(colors["wall_tint"]!!)
                    .gradientCenter(colors["wall_tint"]!!)
                    .gradientStart(colors["wall_tint"]!!)
                    .build()
        }

        val stickerIcon = drawable {
            // Tints with the fixed white resource color and explicitly passes
            // PorterDuff.Mode.MULTIPLY, so custom colors never change this icon; normal uses white
            // through withAlpha(0.6f) and selected uses plain white.
            LayerDrawableBuilder()
                    .normal(
                            createTintedDrawable(application,
                                    R.drawable.icon_sticker,
                                    ContextCompat.getColor(application, R.color.fixed_color_white).withAlpha(0.6f),
                                    PorterDuff.Mode.MULTIPLY)
                    )
                    .selected(createTintedDrawable(application, R.drawable.icon_sticker, ContextCompat.getColor(application, R.color.fixed_color_white), PorterDuff.Mode.MULTIPLY))
                    .build()
        }

        val newGroupOnPostBorder = drawable {
            // Transparent fill with a 1 dp border in wall_text passed through withAlpha(1f), and 5
            // dp corners.
            ShapeBuilder()
                    .rectangle()
                    .strokeWidth(Dimens.dpToPx(application, 1).toInt())
                    .strokeColor(colors["wall_text"]!!.withAlpha(1f))
                    .solidColor(ContextCompat.getColor(application, android.R.color.transparent))
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .build()
        }

        val circleCloseButton = drawable {
            // An oval filled with post_text through withAlpha(0.6f).
            ShapeBuilder()
                .oval()
                .solidColor(colors["post_text"]!!.withAlpha(0.6f))
                .build()
        }

        val chatBubbleOther = drawable {
            // Bubble for other users: post_background fill with a post_detail stroke through
            // withAlpha(0.4f); the self bubble below drops the stroke and fills with post_tint
            // through withAlpha(0.15f).
            ShapeBuilder()
                .rectangle()
                .solidColor(colors["post_background"]!!)
                .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                .strokeColor(colors["post_detail"]!!.withAlpha(0.4f))
                .strokeWidth(1)
                .build()
        }

        val chatBubbleSelf = drawable {
            ShapeBuilder()
                .rectangle()
                .solidColor(colors["post_tint"]!!.withAlpha(0.15f))
                .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                .build()
        }

        val circleLike = drawable {
            // Math.ceil rounds the converted padding up instead of truncating like the corner
            // radii; 4 dp at a density of 2.625 is 10.5 px and becomes 11.
            val padding = Math.ceil(Dimens.dpToPx(application, 4).toDouble()).toInt()
            LayerDrawable(arrayOf(
                    ShapeBuilder()
                            .oval()
                            .solidColor(colors["post_tint"]!!)
                            .build(),
                    createTintedDrawable(application, R.drawable.icon_like_thumbs_enabled, colors["post_background"]!!)
            )).apply {
                // Layer 0 fills the full bounds while layer 1 is inset by padding on all four
                // sides; on 44 px bounds with padding 11 the icon is drawn in a centered 22 px
                // square over the post_tint disc.
                setLayerInset(0, 0, 0, 0, 0)
                setLayerInset(1, padding, padding, padding, padding)
            }
        }

        val circleComment = drawable {
            // Same disc-and-icon layout as circleLike, with a 6 dp padding and the filled comment
            // icon.
            val padding = Math.ceil(Dimens.dpToPx(application, 6).toDouble()).toInt()
            LayerDrawable(arrayOf(
                    ShapeBuilder()
                            .oval()
                            .solidColor(colors["post_tint"]!!)
                            .build(),
                    createTintedDrawable(application, R.drawable.ic_comment_icon_fill, colors["post_background"]!!)
            )).apply {
                setLayerInset(0, 0, 0, 0, 0)
                setLayerInset(1, padding, padding, padding, padding)
            }
        }

        val avatarPlaceholderPostTextBackground = drawable {
            // The circle layer uses post_text through withAlphaFloat(0.6f) behind a placeholder
            // icon in full post_text.
            val padding = Math.ceil(Dimens.dpToPx(application, 6).toDouble()).toInt()
            LayerDrawable(arrayOf(
                    createTintedDrawable(application, R.drawable.circle_background, colors["post_text"]!!.withAlphaFloat(0.6f)),
                    createTintedDrawable(application, R.drawable.ic_avatar_placeholder, colors["post_text"]!!)
            )).apply {
                setLayerInset(0, 0, 0, 0, 0)
                setLayerInset(1, padding, padding, padding, padding)
            }
        }

        val avatarPlaceholderPost = drawable {
            // The post, wall and top bar placeholders share this layout and 6 dp padding; each
            // pairs its group's detail or text color for the circle with the group's background
            // color for the icon.
            val padding = Math.ceil(Dimens.dpToPx(application, 6).toDouble()).toInt()
            LayerDrawable(arrayOf(
                createTintedDrawable(application, R.drawable.circle_background, colors["post_detail"]!!),
                createTintedDrawable(application, R.drawable.ic_avatar_placeholder, colors["post_background"]!!)
            )).apply {
                setLayerInset(0, 0, 0, 0, 0)
                setLayerInset(1, padding, padding, padding, padding)
            }
        }

        val avatarPlaceholderWall = drawable {
            val padding = Math.ceil(Dimens.dpToPx(application, 6).toDouble()).toInt()
            LayerDrawable(arrayOf(
                createTintedDrawable(application, R.drawable.circle_background, colors["wall_detail"]!!),
                createTintedDrawable(application, R.drawable.ic_avatar_placeholder, colors["wall_background"]!!)
            )).apply {
                setLayerInset(0, 0, 0, 0, 0)
                setLayerInset(1, padding, padding, padding, padding)
            }
        }

        val avatarPlaceholderTopBar = drawable {
            val padding = Math.ceil(Dimens.dpToPx(application, 6).toDouble()).toInt()
            LayerDrawable(arrayOf(
                createTintedDrawable(application, R.drawable.circle_background, colors["top_bar_text"]!!),
                createTintedDrawable(application, R.drawable.ic_avatar_placeholder, colors["top_bar_background"]!!)
            )).apply {
                setLayerInset(0, 0, 0, 0, 0)
                setLayerInset(1, padding, padding, padding, padding)
            }
        }

        val registerInput = drawable {
            // Stroke only, in post_detail through withAlpha(0.2f), with 10 dp corners.
            ShapeBuilder()
                    .rectangle()
                    .strokeWidth(Dimens.dpToPx(application, 1).toInt())
                    .cornerRadius(Dimens.dpToPx(application, 10).toInt())
                    .strokeColor(colors["post_detail"]!!.withAlpha(0.2f))
                    .build()
        }

        val linkPreviewBackground = drawable {
            // Same faint post_detail stroke as registerInput, with 5 dp corners and a
            // post_background fill.
            ShapeBuilder()
                    .rectangle()
                    .strokeWidth(Dimens.dpToPx(application, 1).toInt())
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .strokeColor(colors["post_detail"]!!.withAlpha(0.2f))
                    .solidColor(colors["post_background"]!!)
                    .build()
        }

        val itemMembersDirectory = drawable {
            // No stroke; the fill is post_detail through withAlpha(0.05f).
            ShapeBuilder()
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .solidColor(colors["post_detail"]!!.withAlpha(0.05f))
                    .build()
        }

        val inputCopy = drawable {
            // The stroke color is the fixed integer literal through withAlphaFloat(0.2f), not a
            // palette entry, so applyCustomColors leaves it unchanged. Stored under
            // "invite_edit_text".
            ShapeBuilder()
                    .rectangle()
                    .inset(Dimens.dpToPx(application, 3).toInt())
                    .strokeWidth(Dimens.dpToPx(application, 1).toInt())
                    .solidColor(colors["post_background"]!!)
                    .strokeColor(8368062.withAlphaFloat(0.2f))
                    .cornerRadius(Dimens.dpToPx(application, 4).toInt())
                    .build()
        }

        val btnCopy = drawable {
            // Same inset, stroke and corners as inputCopy, but with a post_tint stroke. Stored
            // under "invite_copy_button".
            ShapeBuilder()
                    .rectangle()
                    .inset(Dimens.dpToPx(application, 3).toInt())
                    .strokeWidth(Dimens.dpToPx(application, 1).toInt())
                    .solidColor(colors["post_background"]!!)
                    .strokeColor(colors["post_tint"]!!)
                    .cornerRadius(Dimens.dpToPx(application, 4).toInt())
                    .build()
        }

        val updateUserButton = drawable {
            // post_tint fill, with an outline of post_tint through withAlpha(0.2f).
            ShapeBuilder()
                .rectangle()
                .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                .solidColor(colors["post_tint"]!!)
                .outlineColor(colors["post_tint"]!!.withAlpha(0.2f))
                .build()
        }

        val thisWayUp = drawable {
            // Fill is post_text through withAlpha(0.3f).
            ShapeBuilder()
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .solidColor(colors["post_text"]!!.withAlpha(0.3f))
                    .build()
        }

        val dropdownFilters = drawable {
            // post_background fill with a 1 dp post_detail stroke through withAlpha(0.2f). Stored
            // under "filters_dropdown_background".
            ShapeBuilder()
                    .rectangle()
                    .cornerRadius(Dimens.dpToPx(application, 5).toInt())
                    .solidColor(colors["post_background"]!!)
                    .strokeColor(colors["post_detail"]!!.withAlpha(0.2f))
                    .strokeWidth(Dimens.dpToPx(application, 1).toInt())
                    .build()
        }

        // ------------------------------------------
        // Cache drawables using their key
        // ------------------------------------------
        drawables.put("wall_button", wallButton)
        // Keys here must match the strings in drawableKeys for id lookups to work; putting a key
        // twice would keep only the later factory.
        drawables.put("post_button",  postButton)
        drawables.put("cancel_request_button", cancelRequestButton)
        drawables.put("accept_request_button", acceptRequestButton)
        drawables.put("event_filled_round_corners_button", eventFilledRoundCornersButton)
        drawables.put("event_round_corners_button", eventRoundCornersButton)
        drawables.put("fm_profile_round_button_positive", fmProfileRoundButtonPositive)
        drawables.put("fm_profile_round_button_negative", fmProfileRoundButtonNegative)
        drawables.put("wall_filter_border_button", wallFilterBorderButton)
        drawables.put("wall_filter_solid_button", wallFilterSolidButton)
        drawables.put("save_button_selector", saveButtonSelector)
        drawables.put("group_info_round_corners", groupInfoRoundCorners)
        drawables.put("call_to_action_border_round", callToActionBorderRound)
        drawables.put("post_background_ripple", postBackgroundRipple)
        drawables.put("btn_review_request", btnReviewRequest)
        drawables.put("btn_like_selector", btnLikeSelector)
        drawables.put("navbar_notification_bubble", navbarNotificationBubble)
        drawables.put("post_action_button", postActionButton)
        drawables.put("home_button", homeButton)
        drawables.put("notifications_button", notificationsButton)
        drawables.put("profile_button", profileButton)
        drawables.put("menu_button", menuButton)
        drawables.put("messages_button", messagesButton)
        drawables.put("selector_archive_filter", selectorArchiveFilter)
        drawables.put("sticker_icon", stickerIcon)
        drawables.put("new_group_on_post_border", newGroupOnPostBorder)
        drawables.put("circle_close_button", circleCloseButton)
        drawables.put("chat_bubble_other", chatBubbleOther)
        drawables.put("chat_bubble_self", chatBubbleSelf)
        drawables.put("send_message_button", sendMessageButton)
        drawables.put("shape_profile_badge", shapeProfileBadge)

        drawables.put("profile_round_corners_button_border", profileRoundCornersButtonBorder)
        drawables.put("profile_round_corners_button", profileRoundCornersButton)
        drawables.put("edit_profile_round_corners_button", editProfileRoundCornersButton)
        drawables.put("edit_profile_round_corners_button_border", editProfileRoundCornersButtonBorder)
        drawables.put("action_button_overlay_round", actionButtonOverlayRound)
        drawables.put("cancel_button_overlay_round_border", cancelButtonOverlayRoundBorder)
        drawables.put("request_round_corners_button_border", requestRoundCornersButtonBorder)
        drawables.put("request_round_corners_button", requestRoundCornersButton)

        drawables.put("circle_like", circleLike)
        drawables.put("circle_comment", circleComment)
        drawables.put("avatar_placeholder_post_text_background", avatarPlaceholderPostTextBackground)
        drawables.put("avatar_placeholder_post", avatarPlaceholderPost)
        drawables.put("avatar_placeholder_wall", avatarPlaceholderWall)
        drawables.put("avatar_placeholder_top_bar", avatarPlaceholderTopBar)

        drawables.put("register_input", registerInput)
        drawables.put("link_preview_background", linkPreviewBackground)
        drawables.put("item_members_directory", itemMembersDirectory)

        // The key differs from the variable name here and on the next line, so search by key when
        // tracing an id to its recipe.
        drawables.put("invite_edit_text", inputCopy)
        drawables.put("invite_copy_button", btnCopy)
        drawables.put("update_user_button", updateUserButton)
        drawables.put("this_way_up", thisWayUp)
        drawables.put("filters_dropdown_background", dropdownFilters)
    }

    /**
     * Each lambda builds a new ColorStateList from the palette at create() time. Rows are matched
     * top to bottom and the first matching state spec wins; a negative attribute id means that
     * state must be absent.
     */
    fun registerColorStateLists() {

        val btnPostColorState = colorStateList {
            // Reads post_tint once into a local, while the sibling lists read it for each entry;
            // the colors come out the same.
            val tint = colors["post_tint"]!!
            // Example: an enabled button matches the first row and gets post_tint; a disabled one
            // matches the second row and gets ColorHelper.adjustAlpha(tint, 70).
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_enabled),
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(-android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_pressed)
                ),
                intArrayOf(
                    tint,
                    ColorHelper.adjustAlpha(tint, 70),
                    tint,
                    tint
                )
            )
        }

        val btnSaveColorState = colorStateList {
            // Disabled state uses post_tint through withAlpha(0.3f).
            ColorStateList(
                    arrayOf(
                            intArrayOf(android.R.attr.state_enabled),
                            intArrayOf(-android.R.attr.state_enabled),
                            intArrayOf(-android.R.attr.state_checked),
                            intArrayOf(android.R.attr.state_pressed)
                    ),
                    intArrayOf(
                            colors["post_tint"]!!,
                            colors["post_tint"]!!.withAlpha(0.3f),
                            colors["post_tint"]!!,
                            colors["post_tint"]!!
                    )
            )
        }

        val btnNextColorState = colorStateList {
            // Disabled state uses post_tint through withAlpha(0.15f), fainter than the save
            // button.
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_enabled),
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(-android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_pressed)
                ),
                intArrayOf(
                    colors["post_tint"]!!,
                    colors["post_tint"]!!.withAlpha(0.15f),
                    colors["post_tint"]!!,
                    colors["post_tint"]!!
                )
            )
        }
        val clearFilterColorState = colorStateList {
            // Built from post_text rather than post_tint, with the disabled row through
            // withAlpha(0.15f).
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_enabled),
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(-android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_pressed)
                ),
                intArrayOf(
                    colors["post_text"]!!,
                    colors["post_text"]!!.withAlpha(0.15f),
                    colors["post_text"]!!,
                    colors["post_text"]!!
                )
            )
        }
        val btnArchiveFilterColorState = colorStateList {
            // The selected row comes first, so a selected view gets wall_background even when also
            // enabled; an unselected enabled view falls through to wall_tint.
            ColorStateList(
                    arrayOf(
                            intArrayOf(android.R.attr.state_selected),
                            intArrayOf(android.R.attr.state_enabled)
                    ),
                    intArrayOf(
                            colors["wall_background"]!!,
                            colors["wall_tint"]!!
                    )
            )
        }
        val btnCommentSaveColorState = colorStateList {
            // The disabled row uses the fixed grey resource color instead of a palette value, so
            // custom colors do not affect it.
            ColorStateList(
                    arrayOf(
                            intArrayOf(android.R.attr.state_enabled),
                            intArrayOf(-android.R.attr.state_enabled),
                            intArrayOf(-android.R.attr.state_checked),
                            intArrayOf(android.R.attr.state_pressed)
                    ),
                    intArrayOf(
                            colors["post_tint"]!!,
                            ContextCompat.getColor(application, R.color.fixed_color_grey_99),
                            colors["post_tint"]!!,
                            colors["post_tint"]!!
                    )
            )
        }

        // Keys must match the strings in colorStateKeys for getColorStateList(id) to resolve.
        colorStateLists.put("post_button_text_color", btnPostColorState)
        colorStateLists.put("save_button_text_color", btnSaveColorState)
        colorStateLists.put("next_button_text_color", btnNextColorState)
        colorStateLists.put("clear_filters_button_text_color", clearFilterColorState)
        colorStateLists.put("archive_filter_selected_text_color", btnArchiveFilterColorState)
        colorStateLists.put("comment_save_button_text_color", btnCommentSaveColorState)
    }

    /**
     * Reads the 13 base colors from resources in four groups, then builds the factories. Called
     * from init; calling it again resets those 13 keys to resource values, while any extra keys
     * added by applyCustomColors stay in the palette.
     */
    fun registerColors() {

        // Wall
        colors.put("wall_background", ContextCompat.getColor(application, R.color.wall_background))
        colors.put("wall_text", ContextCompat.getColor(application, R.color.wall_text))
        colors.put("wall_detail", ContextCompat.getColor(application, R.color.wall_detail))
        colors.put("wall_tint", ContextCompat.getColor(application, R.color.wall_tint))

        // Post
        colors.put("post_background", ContextCompat.getColor(application, R.color.post_background))
        colors.put("post_text", ContextCompat.getColor(application, R.color.post_text))
        colors.put("post_detail", ContextCompat.getColor(application, R.color.post_detail))
        colors.put("post_tint", ContextCompat.getColor(application, R.color.post_tint))

        // Top Bar
        colors.put("top_bar_background", ContextCompat.getColor(application, R.color.top_bar_background))
        colors.put("top_bar_text", ContextCompat.getColor(application, R.color.top_bar_text))
        colors.put("top_bar_tint", ContextCompat.getColor(application, R.color.top_bar_tint))

        // Side Menu
        colors.put("side_menu_background", ContextCompat.getColor(application, R.color.side_menu_background))
        colors.put("side_menu_tint", ContextCompat.getColor(application, R.color.side_menu_tint))

        // Registration comes last so the factory maps are filled only once the palette holds every
        // key the recipes read.
        registerDrawables()
        registerColorStateLists()
    }

    /**
     * create() invokes the stored lambda on every call; no result is cached.
     */
    class DrawableFactoryImpl(private val fn: () -> Drawable) : DrawableFactory {
        override fun create(): Drawable = fn()
    }

    /**
     * Same pattern for color state lists: each create() builds a new list.
     */
    class ColorStateListFactoryImpl(private val fn: () -> ColorStateList) : ColorStateListFactory {
        override fun create(): ColorStateList = fn()
    }

    companion object
}
