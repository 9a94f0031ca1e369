/*
 * Holds a copy of extension bytes, passes false to FlagBase, and clones them again on every
 * getData call.
 */
package extension;

import app.base.FlagBase;
import org.bouncycastle.util.Arrays;

public class NonCriticalExtension
	extends FlagBase
{
	private final byte[] data;
	
	public NonCriticalExtension( byte[] data )
	{
		super( false );
		
		this.data = Arrays.clone( data );
	}

	public byte[] getData( )
	{
		return Arrays.clone( this.data );
	}
}
