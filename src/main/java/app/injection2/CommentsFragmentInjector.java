/*
 * Contract the generated component is cast to, to inject CommentsFragmentV2.
 */
package app.injection2;

import uk.co.valroro.domain.post.CommentsFragmentV2;

public interface CommentsFragmentInjector {
    void injectCommentsFragment(CommentsFragmentV2 commentsFragmentV2);
}
