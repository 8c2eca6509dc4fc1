/*
 * Uploads an in-memory image or video to an S3 bucket, using session credentials carried in the
 * upload parameters. upload picks a MIME type and hands off to uploadFile, which builds a client
 * through createS3Client and stores the bytes under a UUID-based key. The returned FutureBarrier
 * is settled by the request's progress events, which also feed the optional listener.
 */
package upload.s3

import android.content.Context
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.event.ProgressListener
import com.amazonaws.regions.RegionUtils
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.PutObjectRequest
import java.util.UUID
import org.apache.http.conn.socket.PlainConnectionSocketFactory
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.jvm.internal.Ref
import posts.client.AwsUploader
import uk.co.valroro.disciple.core.kernel.multithread.FutureBarrier
import uk.co.valroro.disciple.core.service.posts.AWSUploadListener
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileResultDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileTypeDto

class S3Uploader(private val context: Context) : AwsUploader {
    companion object {
        /** An S3 endpoint (`scheme://host:port`) reached path-style, without accelerate mode; S3 itself when unset. */
        const val S3_URL_PROPERTY = "cvgnation.s3Url"
    }

    class S3CredentialsProvider(private val uploadParametersDto: S3UploadParametersDto) : AWSSessionCredentials {
        /**
         * Each getter reads the DTO when it is called, not when the provider is constructed.
         */
        override fun getSessionToken() = uploadParametersDto.credentials?.sessionToken ?: ""

        override fun getAWSAccessKeyId() = uploadParametersDto.credentials?.accessKeyId ?: ""

        override fun getAWSSecretKey() = uploadParametersDto.credentials?.secretAccessKey ?: ""

    }

    override fun upload(uploadParametersDto: S3UploadParametersDto,
                        uploadMediaFileDto: UploadMediaFileDto,
                        callback: AWSUploadListener?): FutureBarrier<UploadMediaFileResultDto> {
        return when (uploadMediaFileDto.type) {
            UploadMediaFileTypeDto.IMAGE -> {
                uploadFile("image/jpeg",
                           uploadParametersDto,
                           uploadMediaFileDto,
                           callback)
            }
            UploadMediaFileTypeDto.VIDEO -> {
                uploadFile("video/mp4",
                           uploadParametersDto,
                           uploadMediaFileDto,
                           callback)
            }
            else -> {
                // Other media types get a barrier that has already failed, so callers see the
                // error through the same return path instead of an exception.
                FutureBarrier<UploadMediaFileResultDto>().apply {
                    setError(RuntimeException("Invalid image type"))
                }
            }
        }
    }

    fun createS3Client(uploadParametersDto: S3UploadParametersDto): AmazonS3Client {
        val client = AmazonS3Client(
                S3CredentialsProvider(uploadParametersDto),
                // An endpoint set by the setting is plain HTTP: no TLS socket factory (its Apache HttpClient class clashes with the one in Android's framework)
                ClientConfiguration().apply { if (System.getProperty(S3_URL_PROPERTY) != null) apacheHttpClientConfig.sslSocketFactory = PlainConnectionSocketFactory.getSocketFactory() })
        client.setRegion(RegionUtils.getRegion(uploadParametersDto.policy?.region ?: ""))
        // Accelerate mode is the default. The override below replaces this whole options object,
        // so it must come after this call.
        client.setS3ClientOptions(S3ClientOptions.builder().setAccelerateModeEnabled(true).build())
        System.getProperty(S3_URL_PROPERTY)?.let { client.setEndpoint(it); client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build()) }
        return client
    }

    fun uploadFile(mimeType: String,
                   uploadParametersDto: S3UploadParametersDto,
                   uploadMediaFileDto: UploadMediaFileDto,
                   callback: AWSUploadListener?): FutureBarrier<UploadMediaFileResultDto> {
        Logger.getLogger("com.amazonaws.request").level = Level.FINEST
        val awsClient = createS3Client(uploadParametersDto)

        val name = UUID.randomUUID().toString()
        // The UUID keeps two uploads with the same file name from sharing a key, for example
        // prefix/<uuid>_clip.mp4.
        val key = "${uploadParametersDto.policy?.keyPrefix}/${name}_${uploadMediaFileDto.fileName}"

        // The byte buffer must be present; a null buffer fails here with a NullPointerException
        // before any request is made.
        val baos = uploadMediaFileDto.baos!!
        val metadata = ObjectMetadata().apply {
            // Declaring the length up front lets the SDK send the stream without first buffering
            // it to measure its size.
            contentLength = baos.size().toLong()
            contentType = mimeType
        }

        val bucketName = uploadParametersDto.bucketName
        val barrier = FutureBarrier<UploadMediaFileResultDto>()
        val request = PutObjectRequest(bucketName, key, baos.asInputStream(), metadata)
        // A mutable holder that the listener closure adds to across events, since each event
        // carries only the bytes moved since the previous one.
        val bytesTotal = Ref.LongRef()
        request.generalProgressListener = ProgressListener {
            bytesTotal.element += it.bytesTransferred
            // The fraction of the buffer sent so far: 5000 of 20000 bytes gives 0.25.
            val progress = if (bytesTotal.element > 0) (bytesTotal.element.toDouble() / (baos.size()).toDouble()) else 0.0
            callback?.onProgressChange(progress)
            // Code 16 fails the barrier as canceled, 8 and 4096 fail it as failed, and 4 resolves
            // it with the name, bucket and key; other codes only report progress.
            when (it.eventCode) {
                16 -> {
                    barrier.setError(RuntimeException("Upload canceled"))
                }
                8, 4096 -> {
                    barrier.setError(RuntimeException("Upload failed"))
                }
                4 -> {
                    barrier.setResult(UploadMediaFileResultDto(name,
                                                               bucketName,
                                                               key))
                }
                else -> {
                    // NOP
                }
            }
        }
        // putObject blocks the calling thread until the transfer ends. An SDK exception propagates
        // out of uploadFile instead of reaching the barrier.
        awsClient.putObject(request)
        return barrier
    }
}
