/*
 * Declares the single call that fills an ImageViewActivity's injected fields.
 */
package app.imageview;

import uk.co.valroro.domain.image.ImageViewActivity;

public interface ImageViewActivityComponent {
    void injectImageViewActivity(ImageViewActivity activity);
}
