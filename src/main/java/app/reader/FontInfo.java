package app.reader;

/**
 * A font that the reader offers: its id in the font lists, its family name and the path of its
 * file.
 */
public class FontInfo {

    private final int id;
    private final String name;
    private final String path;

    public FontInfo(int id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFamily() {
        return name;
    }

    public String getFamilyName() {
        return name;
    }

    public String getFontFamily() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
