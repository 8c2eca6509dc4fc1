package app.upload

import io.reactivex.Observable
import posts.client.AwsUploader
import timber.log.Timber
import uk.co.valroro.disciple.backend.service.upload.UploadServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toBasicError
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFileType
import uk.co.valroro.disciple.core.service.posts.AWSUploadListener
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileResultDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileTypeDto
import uk.co.valroro.disciple.core.service.upload.UploadProgressListener
import uk.co.valroro.disciple.core.service.upload.UploadRequestBuilder
import uk.co.valroro.disciple.core.service.upload.UploadService

internal class UploadServiceImpl(private val awsUploader: AwsUploader,
                                 private val retrofit: UploadServiceRetrofit) : UploadService {

    /**
     * Wraps each upload-parameters value emitted by the Retrofit stream in a Right, so success and
     * failure share one Either type.
     */
    private object ParamsToRightMapper : (S3UploadParametersDto) -> Either<BasicError, S3UploadParametersDto> {
        override fun invoke(it: S3UploadParametersDto): Either<BasicError, S3UploadParametersDto> {
            return Either.Right(it)
        }
    }

    /**
     * Turns a stream error into a Left with code -1 and the throwable's localized message, or an
     * empty string when that message is null; the throwable itself is kept as the cause.
     */
    private object ParamsErrorMapper: (Throwable) -> Either<BasicError, S3UploadParametersDto> {
        override fun invoke(it: Throwable): Either<BasicError, S3UploadParametersDto> {
            return Either.Left(BasicError(-1, it.localizedMessage.orEmpty(), it))
        }
    }

    /**
     * Because of onErrorReturn, a failed request emits a single Left and completes instead of
     * terminating with onError.
     */
    override fun retrieveUploadParameters(): Observable<Either<BasicError, S3UploadParametersDto>> {
        return retrofit.retrieveUploadParameters()
                .map(ParamsToRightMapper)
                .onErrorReturn(ParamsErrorMapper)
    }

    override fun uploadFile(uploadParametersDto: S3UploadParametersDto,
                            uploadMediaFileDto: UploadMediaFileDto,
                            listener: AWSUploadListener): Either<BasicError, UploadMediaFileResultDto> {
        // The upload runs synchronously here: future.get() blocks the calling thread until the
        // transfer ends. Any exception from starting the upload or from waiting on it is logged
        // and returned as a Left built by toBasicError.
        return try {
            val future = awsUploader.upload(uploadParametersDto, uploadMediaFileDto, listener)
            Either.Right(future.get())
        } catch(throwable: Throwable) {
            Timber.e(throwable, "Failed to upload file")
            Either.Left(throwable.toBasicError())
        }
    }

    override fun <T : UploadRequestBuilder> uploadFiles(
                   params: S3UploadParametersDto,
                   uploadFiles: List<UploadMediaFile>,
                   listener: UploadProgressListener,
                   requestBuilder: T): Observable<Either<BasicError, T>> {

        // Captures the outer instance so that the callable body below calls this service's
        // uploadMediaItem.
        val service = this@UploadServiceImpl
        // fromCallable defers every upload until subscription and runs them in sequence on the
        // subscribing thread, emitting one final Either. An empty list skips the loop and yields
        // Right(requestBuilder). An exception from a !! below reaches the subscriber as onError.
        return Observable.fromCallable {
            val fileCount    = uploadFiles.size
            // Each file's share of the overall progress. With 4 files the share is 0.25; after two
            // successes progressBase is 0.5, so a per-file progress of 0.4 reports ceil((0.5 +
            // 0.1) * 100) = 60.
            val fileIncrement = if (fileCount > 0) 1.0/fileCount else 1.0
            var progressBase = 0.0
            var result: Either<BasicError, T>? = null

            // The last failed upload becomes the result; the remaining files are still processed
            uploadFiles.forEach {
                when(it.type) {
                    UploadMediaFileType.IMAGE -> {
                        val uploadResult = service.uploadMediaItem(requestBuilder, params, UploadMediaFileTypeDto.IMAGE, it) {
                            progress -> listener.onProgressChange(Math.ceil((progressBase + progress * fileIncrement) * 100).toInt())
                        }
                        if (uploadResult.isLeft()) {
                            // Only a Left reaches this assignment, so the Right type of the value
                            // is never read through the cast.
                            result = uploadResult as Either<BasicError, T>
                            return@forEach
                        }
                        // progressBase advances only after a successful upload. A failed file
                        // leaves it unchanged, so the next file's progress starts from the same
                        // base.
                        progressBase += fileIncrement
                    }
                    UploadMediaFileType.VIDEO -> {
                        val uploadResult = service.uploadMediaItem(requestBuilder, params, UploadMediaFileTypeDto.VIDEO, it) {
                            progress -> listener.onProgressChange(Math.ceil((progressBase + progress * fileIncrement) * 100).toInt())
                        }
                        if (uploadResult.isLeft()) {
                            result = uploadResult as Either<BasicError, T>
                            return@forEach
                        }
                        progressBase += fileIncrement
                    }
                    // GIF and livestream items are not uploaded; their ids go straight into the
                    // builder and must be non-null.
                    UploadMediaFileType.GIF -> requestBuilder.addGiphyGif(it.giphyId!!)
                    UploadMediaFileType.LIVESTREAM -> {
                        requestBuilder.addLiveStream(it.livestreamId!!)
                    }
                }
            }

            result ?: Either.Right(requestBuilder)
        }
    }

    /**
     * Uploads one file and frees its buffer. On success it records the returned awsName on the
     * shared builder, so builder contents depend on the order of the calls. Callers must pass
     * non-null params.
     */
    fun uploadMediaItem(requestBuilder: UploadRequestBuilder,
                        params: S3UploadParametersDto?,
                        mediaFileType: UploadMediaFileTypeDto,
                        file: UploadMediaFile,
                        onProgress: (Double) -> Unit): Either<BasicError, UploadMediaFileResultDto> {
        val result = uploadFile(
                uploadParametersDto = params!!,
                uploadMediaFileDto = UploadMediaFileDto(mediaFileType,
                                                        file.fileName,
                                                        file.baos(),
                                                        file.giphyId),
                listener = object : AWSUploadListener {
                    override fun onProgressChange(progress: Double) {
                        onProgress.invoke(progress)
                    }
                })

        // Runs after every attempt, success or failure, because uploadFile returns an Either
        // instead of throwing.
        file.freeBaos()

        // A failure is logged only when it carries an exception. A success adds the name only for
        // IMAGE or VIDEO; any other type leaves the builder unchanged.
        result.either(
                left = {
                    left -> left.exception?.let { exception -> Timber.e(exception, "uploadMediaFile for $file failed") } },
                right = {
                    right -> when(mediaFileType) {
                        UploadMediaFileTypeDto.IMAGE -> requestBuilder.addImage(right.awsName)
                        UploadMediaFileTypeDto.VIDEO -> requestBuilder.addVideo(right.awsName)
                        else -> Unit
                    }
                })

        return result
    }

    override fun <T: UploadRequestBuilder> uploadFiles(uploadFiles: List<UploadMediaFile>, listener: UploadProgressListener, requestBuilder: T): Observable<Either<BasicError, T>> {
        // Fetches fresh upload parameters first. A Left is passed on as a single emission without
        // uploading anything; a Right starts the parameterised uploadFiles overload.
        return retrieveUploadParameters().flatMap {
            uploadParams ->
            uploadParams.switch (
                    { Observable.just<Either<BasicError, T>>(Either.Left(it)) },
                    { uploadFiles(it, uploadFiles, listener, requestBuilder) }
            )
        }
    }
}
