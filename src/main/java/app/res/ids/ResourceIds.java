package app.res.ids;

/**
 * Compiled resource id constants; they must match the generated resources or lookups fail.
 */
public final class ResourceIds {

    public static final int firstId = 2131230988;

    public static final int secondId = 2131230990;
}
