/*
 * Base for pickers that return several Uris: subclasses build the intent from the Boolean input,
 * and the shared parser collects the single data Uri and every clip item.
 */
package media

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

abstract class MultiplePickContract : ActivityResultContract<Boolean, List<Uri>>() {
    /**
     * Nulls are dropped and duplicates removed in first-seen order: data A with clip items A and B
     * gives [A, B]. Any result code other than RESULT_OK gives an empty list.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
        return if (resultCode == Activity.RESULT_OK) {
            val result: MutableList<Uri?> = listOf(intent?.data).toMutableList()
            intent?.clipData?.let { clipData ->
                for (i in 0 until clipData.itemCount) {
                    result.add(clipData.getItemAt(i)?.uri)
                }
            }
            result.filterNotNull().distinct()
        } else {
            listOf()
        }
    }
}
