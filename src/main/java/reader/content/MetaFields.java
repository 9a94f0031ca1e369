/*
 * Holds seven string slots in a public array; all of them are null until filled.
 */
package reader.content;

public class MetaFields {
	public String[] values = new String[7];

}
