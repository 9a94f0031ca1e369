/*
 * Declares shared ASN1ObjectIdentifier constants for digest, DES cipher mode and signature
 * algorithm identifiers, each built once from its dotted-decimal string when the interface is
 * first used. As interface fields they are implicitly public, static and final, so any class can
 * read them by qualified name or implement the interface to use the short names.
 */
package oid3;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface NistOids
{
	public static final ASN1ObjectIdentifier md4WithRsa =    new ASN1ObjectIdentifier( "1.3.14.3.2.2" );
    public static final ASN1ObjectIdentifier md5WithRsa =    new ASN1ObjectIdentifier( "1.3.14.3.2.3" );
    /**
     * md5 and rsaPkcs1Sha1 use the 1.2.840.113549 arc, while every other constant here sits under
     * 1.3.14.3.2, so the two SHA-1 with RSA names are different identifiers.
     */
    public static final ASN1ObjectIdentifier md5 =           new ASN1ObjectIdentifier( "1.2.840.113549.2.5" );
	public static final ASN1ObjectIdentifier desEcb =        new ASN1ObjectIdentifier( "1.3.14.3.2.6" );  
	public static final ASN1ObjectIdentifier desCbc =        new ASN1ObjectIdentifier( "1.3.14.3.2.7" );  
	public static final ASN1ObjectIdentifier desOfb =        new ASN1ObjectIdentifier( "1.3.14.3.2.8" );  
	public static final ASN1ObjectIdentifier desCfb =        new ASN1ObjectIdentifier( "1.3.14.3.2.9" ); 
	public static final ASN1ObjectIdentifier desEde =        new ASN1ObjectIdentifier( "1.3.14.3.2.17" ); 
	public static final ASN1ObjectIdentifier sha1 =          new ASN1ObjectIdentifier( "1.3.14.3.2.26" ); 
	public static final ASN1ObjectIdentifier dsaWithSha1 =   new ASN1ObjectIdentifier( "1.3.14.3.2.27" );
	public static final ASN1ObjectIdentifier sha1WithRsa =   new ASN1ObjectIdentifier( "1.3.14.3.2.29" );
	public static final ASN1ObjectIdentifier rsaPkcs1Sha1 =  new ASN1ObjectIdentifier( "1.2.840.113549.1.1.5" );
}
