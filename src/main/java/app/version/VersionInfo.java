/*
 * Declares ASN.1 object identifiers as interface constants, building longer ones from shorter ones
 * with branch, which appends arcs.
 */
package app.version;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface VersionInfo {
	
	public final static ASN1ObjectIdentifier rootVersion = new ASN1ObjectIdentifier("1.0.10118");
	/**
	 * version3 is 1.0.10118.3.0 and javaVersion49 is 1.0.10118.3.0.49. Each field reads one
	 * declared above it, so this order must hold.
	 */
	public final static ASN1ObjectIdentifier version3 = rootVersion.branch("3.0");
	public final static ASN1ObjectIdentifier javaVersion49 = version3.branch("49");
	public final static ASN1ObjectIdentifier javaVersion50 = version3.branch("50");
	public final static ASN1ObjectIdentifier javaVersion55 = version3.branch("55");
	public final static ASN1ObjectIdentifier toolVersion = new ASN1ObjectIdentifier("1.0.18033.2");
	public final static ASN1ObjectIdentifier formatVersion12 = toolVersion.branch("1.2");
	public final static ASN1ObjectIdentifier formatVersion24 = toolVersion.branch("2.4");

}
