/*
 * Declares the upload contract: fetch S3 upload parameters, upload one media file synchronously,
 * or upload a list of files while reporting progress and filling in a caller-supplied request
 * builder. Every result is an Either with BasicError as the error side.
 */
package uk.co.valroro.disciple.core.service.upload

import io.reactivex.Observable

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.service.posts.AWSUploadListener
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileResultDto

interface UploadService {
    fun retrieveUploadParameters(): Observable<Either<BasicError, S3UploadParametersDto>>

    fun uploadFile(parameters: S3UploadParametersDto, file: UploadMediaFileDto, transferListener: AWSUploadListener): Either<BasicError, UploadMediaFileResultDto>

    /**
     * The type parameter T hands callers back their own builder type in the result, not just
     * UploadRequestBuilder.
     */
    fun <T : UploadRequestBuilder> uploadFiles(files: List<UploadMediaFile>, listener: UploadProgressListener, builder: T): Observable<Either<BasicError, T>>

    fun <T : UploadRequestBuilder> uploadFiles(parameters: S3UploadParametersDto, files: List<UploadMediaFile>, listener: UploadProgressListener, builder: T): Observable<Either<BasicError, T>>
}
