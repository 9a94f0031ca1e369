package oid3;

import asn1.DictionaryText;

public interface NistOids
{
	/**
	 * Each constant pairs a field name with a dotted-decimal object identifier. Code that matches
	 * on these names relies on that pairing, so change a string only together with its name.
	 */
	public static final DictionaryText md4WithRsa =    new DictionaryText( "1.3.14.3.2.2" );
    public static final DictionaryText md5WithRsa =    new DictionaryText( "1.3.14.3.2.3" );
    public static final DictionaryText md5 =           new DictionaryText( "1.3.14.3.2.4" );
	public static final DictionaryText desEcb =        new DictionaryText( "1.3.14.3.2.6" );  
	public static final DictionaryText desCbc =        new DictionaryText( "1.3.14.3.2.7" );  
	public static final DictionaryText desOfb =        new DictionaryText( "1.3.14.3.2.8" );  
	public static final DictionaryText desCfb =        new DictionaryText( "1.3.14.3.2.9" ); 
	public static final DictionaryText desEde =        new DictionaryText( "1.3.14.3.2.17" ); 
	public static final DictionaryText sha1 =          new DictionaryText( "1.3.14.3.2.26" ); 
	public static final DictionaryText dsaWithSha1 =   new DictionaryText( "1.3.14.3.2.27" );
	public static final DictionaryText sha1WithRsa =   new DictionaryText( "1.3.14.3.2.29" );
	public static final DictionaryText rsaPkcs1Sha1 =  new DictionaryText( "1.3.14.7.2.1.1" );
}
