package app.ui;

public final class DrawableIds {
    public static final int drawableId;
    
    static {
        // 2131231078 is 0x7f080166.
        drawableId = 2131231078;
    }
}
