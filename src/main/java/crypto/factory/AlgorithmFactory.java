/*
 * Abstracts how MessageDigest, AlgorithmParameters and Signature objects are obtained by algorithm
 * name, so callers can swap the source of JCA instances; any lookup may throw
 * NoSuchAlgorithmException.
 */
package crypto.factory;

import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

public interface AlgorithmFactory
{

	MessageDigest getMessageDigest( final String algorithm ) throws NoSuchAlgorithmException;

	AlgorithmParameters getAlgorithmParameters( String algorithm ) throws NoSuchAlgorithmException;

	Signature getSignature( String algorithm ) throws NoSuchAlgorithmException;

}
