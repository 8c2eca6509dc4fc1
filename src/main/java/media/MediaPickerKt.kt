/*
 * Fragment helpers that build capture and pick objects. Each one registers a permission request
 * for the matching permission set plus a permission handler, passes them with an activity-result
 * contract to CaptureMedia or PickMedia, and adds the result as an observer of the fragment's
 * lifecycle. The two permission functions choose their set by Android version.
 */
package media

import android.Manifest
import android.os.Build
import androidx.fragment.app.Fragment
import permission.registerFragmentRequest
import permission.registerPermissionHandler
import uk.co.valroro.feature.mediapicker.CaptureMedia
import uk.co.valroro.feature.mediapicker.PickMedia

/**
 * captureVideo below differs only in using VideoCaptureContract and the VIDEO type; all five
 * helpers build their request and handler before constructing the object.
 */
fun Fragment.captureImage(): CaptureMedia {
    val permissions = registerFragmentRequest(*captureMediaPermissions())
    val requester = registerPermissionHandler()
    return CaptureMedia(
        ImageCaptureContract(),
        MediaFileFactory.MediaType.IMAGE,
        permissions,
        requester
    ).also {
        lifecycle.addObserver(it)
    }
}

fun Fragment.captureVideo(): CaptureMedia {
    val permissions = registerFragmentRequest(*captureMediaPermissions())
    val requester = registerPermissionHandler()
    return CaptureMedia(
        VideoCaptureContract(),
        MediaFileFactory.MediaType.VIDEO,
        permissions,
        requester
    ).also {
        lifecycle.addObserver(it)
    }
}

fun Fragment.pickImage(): PickMedia {
    val permissions = registerFragmentRequest(*pickMediaPermissions())
    val requester = registerPermissionHandler()
    return PickMedia(
        ImagePickContract(),
        permissions,
        requester
    ).also {
        lifecycle.addObserver(it)
    }
}

fun Fragment.pickMultipleImages(): PickMedia {
    val permissions = registerFragmentRequest(*pickMediaPermissions())
    val requester = registerPermissionHandler()
    return PickMedia(
        MultipleImagePickContract(),
        permissions,
        requester
    ).also {
        lifecycle.addObserver(it)
    }
}

fun Fragment.pickVideo(): PickMedia {
    val permissions = registerFragmentRequest(*pickMediaPermissions())
    val requester = registerPermissionHandler()
    return PickMedia(
        VideoPickContract(),
        permissions,
        requester
    ).also {
        lifecycle.addObserver(it)
    }
}

/**
 * Android 9 and older get both storage permissions plus camera; Android 13 and newer get the image
 * and video media permissions plus camera; Android 10 to 12 get read storage plus camera.
 */
fun captureMediaPermissions(): Array<String> {
    val permissions = when {
        Build.VERSION.SDK_INT <= Build.VERSION_CODES.P -> {
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.CAMERA
            )
        }
        else -> {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }
    }
    return permissions
}

/**
 * Same version split as captureMediaPermissions without CAMERA, so Android 10 to 12 asks only for
 * read storage.
 */
fun pickMediaPermissions(): Array<String> {
    val permissions = when {
        Build.VERSION.SDK_INT <= Build.VERSION_CODES.P -> {
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        }
        else -> {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }
    return permissions
}
