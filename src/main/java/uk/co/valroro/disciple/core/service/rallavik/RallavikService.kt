/*
 * Takes a URL and emits either a BasicError or the raw Retrofit response, with the body left
 * unparsed for the caller.
 */
package uk.co.valroro.disciple.core.service.rallavik




import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import okhttp3.ResponseBody
import io.reactivex.Observable
import retrofit2.Response

interface RallavikService {

    fun getLinkPreview(url: String): Observable<Either<BasicError, Response<ResponseBody>>>

}
