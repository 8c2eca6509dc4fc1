/*
 * Gathers the colors for post views, reading each one from the app component by one of three color
 * names.
 */
package post

import android.content.Context
import app.styling.appComponent

/**
 * Every field is read once at construction. Tint fields take post_tint, Text fields post_text, and
 * Background fields post_background. Because they are var, each field can be reassigned on its own
 * later.
 */
class PostColors constructor(context: Context) {
    // Tint
    var primaryTint = context.appComponent.getColor("post_tint")
    // Tint
    var secondaryTint = context.appComponent.getColor("post_tint")
    // Text
    var primaryText = context.appComponent.getColor("post_text")
    // Text
    var secondaryText = context.appComponent.getColor("post_text")
    // Background
    var primaryBackground = context.appComponent.getColor("post_background")
    // Text
    var tertiaryText = context.appComponent.getColor("post_text")
    // Tint
    var tertiaryTint = context.appComponent.getColor("post_tint")
    // Background
    var secondaryBackground = context.appComponent.getColor("post_background")
    // Text
    var quaternaryText = context.appComponent.getColor("post_text")
    // Text
    var quinaryText = context.appComponent.getColor("post_text")
    // Text
    var senaryText = context.appComponent.getColor("post_text")
    // Background
    var tertiaryBackground = context.appComponent.getColor("post_background")
    // Tint
    var quaternaryTint = context.appComponent.getColor("post_tint")
    // Background
    var quaternaryBackground = context.appComponent.getColor("post_background")

}
