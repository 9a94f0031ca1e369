package reader.content;

/** A book's own text layout, as the text settings panel hands it on to be applied at once. */
public class LayoutSettings {
    public final int fontSize;
    public final int lineSpacing;
    public final String fontName;
    public final int lineMargin;
    public final int colorMode;
    public final int pageTurnMode;

    public LayoutSettings(int fontSize, int lineSpacing, String fontName, int lineMargin, int colorMode, int pageTurnMode) {
        this.fontSize = fontSize;
        this.lineSpacing = lineSpacing;
        this.fontName = fontName;
        this.lineMargin = lineMargin;
        this.colorMode = colorMode;
        this.pageTurnMode = pageTurnMode;
    }
}
