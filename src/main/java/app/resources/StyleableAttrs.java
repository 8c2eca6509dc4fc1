/*
 * Holds the attribute id arrays that styled views pass to obtainStyledAttributes, plus aliases of
 * the generated R.styleable arrays for the app's custom widgets. The static block fills each array
 * once. A view reads each value at the index its attribute holds in the array, so the order of ids
 * matters as much as which ids are present. Nothing in the class is reassigned after
 * initialization.
 */
package app.resources;

import uk.co.valroro.cvgnation.R;

// Attribute sets for styled views; each name lists the low part (after 0x7f04) of the attr ids it holds.
public final class StyleableAttrs {
    /**
     * These fields are declared without initializers, so the static block below must assign each
     * one exactly once; adding a field here without assigning it there stops compilation.
     */
    public static final int[] attrs_339;
    public static final int[] attrs_16c_17a_17f;
    public static final int[] attrs_16d_16e_173_17a_17b;
    public static final int[] attrs_16d_17a;
    public static final int[] attrs_16d_17a_17b_17e;
    public static final int[] attrs_16c_16d;
    public static final int[] attrs_171;
    public static final int[] attrs_16c_16d_17a;
    public static final int[] attrs_16d_17a_second;
    public static final int[] attrs_16d_173_17a_17b_17c;
    public static final int[] attrs_16d_17a_third;
    public static final int[] attrs_16c_16e_176_17a_17b;
    public static final int[] attrs_16d_173_17a_17b_17c_second;
    public static final int[] attrs_16e_17f;
    public static final int[] attrs_16c_16d_16e_17a;
    public static final int[] attrs_16c_16d_16e_179_17a_17f;
    public static final int[] attrs_16c_16d_16e_17a_second;
    public static final int[] attrs_16d_17a_fourth;
    public static final int[] attrs_16d_16f_170;
    public static final int[] attrs_16d_17b;
    public static final int[] attrs_17b_17f;
    public static final int[] attrs_16c_16d_16e_17a_third;
    public static final int[] attrs_16d_17a_fifth;
    public static final int[] attrs_16d;
    public static final int[] attrs_16c_16d_16e_17a_17f;
    public static final int[] attrs_16c_16d_16e_173_17a_17b_17c;
    public static final int[] attrs_172_174_176;
    public static final int[] attrs_16c_16d_16e_173_17a_17b_17d_17e;
    public static final int[] attrs_16c_16d_16e_17a_fourth;
    public static final int[] attrs_17a;
    public static final int[] attrs_175;
    public static final int[] attrs_3b0;
    public static final int[] attrs_427_428_429;
    /**
     * These fields point at the generated R.styleable arrays rather than copying them, so both
     * names refer to one array object; final fixes only the reference, and writing into an element
     * would also change what R exposes.
     */
    public static final int[] DTextView = R.styleable.DTextView;
    public static final int[] DAppCompatTextView = R.styleable.DAppCompatTextView;
    public static final int[] DImageView = R.styleable.DImageView;
    public static final int[] DAppCompatImageView = R.styleable.DAppCompatImageView;
    public static final int[] DTextInputEditText = R.styleable.DTextInputEditText;
    public static final int[] DLinearLayout = R.styleable.DLinearLayout;
    public static final int[] DRelativeLayout = R.styleable.DRelativeLayout;
    public static final int[] DMaterialCardView = R.styleable.DMaterialCardView;
    public static final int[] ParagraphWidget = R.styleable.ParagraphWidget;
    public static final int[] DEditText = R.styleable.DEditText;
    public static final int[] DView = R.styleable.DView;
    public static final int[] DFrameLayout = R.styleable.DFrameLayout;
    public static final int[] DButton = R.styleable.DButton;
    public static final int[] DFloatingActionButton = R.styleable.DFloatingActionButton;
    public static final int[] DCardView = R.styleable.DCardView;
    public static final int[] DDiscipleRecyclerView = R.styleable.DDiscipleRecyclerView;
    public static final int[] DScrollView = R.styleable.DScrollView;
    public static final int[] DCustomEllipsizeTextView = R.styleable.DCustomEllipsizeTextView;
    public static final int[] DEditTextSelectable = R.styleable.DEditTextSelectable;
    public static final int[] DTextInputLayout = R.styleable.DTextInputLayout;
    public static final int[] ShimmerView = R.styleable.ShimmerView;
    
