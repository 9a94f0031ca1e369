/*
 * Holds a copy of extension bytes, passes true to FlagBase, and hands out a fresh copy on each
 * read.
 */
package extension;

import app.base.FlagBase;
import org.bouncycastle.util.Arrays;

public class CriticalExtension
	extends FlagBase
{
	private final byte[] data;
	
	public CriticalExtension( byte[] data )
	{
		super( true );
		
		this.data = Arrays.clone( data );
	}

	public byte[] getData( )
	{
		return Arrays.clone( this.data );
	}
}
