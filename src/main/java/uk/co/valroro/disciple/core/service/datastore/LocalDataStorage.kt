/*
 * Contract for state kept on the device; most values pair a setter with a read-only property, and
 * stream state is observable.
 */
package uk.co.valroro.disciple.core.service.datastore

import io.reactivex.Observable

interface LocalDataStorage {

    fun deleteAll()

    fun setLiveStreamUrl(url: String)

    fun saveStreamState(streamState: String)

    var latestPostGroupKey: String

    var firstLogin: Boolean

    /**
     * No argument: the implementation picks the time to record.
     */
    fun setOsDeprecationLastWarningTime()

    fun redBannerWasClosed(streamId: String)

    fun setEulaAccepted(state: Boolean)

    val savedStreamState: Observable<String>

    val osDeprecationLastWarningTime: Long

    val lastClosedRedBannerStreamId: String

    val welcomeScreenSeen: Boolean

}
