package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.Single
import io.reactivex.SingleSource

import uk.co.valroro.disciple.core.kernel.model.entity.Report

internal  class CommentsRepositoryV2ImplReportComment1(private val userIdSingle: Single<String>,
                                             private val repository: CommentsRepositoryV2Impl) : (Report) -> SingleSource<out Report> {

    // Ignores the reported user before passing the report on, unless no user id is known
    override operator fun invoke(report: Report): SingleSource<out Report> = userIdSingle.flatMap {
        // A blank user id skips ignoring and emits the report straight away.
        if (it.isBlank()) {
            Single.just(report)
        } else {
            // The report is emitted only after ignoring the user completes; if that fails, the
            // report is not emitted.
            repository.friendRequestsRepository.ignoreUser(it).andThen(Single.just(report))
        }
    }
}
