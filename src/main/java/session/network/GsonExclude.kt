/*
 * Marks classes and fields that Gson should skip, through an exclusion strategy that checks each
 * class or field for this annotation.
 */
package session.network

import com.google.gson.FieldAttributes
import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.ANNOTATION_CLASS
import kotlin.annotation.AnnotationTarget.CLASS
import kotlin.annotation.AnnotationTarget.FIELD

/**
 * JSON fields that should not be exposed through Gson parsing
 */
@Target(CLASS, FIELD, ANNOTATION_CLASS)
@Retention(RUNTIME)
@Suppress("NewApi")
annotation class GsonExclude {
    object ExclusionStrategy : com.google.gson.ExclusionStrategy {

        override fun shouldSkipClass(c: Class<*>?): Boolean {
            // A null argument yields false, so nothing is skipped for it.
            return c?.getAnnotation(GsonExclude::class.java) != null
        }

        override fun shouldSkipField(f: FieldAttributes?): Boolean {
            return f?.getAnnotation(GsonExclude::class.java) != null
        }
    }
}
