/*
 * Abstract FlagBase subtype whose constructor hands only its boolean to FlagBase; both layout
 * specs pass null as the second argument.
 */
package app.layout;

import app.base.FlagBase;

import org.bouncycastle.pqc.crypto.mceliece.McElieceParameters;

public abstract class BaseLayoutItem extends FlagBase {
	
	public BaseLayoutItem(
			boolean aFlag,
			McElieceParameters aFlag2) {
		super(aFlag);
	}
	
}
