/*
 * memberfilters.BaseActivity calls inject with itself once its context is available.
 */
package filters

import memberfilters.BaseActivity

/** Implemented by the activity's component: fills the member filters screens' fields. */
interface MemberFiltersActivityInjector {
    fun inject(activity: BaseActivity)
}
