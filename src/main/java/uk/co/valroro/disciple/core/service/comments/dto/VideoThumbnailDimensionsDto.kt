/*
 * Holds a video thumbnail's width and height, both required with no defaults.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class VideoThumbnailDimensionsDto(val width: Int, val height: Int)
