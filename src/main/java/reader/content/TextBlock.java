/*
 * Labelled, timestamped text that can be built up in pieces through appendText.
 */
package reader.content;

public class TextBlock {
	private String label;
	private String text;
	private Long timestamp;

	public void appendText(String text) {
		// The first append sets the text and later ones concatenate; appending null after that
		// adds the word "null".
		if (this.text == null)
			this.text = text;
		else
			this.text += text;
	}

	public String getLabel() {
		return this.label;
	}

	public String getText() {
		return this.text;
	}

	public Long getTimestamp() {
		return this.timestamp;
	}

	public void setLabel(String label) {
		this.label = label;
	}


	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	
}
