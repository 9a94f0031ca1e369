/*
 * Implements AlgorithmFactory by passing each name straight to the matching JCA static
 * getInstance, so the installed providers decide which implementation is returned and an
 * unsupported name raises NoSuchAlgorithmException.
 */
package crypto.factory;

import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

public class DefaultAlgorithmFactory implements AlgorithmFactory
{

	@Override
	public MessageDigest getMessageDigest( final String algorithm ) throws NoSuchAlgorithmException
	{
		// getInstance builds a fresh digest on each call, so callers do not share digest state.
		return MessageDigest.getInstance( algorithm );
	}

	@Override
	public AlgorithmParameters getAlgorithmParameters( final String algorithm ) throws NoSuchAlgorithmException
	{
		return AlgorithmParameters.getInstance( algorithm );
	}

	@Override
	public Signature getSignature( final String algorithm ) throws NoSuchAlgorithmException
	{
		return Signature.getInstance( algorithm );
	}
}
