package app.res.ids;

import uk.co.valroro.cvgnation.R;

/**
 * Compiled resource id constants; they must match the generated resources or lookups fail.
 */
public final class ResourceIds {

    public static final int firstId = 2131230988;

    public static final int secondId = 2131230990;

    /** The dropdown popup's list and each row's title. */
    public static final int list = R.id.list;

    public static final int title = R.id.title;
}
