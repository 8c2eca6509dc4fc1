/*
 * Assigns the given VideoRepository directly to a MediaViewerFragment's videoRepository field,
 * with no null check.
 */
package app.mediaviewer;

import uk.co.valroro.disciple.core.repository.video.VideoRepository;

public final class VideoRepositoryInjector {
    public static void injectVideoRepository(final MediaViewerFragment _viewerFragment, final VideoRepository _videoRepository) {
        _viewerFragment.videoRepository = _videoRepository;
    }
}
