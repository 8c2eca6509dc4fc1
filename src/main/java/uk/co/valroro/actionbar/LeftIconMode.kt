/*
 * Three constants with no fields or behaviour of their own.
 */
package uk.co.valroro.actionbar

/**
 * The control shown at the left of the toolbar: nothing, a back arrow or a close cross.
 */
enum class LeftIconMode {
    NONE, BACK, CLOSE
}
