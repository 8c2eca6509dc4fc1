package uk.co.valroro.disciple.core.service.video.dto

/** One rendition of a video ad, as AdOutputsDto lists it by resolution; nothing reads its fields yet. */
class AdInnerDataDto
