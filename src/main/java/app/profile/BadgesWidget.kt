/*
 * BadgesWidget exposes a list of badges as LiveData and forwards badge selection to its
 * BadgeListener, passing itself and the chosen badge.
 */
package app.profile

import androidx.lifecycle.MutableLiveData
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.Badge

class BadgesWidget(
    val controller: BadgeListener,
    override val id: String = "BADGES_WIDGET"
) : WithEntityId {

    var badges: MutableLiveData<List<BadgeData>> = MutableLiveData()
        private set

    fun addBadge(data: BadgeData) {
        controller.onBadgeSelected(this, data)
    }

    fun loadBadges(badges: List<Badge>) {
        // A null badge name becomes an empty string. postValue allows calls off the main thread,
        // but observers see only the latest list posted before dispatch.
        this.badges.postValue(badges.map { BadgeData(it.name ?: "", it.svgUrl, it.description) })
    }
}
