package uk.co.valroro.domain.wall.addpost

import io.reactivex.Observable
import io.reactivex.ObservableSource
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post

/**
 * Maps a post result to an ObservableSource built by Observable.W around the unwrapping callable, so errors become
 * throws.
 */
internal object EitherToSingle : (Either<BasicError, Post>) -> ObservableSource<out Post> {

    /**
     * The Either is captured now, but only unwrapped when the callable is invoked.
     */
    override fun invoke(it: Either<BasicError, Post>) = Observable.fromCallable(EitherCallable(it))

}
