import javax.microedition.lcdui.Font;

/** Size of the phone's default font, read once. */
public final class FontMetrics {

    /** Line height of the default font. */
    public static final int height;

    /** Width of one CJK glyph. */
    public static final int charWidth;

    static {
        // Read once, at class load. Layout builds list heights from height, so a later font change
        // does not resize them.
        Font font = Font.getDefaultFont();
        height = font.getHeight();
        charWidth = font.charWidth('\u6C49');
    }
}
