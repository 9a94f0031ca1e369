package app.layout;

import app.base.FlagBase;

/**
 * Both shown subclasses pass null as the second argument.
 */
public abstract class BaseLayoutItem extends FlagBase {
	
	public BaseLayoutItem(
			boolean aFlag,
			Animation2 aFlag2) {
		super(aFlag);
	}
	
}
