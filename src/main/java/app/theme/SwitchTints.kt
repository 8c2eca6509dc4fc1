/*
 * Registers tint rules on a TintRegistry so that SwitchCompat, Switch and CompoundButton views get
 * tint lists derived from one color. applyTints appends five ResourceEntry items to the registry's
 * shared modifiers list. SwitchCompat and Switch each get a thumbTint and a trackTint entry under
 * switchStyle, and CompoundButton gets one buttonTint entry with no style attribute. Every lambda
 * ignores the AttributeSet and turns the color into a ColorStateList laid out by STATE_SPECS.
 */
package app.theme

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.widget.CompoundButton
import android.widget.Switch
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.CompoundButtonCompat

object SwitchTints {

  /**
   * ColorStateList uses the first state set that matches, so every color array built against this
   * needs five entries in this exact order.
   */
  private val STATE_SPECS = arrayOf(
    intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled),
    intArrayOf(android.R.attr.state_checked, -android.R.attr.state_enabled),
    intArrayOf(-android.R.attr.state_checked, android.R.attr.state_enabled),
    intArrayOf(-android.R.attr.state_checked, -android.R.attr.state_enabled),
    intArrayOf() // default
  )

  /**
   * Entries have to be added before TintRegistry.buildSpec hands the modifiers list to the
   * interceptor.
   */
  fun applyTints(scope: TintRegistry) {
    scope.addSwitchCompatTints()
    scope.addSwitchTints()
    scope.addCompoundButtonTints()
  }

  /**
   * The two SwitchCompat entries share switchStyle and differ only in target attribute and tinted
   * property.
   */
  private fun TintRegistry.addSwitchCompatTints() = apply {
    modifiers.add(
      ResourceEntry(
        SwitchCompat::class.java,
        androidx.appcompat.R.attr.thumbTint,
        androidx.appcompat.R.attr.switchStyle
      ) { switch: SwitchCompat, _, color ->
        switch.thumbTintList = createThumbTintList(color)
      },
    )

    modifiers.add(
      ResourceEntry(
        SwitchCompat::class.java,
        androidx.appcompat.R.attr.trackTint,
        androidx.appcompat.R.attr.switchStyle
      ) { switch: SwitchCompat, _, color ->
        switch.trackTintList = createTrackTintList(color)
      },
    )
  }

  /**
   * Switch and SwitchCompat both extend CompoundButton; this entry uses the thumb color mapping
   * for the button tint.
   */
  private fun TintRegistry.addCompoundButtonTints() {
    modifiers.add(
      ResourceEntry(
        CompoundButton::class.java,
        ThemeAttrs.buttonTint,
        null
      ) { switch: CompoundButton, _, color ->
        CompoundButtonCompat.setButtonTintList(switch, createThumbTintList(color))
      },
    )
  }

  /**
   * Lint flags direct use of the framework Switch.
   */
  @SuppressLint("UseSwitchCompatOrMaterialCode")
  private fun TintRegistry.addSwitchTints() {
    modifiers.add(
      ResourceEntry(
        Switch::class.java,
        androidx.appcompat.R.attr.trackTint,
        androidx.appcompat.R.attr.switchStyle,
      ) { switch: Switch, _, color: Int ->
        switch.trackTintList = createTrackTintList(color)
      },
    )

    modifiers.add(
      ResourceEntry(
        Switch::class.java,
        androidx.appcompat.R.attr.thumbTint,
        androidx.appcompat.R.attr.switchStyle,
      ) { switch: Switch, _, color: Int ->
        switch.thumbTintList = createThumbTintList(color)
      },
    )
  }

  /**
   * For a color c: checked and enabled gives c, checked and disabled gives c at alpha 178 of 255,
   * unchecked and enabled gives c.withSaturation(0.1f), unchecked and disabled gives
   * c.withSaturation(0.3f) at alpha 178, and the default gives c.
   */
  private fun createTrackTintList(color: Int): ColorStateList = ColorStateList(
    STATE_SPECS,
    intArrayOf(
      color,
      ColorUtils.setAlphaComponent(color, 178),
      color.withSaturation(0.1f),
      ColorUtils.setAlphaComponent(color.withSaturation(0.3f), 178),
      color,
    ),
  )

  /**
   * Same five colors as the track list, so thumb, track and button tints match for a given color.
   */
  private fun createThumbTintList(color: Int): ColorStateList = ColorStateList(
    STATE_SPECS,
    intArrayOf(
      color,
      ColorUtils.setAlphaComponent(color, 178),
      color.withSaturation(0.1f),
      ColorUtils.setAlphaComponent(color.withSaturation(0.3f), 178),
      color,
    ),
  )
}
