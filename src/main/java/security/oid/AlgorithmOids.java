/*
 * Object identifier constants for hash, AES and DSA groups. Each is built from the root arc with
 * Bouncy Castle's branch, which returns a new identifier with one more arc appended. Interface
 * fields are implicitly public static final and run in textual order, so each parent must be
 * declared before its branches or the code fails to compile. Callers compare these constants
 * against identifiers read from encoded data.
 */
package security.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

// Object identifiers branching from the arc 2.16.840.1.101.3.4
public interface AlgorithmOids
{
    /**
     * Root of every constant below. Changing it moves all the derived identifiers.
     */
    public static final ASN1ObjectIdentifier nistAlgorithms = new ASN1ObjectIdentifier ( "2.16.840.1.101.3.4" );


    /**
     * Hash group: the root plus arc 2, giving 2.16.840.1.101.3.4.2.
     */
    public static final ASN1ObjectIdentifier hashAlgorithms = nistAlgorithms.branch ( "2" );

    /**
     * The arcs run 1 to 16 in order. For example, SHA256_0 is 2.16.840.1.101.3.4.2.1 and
     * SHAKE256_0 is 2.16.840.1.101.3.4.2.12.
     */
    public static final ASN1ObjectIdentifier SHA256_0 = hashAlgorithms.branch ( "1" );
    public static final ASN1ObjectIdentifier SHA384_0 = hashAlgorithms.branch ( "2" );
    public static final ASN1ObjectIdentifier SHA512_0 = hashAlgorithms.branch ( "3" );
    public static final ASN1ObjectIdentifier SHA224_0 = hashAlgorithms.branch ( "4" );
    public static final ASN1ObjectIdentifier SHA512_224_0 = hashAlgorithms.branch ( "5" );
    public static final ASN1ObjectIdentifier SHA512_256_0 = hashAlgorithms.branch ( "6" );
    public static final ASN1ObjectIdentifier SHA3_224_0 = hashAlgorithms.branch ( "7" );
    public static final ASN1ObjectIdentifier SHA3_256_0 = hashAlgorithms.branch ( "8" );
    public static final ASN1ObjectIdentifier SHA3_384_0 = hashAlgorithms.branch ( "9" );
    public static final ASN1ObjectIdentifier SHA3_512_0 = hashAlgorithms.branch ( "10" );
    public static final ASN1ObjectIdentifier SHAKE128_0 = hashAlgorithms.branch ( "11" );
    public static final ASN1ObjectIdentifier SHAKE256_0 = hashAlgorithms.branch ( "12" );
    /**
     * The HMAC names continue the same run at arcs 13 to 16 under the hash group.
     */
    public static final ASN1ObjectIdentifier HMAC_SHA3_2240 = hashAlgorithms.branch ( "13" );
    public static final ASN1ObjectIdentifier HMAC_SHA3_2560 = hashAlgorithms.branch ( "14" );
    public static final ASN1ObjectIdentifier HMAC_SHA3_3840 = hashAlgorithms.branch ( "15" );
    public static final ASN1ObjectIdentifier HMAC_SHA3_5120 = hashAlgorithms.branch ( "16" );


    /**
     * AES group: the root plus arc 1. Each key size uses one block of eight arcs.
     */
    public static final ASN1ObjectIdentifier aesAlgorithms = nistAlgorithms.branch ( "1" );
    /**
     * The 128-bit block uses arcs 1 to 8, in the mode order ECB, CBC, OFB, CFB, WRAP, GCM, CCM,
     * WRAP_PAD.
     */
    public static final ASN1ObjectIdentifier AES_128_ECB_0 = aesAlgorithms.branch ( "1" );
    public static final ASN1ObjectIdentifier AES_128_CBC_0 = aesAlgorithms.branch ( "2" );
    public static final ASN1ObjectIdentifier AES_128_OFB_0 = aesAlgorithms.branch ( "3" );

