/*
 * Upload contract: callers get a FutureBarrier that carries the uploaded file's result dto.
 */
package posts.client

import uk.co.valroro.disciple.core.kernel.multithread.FutureBarrier
import uk.co.valroro.disciple.core.service.posts.AWSUploadListener
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileResultDto

/**
 * Puts one media file into the bucket the upload parameters name; the barrier settles when the
 * upload ends.
 */
interface AwsUploader {
    /**
     * The listener is nullable, so a caller that only waits on the barrier can pass null.
     */
    fun upload(uploadParametersDto: S3UploadParametersDto,
               uploadMediaFileDto: UploadMediaFileDto,
               callback: AWSUploadListener?): FutureBarrier<UploadMediaFileResultDto>
}
