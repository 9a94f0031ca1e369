/*
 * Abstract FlagBase subtype that forwards a boolean flag to FlagBase and keeps a label for
 * getLabel.
 */
package app.layout;

import app.base.FlagBase;

public abstract class AbstractLabeledItem extends FlagBase {
	
	private String label;
	
	public AbstractLabeledItem(boolean aFlag, String aLabel) {
		super(aFlag);
		this.label = aLabel;
	}
	
	public String getLabel() {
		return label;
	}
	
}
