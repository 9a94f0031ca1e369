/*
 * Declares a tree of ASN.1 object identifiers as constants, each built with branch() from a
 * constant above it, so a child carries all of its parent's arcs plus the new ones. Interface
 * fields are implicitly static and final and are initialised in textual order, so each constant
 * may use only ones declared earlier. For example, ROOT_1_1_4_1_2 is ROOT plus "1.1", then "4.1",
 * then "2", giving "0.4.0.127.0.7.1.1.4.1.2".
 */
package crypto.oids;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface ObjectIds
{

	/**
	 * Base of every other identifier in this interface; changing it shifts all of them.
	 */
	ASN1ObjectIdentifier ROOT = new ASN1ObjectIdentifier( "0.4.0.127.0.7" );
	ASN1ObjectIdentifier ROOT_1 = ROOT.branch( "1" );

	/**
	 * branch accepts a dotted suffix, so "1.1" adds two arcs at once.
	 */
	ASN1ObjectIdentifier ROOT_1_1 = ROOT.branch( "1.1" );
	ASN1ObjectIdentifier ROOT_1_1_4_1 = ROOT_1_1.branch( "4.1" );
	ASN1ObjectIdentifier ROOT_1_1_4_1_1 = ROOT_1_1_4_1.branch( "1" );
	ASN1ObjectIdentifier ROOT_1_1_4_1_2 = ROOT_1_1_4_1.branch( "2" );
	ASN1ObjectIdentifier ROOT_1_1_4_1_3 = ROOT_1_1_4_1.branch( "3" );
	ASN1ObjectIdentifier ROOT_1_1_4_1_4 = ROOT_1_1_4_1.branch( "4" );
	ASN1ObjectIdentifier ROOT_1_1_4_1_5 = ROOT_1_1_4_1.branch( "5" );
	ASN1ObjectIdentifier ROOT_1_1_4_1_6 = ROOT_1_1_4_1.branch( "6" );

	ASN1ObjectIdentifier ROOT_1_1_5_1 = ROOT_1_1.branch( "5.1" );
	ASN1ObjectIdentifier ROOT_1_1_5_1_1 = ROOT_1_1_5_1.branch( "1" );
	ASN1ObjectIdentifier ROOT_1_1_5_1_1_1 = ROOT_1_1_5_1_1.branch( "1" );
	ASN1ObjectIdentifier ROOT_1_1_5_1_1_2 = ROOT_1_1_5_1_1.branch( "2" );
	ASN1ObjectIdentifier ROOT_1_1_5_1_1_3 = ROOT_1_1_5_1_1.branch( "3" );
	ASN1ObjectIdentifier ROOT_1_1_5_1_1_4 = ROOT_1_1_5_1_1.branch( "4" );
	ASN1ObjectIdentifier ROOT_1_1_5_1_1_5 = ROOT_1_1_5_1_1.branch( "5" );
	ASN1ObjectIdentifier ROOT_1_1_5_1_1_6 = ROOT_1_1_5_1_1.branch( "6" );

	ASN1ObjectIdentifier ROOT_1_1_5_1_2 = ROOT_1_1_5_1.branch( "2" );
	ASN1ObjectIdentifier ROOT_1_1_5_1_2_1 = ROOT_1_1_5_1_2.branch( "1" );
	ASN1ObjectIdentifier ROOT_1_1_5_1_2_2 = ROOT_1_1_5_1_2.branch( "2" );
	ASN1ObjectIdentifier ROOT_1_1_5_1_2_3 = ROOT_1_1_5_1_2.branch( "3" );
	ASN1ObjectIdentifier ROOT_1_1_5_1_2_4 = ROOT_1_1_5_1_2.branch( "4" );
	/**
	 * ROOT_1 plus "1" yields the same arcs as ROOT_1_1, so the two constants compare equal.
	 */
	ASN1ObjectIdentifier ROOT_1_1_ALIAS = ROOT_1.branch( "1" );
	/**
	 * This and the two following constants each resolve to ROOT plus "1.1.1" and so hold equal
	 * values.
	 */
	ASN1ObjectIdentifier ROOT_1_1_1 = ROOT_1_1_ALIAS.branch( "1" );
	ASN1ObjectIdentifier ROOT_1_1_1_ALIAS1 = ROOT_1_1_ALIAS.branch( "1" );
	ASN1ObjectIdentifier ROOT_1_1_1_ALIAS2 = ROOT_1_1_ALIAS.branch( "1" );

}
