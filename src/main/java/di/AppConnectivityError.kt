/*
 * Exposes ExceptionLiveEvent's LiveData to observers and its setValue to reporters.
 */
package di

import androidx.lifecycle.LiveData
import app.di.ExceptionLiveEvent

/**
 * Connectivity failures that screens report and the visible activity shows; each is delivered
 * once.
 */
class AppConnectivityError : ExceptionLiveEvent() {

    fun errors(): LiveData<Exception> = getLiveData()

    fun report(error: Exception) = setValue(error)
}
