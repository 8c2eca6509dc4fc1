package processing

/**
 * The "media still processing" placeholder of a post; it holds no state of its own.
 */
class ProcessingViewModel
