package oid2;

import oid.DictionaryText;

/**
 * Interface fields are implicitly public static final, so each OID is a shared constant.
 */
public interface ObjectIds {
    DictionaryText algorithmOid = new DictionaryText("1.2.410.200004.1.4");

    DictionaryText keyOid = new DictionaryText("1.2.410.200004.1.7");

    DictionaryText parameterOid = new DictionaryText("1.2.410.200004.1.15");

    DictionaryText policyOid = new DictionaryText("1.2.410.200004.7.1.1.1");

    DictionaryText attributeOid = new DictionaryText("1.2.840.113549.1.9.16.0.24");
}
