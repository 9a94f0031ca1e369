package extension;

import app.base.FlagBase;
import util.ByteArrays;

public class NonCriticalExtension
	extends FlagBase
{
	private final byte[] data;
	
	public NonCriticalExtension( byte[] data )
	{
		// Passing false is the only difference from CriticalExtension.
		super( false );
		
		this.data = ByteArrays.clone( data );
	}

	public byte[] getData( )
	{
		return ByteArrays.clone( this.data );
	}
}
