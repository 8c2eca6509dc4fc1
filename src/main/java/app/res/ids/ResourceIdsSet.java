package app.res.ids;

/**
 * Resource id constants copied as literals, so they need updating whenever resources are
 * regenerated.
 */
public final class ResourceIdsSet {

    public static final int firstId = 2131558461;

    public static final int secondId = 2131558744;

    public static final int thirdId = 2131558745;
}
