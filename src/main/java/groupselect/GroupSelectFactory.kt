package groupselect

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.domain.groupselect.SelectGroupNavigation

/**
 * Group picker for this fragment, registered with its lifecycle. The picker screen is opened by
 * class name and hands the chosen group back under "GROUP".
 */
fun Fragment.groupSelectFactory(): SelectGroupNavigation {
    val navigation = SelectGroupNavigation { callback -> registerForActivityResult(GroupSelectContract(), callback) }
    lifecycle.addObserver(navigation)
    return navigation
}

private class GroupSelectContract : ActivityResultContract<Group?, Result<Group>>() {
    override fun createIntent(context: Context, input: Group?): Intent =
        Intent().setClassName(context, "uk.co.valroro.domain.groupselect.SelectGroupActivity").putExtra("GROUP", input)

    @Suppress("DEPRECATION")
    override fun parseResult(resultCode: Int, intent: Intent?): Result<Group> {
        if (resultCode != Activity.RESULT_OK) return Result.failure(InterruptedException("Selection was cancelled"))
        val group = intent?.getParcelableExtra<Group>("GROUP") ?: return Result.failure(IllegalStateException("No group selected"))
        return Result.success(group)
    }
}
