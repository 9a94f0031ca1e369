package extension;

import app.base.FlagBase;
import util.ByteArrays;

public class CriticalExtension
	extends FlagBase
{
	private final byte[] data;
	
	public CriticalExtension( byte[] data )
	{
		// Passing true is the only difference from NonCriticalExtension.
		super( true );
		
		this.data = ByteArrays.clone( data );
	}

	public byte[] getData( )
	{
		return ByteArrays.clone( this.data );
	}
}