    public static final ASN1ObjectIdentifier AES_128_CFB_0 = aesAlgorithms.branch ( "4" );
    public static final ASN1ObjectIdentifier AES_128_WRAP_0 = aesAlgorithms.branch ( "5" );
    public static final ASN1ObjectIdentifier AES_128_GCM_0 = aesAlgorithms.branch ( "6" );
    public static final ASN1ObjectIdentifier AES_128_CCM_0 = aesAlgorithms.branch ( "7" );
    public static final ASN1ObjectIdentifier AES_128_WRAP_PAD_0 = aesAlgorithms.branch ( "8" );
    /**
     * The 192-bit block repeats the same mode order offset by 20. For example, CBC is arc 2 + 20 =
     * 22, giving 2.16.840.1.101.3.4.1.22.
     */
    public static final ASN1ObjectIdentifier AES_192_ECB_0 = aesAlgorithms.branch ( "21" );
    public static final ASN1ObjectIdentifier AES_192_CBC_0 = aesAlgorithms.branch ( "22" );
    public static final ASN1ObjectIdentifier AES_192_OFB_0 = aesAlgorithms.branch ( "23" );
    public static final ASN1ObjectIdentifier AES_192_CFB_0 = aesAlgorithms.branch ( "24" );
    public static final ASN1ObjectIdentifier AES_192_WRAP_0 = aesAlgorithms.branch ( "25" );
    public static final ASN1ObjectIdentifier AES_192_GCM_0 = aesAlgorithms.branch ( "26" );
    public static final ASN1ObjectIdentifier AES_192_CCM_0 = aesAlgorithms.branch ( "27" );
    public static final ASN1ObjectIdentifier AES_192_WRAP_PAD_0 = aesAlgorithms.branch ( "28" );
    /**
     * The 256-bit block is offset by 40, so GCM is arc 6 + 40 = 46.
     */
    public static final ASN1ObjectIdentifier AES_256_ECB_0 = aesAlgorithms.branch ( "41" );
    public static final ASN1ObjectIdentifier AES_256_CBC_0 = aesAlgorithms.branch ( "42" );
    public static final ASN1ObjectIdentifier AES_256_OFB_0 = aesAlgorithms.branch ( "43" );
    public static final ASN1ObjectIdentifier AES_256_CFB_0 = aesAlgorithms.branch ( "44" );
    public static final ASN1ObjectIdentifier AES_256_WRAP_0 = aesAlgorithms.branch ( "45" );
    public static final ASN1ObjectIdentifier AES_256_GCM_0 = aesAlgorithms.branch ( "46" );
    public static final ASN1ObjectIdentifier AES_256_CCM_0 = aesAlgorithms.branch ( "47" );
    public static final ASN1ObjectIdentifier AES_256_WRAP_PAD_0 = aesAlgorithms.branch ( "48" );
    /**
     * DSA group: the root plus arc 3.
     */
    public static final ASN1ObjectIdentifier dsaAlgorithms = nistAlgorithms.branch ( "3" );
    /**
     * This is the same object as dsaAlgorithms, not a further branch, so its children sit directly
     * under arc 3.
     */
    public static final ASN1ObjectIdentifier dsaSigAlgorithms = dsaAlgorithms;
    /**
     * Index n maps to arc n + 1. For example, DsaSigAlgs_0 is 2.16.840.1.101.3.4.3.1.
     */
    public static final ASN1ObjectIdentifier DsaSigAlgs_0 = dsaSigAlgorithms.branch ( "1" );
    public static final ASN1ObjectIdentifier DsaSigAlgs_1 = dsaSigAlgorithms.branch ( "2" );
    public static final ASN1ObjectIdentifier DsaSigAlgs_2 = dsaSigAlgorithms.branch ( "3" );
    public static final ASN1ObjectIdentifier DsaSigAlgs_3 = dsaSigAlgorithms.branch ( "4" );
    public static final ASN1ObjectIdentifier DsaSigAlgs_4 = dsaSigAlgorithms.branch ( "5" );
    public static final ASN1ObjectIdentifier DsaSigAlgs_5 = dsaSigAlgorithms.branch ( "6" );
    public static final ASN1ObjectIdentifier DsaSigAlgs_6 = dsaSigAlgorithms.branch ( "7" );
    public static final ASN1ObjectIdentifier DsaSigAlgs_7 = dsaSigAlgorithms.branch ( "8" );
    public static final ASN1ObjectIdentifier DsaSigAlgs_8 = dsaSigAlgorithms.branch ( "9" );
    public static final ASN1ObjectIdentifier DsaSigAlgs_9 = dsaSigAlgorithms.branch ( "10" );
    public static final ASN1ObjectIdentifier DsaSigAlgs_10 = dsaSigAlgorithms.branch ( "11" );
    public static final ASN1ObjectIdentifier DsaSigAlgs_11 = dsaSigAlgorithms.branch ( "12" );
    public static final ASN1ObjectIdentifier DsaSigAlgs_12 = dsaSigAlgorithms.branch ( "13" );
    public static final ASN1ObjectIdentifier DsaSigAlgs_13 = dsaSigAlgorithms.branch ( "14" );
    public static final ASN1ObjectIdentifier DsaSigAlgs_14 = dsaSigAlgorithms.branch ( "15" );
    /**
     * DsaSigAlgs_15 is the last arc in this group, 2.16.840.1.101.3.4.3.16.
     */
    public static final ASN1ObjectIdentifier DsaSigAlgs_15 = dsaSigAlgorithms.branch ( "16" );
}
