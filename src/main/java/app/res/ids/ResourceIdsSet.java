/*
 * Holds int layout resource ids: three fixed literals, plus two read from R.layout for the
 * dropdown popup and its row.
 */
package app.res.ids;

import uk.co.valroro.cvgnation.R;

public final class ResourceIdsSet {

    public static final int firstId = 2131558461;

    public static final int secondId = 2131558744;

    public static final int thirdId = 2131558745;

    /** The dropdown popup and each of its rows. */
    public static final int dropdownLayout = R.layout.dropdown_popup;

    public static final int dropdownItemLayout = R.layout.dropdown_popup_item;
}
