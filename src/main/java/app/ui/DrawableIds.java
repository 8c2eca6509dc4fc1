/*
 * Holds the R.drawable.ic_paywall_tier_checked resource id, assigned once when the class
 * initializes.
 */
package app.ui;

public final class DrawableIds {
    public static final int drawableId;
    
    static {
        drawableId = uk.co.valroro.cvgnation.R.drawable.ic_paywall_tier_checked;
    }
}
