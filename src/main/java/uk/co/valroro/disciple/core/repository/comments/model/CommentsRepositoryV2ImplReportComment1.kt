package uk.co.valroro.disciple.core.repository.comments.model

import fe.u_2
import fe.y_2

import uk.co.valroro.disciple.core.kernel.model.entity.Report

internal  class CommentsRepositoryV2ImplReportComment1(private val userIdSingle: u_2<String>,
                                             private val repository: CommentsRepositoryV2Impl) : (Report) -> y_2<out Report> {

    // Ignores the reported user before passing the report on, unless no user id is known
    override operator fun invoke(report: Report): y_2<out Report> = userIdSingle.n {
        // A blank user id skips ignoring and emits the report straight away.
        if (it.isBlank()) {
            u_2.t(report)
        } else {
            // The report is emitted only after ignoring the user completes; if that fails, the
            // report is not emitted.
            repository.friendRequestsRepository.ignoreUser(it).f(u_2.t(report))
        }
    }
}