    static {
        // Each array keeps its ids in ascending order, the order obtainStyledAttributes expects. A
        // TypedArray index is the position in this array, so in attrs_16c_17a_17f the value for
        // 2130968954 is read at index 1.
        attrs_339 = new int[] { 2130969401 };
        attrs_16c_17a_17f = new int[] { 2130968940, 2130968954, 2130968959 };
        attrs_16d_16e_173_17a_17b = new int[] { 2130968941, 2130968942, 2130968947, 2130968954, 2130968955 };
        attrs_16d_17a = new int[] { 2130968941, 2130968954 };
        attrs_16d_17a_17b_17e = new int[] { 2130968941, 2130968954, 2130968955, 2130968958 };
        attrs_16c_16d = new int[] { 2130968940, 2130968941 };
        attrs_171 = new int[] { 2130968945 };
        attrs_16c_16d_17a = new int[] { 2130968940, 2130968941, 2130968954 };
        // This array has the same contents as attrs_16d_17a but is a separate object, as are the
        // _third, _fourth and _fifth variants. Editing one leaves the others unchanged, so a
        // change meant for all of them must be made to each.
        attrs_16d_17a_second = new int[] { 2130968941, 2130968954 };
        attrs_16d_173_17a_17b_17c = new int[] { 2130968941, 2130968947, 2130968954, 2130968955, 2130968956 };
        attrs_16d_17a_third = new int[] { 2130968941, 2130968954 };
        attrs_16c_16e_176_17a_17b = new int[] { 2130968940, 2130968942, 2130968950, 2130968954, 2130968955 };
        attrs_16d_173_17a_17b_17c_second = new int[] { 2130968941, 2130968947, 2130968954, 2130968955, 2130968956 };
        attrs_16e_17f = new int[] { 2130968942, 2130968959 };
        attrs_16c_16d_16e_17a = new int[] { 2130968940, 2130968941, 2130968942, 2130968954 };
        // This array holds six ids, so a TypedArray built from it has length 6, and its last
        // index, 5, reads 2130968959.
        attrs_16c_16d_16e_179_17a_17f = new int[] { 2130968940, 2130968941, 2130968942, 2130968953, 2130968954, 2130968959 };
        attrs_16c_16d_16e_17a_second = new int[] { 2130968940, 2130968941, 2130968942, 2130968954 };
        attrs_16d_17a_fourth = new int[] { 2130968941, 2130968954 };
        attrs_16d_16f_170 = new int[] { 2130968941, 2130968943, 2130968944 };
        attrs_16d_17b = new int[] { 2130968941, 2130968955 };
        attrs_17b_17f = new int[] { 2130968955, 2130968959 };
        attrs_16c_16d_16e_17a_third = new int[] { 2130968940, 2130968941, 2130968942, 2130968954 };
        attrs_16d_17a_fifth = new int[] { 2130968941, 2130968954 };
        // A single-element array still yields a TypedArray, with its one value at index 0.
        attrs_16d = new int[] { 2130968941 };
        attrs_16c_16d_16e_17a_17f = new int[] { 2130968940, 2130968941, 2130968942, 2130968954, 2130968959 };
        attrs_16c_16d_16e_173_17a_17b_17c = new int[] { 2130968940, 2130968941, 2130968942, 2130968947, 2130968954, 2130968955, 2130968956 };
        attrs_172_174_176 = new int[] { 2130968946, 2130968948, 2130968950 };
        // This is the longest array, with eight ids. Inserting an id anywhere but the end shifts
        // every later index, so code that reads by index must be updated along with it.
        attrs_16c_16d_16e_173_17a_17b_17d_17e = new int[] { 2130968940, 2130968941, 2130968942, 2130968947, 2130968954, 2130968955, 2130968957, 2130968958 };
        attrs_16c_16d_16e_17a_fourth = new int[] { 2130968940, 2130968941, 2130968942, 2130968954 };
        attrs_17a = new int[] { 2130968954 };
        attrs_175 = new int[] { 2130968949 };
        attrs_3b0 = new int[] { 2130969520 };
        // These three ascending ids are read back at indices 0, 1 and 2.
        attrs_427_428_429 = new int[] { 2130969639, 2130969640, 2130969641 };
    }
}
