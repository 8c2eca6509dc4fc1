/*
 * Declares an activity with no members of its own beyond AppCompatActivity.
 */
package uk.co.valroro.activity

import androidx.appcompat.app.AppCompatActivity

class CustomEmptyActivity : AppCompatActivity()
