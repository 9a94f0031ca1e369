package certificate.builder;

import lf.n_2;

public interface X509Names {
    // object identifiers
    n_2 commonName = new n_2("2.5.4.3").D();
    n_2 countryName = new n_2("2.5.4.6").D();
    n_2 localityName = new n_2("2.5.4.7").D();
    n_2 stateOrProvinceName = new n_2("2.5.4.8").D();
    n_2 organizationName = new n_2("2.5.4.10").D();
    n_2 organizationalUnitName = new n_2("2.5.4.11").D();
    n_2 telephoneNumber = new n_2("2.5.4.20").D();
    n_2 name = new n_2("2.5.4.41").D();
    n_2 organizationIdentifier = new n_2("2.5.4.97").D();


    n_2 sha1 = new n_2("1.3.14.3.2.26").D();
    n_2 ripemd160 = new n_2("1.3.36.3.2.1").D();
    n_2 ripemd160WithRsa = new n_2("1.3.36.3.3.1.2").D();
    n_2 rsaEncryption = new n_2("2.5.8.1.1").D();

    /**
     * Interface fields initialise in textual order, so pkix must stay above the fields derived
     * from it.
     */
    n_2 pkix = new n_2("1.3.6.1.5.5.7");
    n_2 pkixId1 = pkix.x("1");

    // CRL and Certificate Extensions
    n_2 certificateExtension = new n_2("2.5.29");
    n_2 accessDescription = pkix.x("48");

    /**
     * Built by extending the base arcs, e.g. 1.3.6.1.5.5.7 with 48 and then 2 gives
     * 1.3.6.1.5.5.7.48.2.
     */
    n_2 caIssuers = accessDescription.x("2").D();
    n_2 ocsp = accessDescription.x("1").D();

    //aliases
    n_2 ocspAlias = ocsp;
    n_2 caIssuersAlias = caIssuers;
}
