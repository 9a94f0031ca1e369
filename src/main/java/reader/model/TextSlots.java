/*
 * Holds seven string slots in a public array, each null until assigned.
 */
package reader.model;

public class TextSlots {
    public String[] slots = new String[7];
}
