/*
 * Holds a name, a timestamp and text built up by appending.
 */
package reader.model;

public class TextAccumulator {


    private String
            name,
            text;

    private Long timestamp;

    /**
     * The first append stores the argument as is; later appends concatenate, so appending null to
     * existing text adds the word null.
     */
    public void appendText(String text) {
        if (this.text == null)
            this.text = text;
        else
            this.text += text;
    }

    public String getName() {
        return this.name;
    }

    public String getText() {
        return this.text;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
