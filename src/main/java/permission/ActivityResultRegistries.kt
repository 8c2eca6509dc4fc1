/*
 * Companion-held singleton whose getInstance gives out a new multiple-permission request contract
 * on each createRegistry call.
 */
package permission

import androidx.activity.result.contract.ActivityResultContracts

class ActivityResultRegistries {

    companion object {
        private var instance = ActivityResultRegistries()
        @JvmStatic
        fun getInstance() = instance
    }

    fun createRegistry() = ActivityResultContracts.RequestMultiplePermissions()
}
