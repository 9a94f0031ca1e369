package oid;

import asn1.DictionaryText;

/**
 * Each arc is built from one declared above it. An interface field cannot name a field declared
 * after it, so a new arc must follow its parent.
 */
public interface ObjectIds {
    DictionaryText rootArc = new DictionaryText("1.3.6.1.4.1.22554");
    DictionaryText deviceArc = rootArc.branch("1");

    DictionaryText deviceIdArc = deviceArc.branch("1");
    DictionaryText deviceDataArc = deviceArc.branch("2.1");
    DictionaryText deviceEventArc = deviceArc.branch("2.2");
    DictionaryText deviceStatusArc = deviceArc.branch("2.3");
    DictionaryText deviceInfoArc = deviceArc.branch("2.4");

    DictionaryText deviceIdV1Arc = deviceIdArc.branch("1");
    DictionaryText deviceSubArc = deviceIdArc.branch("2");

    DictionaryText deviceSubOneArc = deviceDataArc.branch("1");
    DictionaryText deviceSubTwoArc = deviceDataArc.branch("2");

    /**
     * These three branch from deviceSubArc, not deviceSubOneArc. The parent is the receiver of
     * branch, not the name: root, then 1, 1, 2, 1.2.
     */
    DictionaryText deviceSubOneAltArc = deviceSubArc.branch("1.2");
    DictionaryText deviceSubOneAltTwoArc = deviceSubArc.branch("1.22");
    DictionaryText deviceSubOneAltThreeArc = deviceSubArc.branch("1.42");

    /**
     * The path here is root, then 1, 2.1, 2, 1.2. The same suffixes 1.2, 1.22 and 1.42 are reused
     * under a different parent above.
     */
    DictionaryText deviceSubTwoDetailArc = deviceSubTwoArc.branch("1.2");
    DictionaryText deviceSubTwoDetailTwoArc = deviceSubTwoArc.branch("1.22");
    DictionaryText deviceSubTwoDetailThreeArc = deviceSubTwoArc.branch("1.42");

    DictionaryText serviceArc = rootArc.branch("2");
    DictionaryText serviceOneArc = serviceArc.branch("1");

    DictionaryText serviceOneSubArc = serviceOneArc.branch("1");
    DictionaryText serviceOneSubTwoArc = serviceOneArc.branch("2");
    DictionaryText serviceOneSubThreeArc = serviceOneArc.branch("3");

    DictionaryText serviceTwoArc = serviceArc.branch("2");
    DictionaryText serviceTwoOneArc = serviceTwoArc.branch("1");
    DictionaryText serviceTwoTwoArc = serviceTwoArc.branch("2");
    DictionaryText serviceTwoThreeArc = serviceTwoArc.branch("3");
    DictionaryText serviceTwoFourArc = serviceTwoArc.branch("4");

    DictionaryText serviceThreeArc = serviceArc.branch("3");
    DictionaryText serviceThreeOneArc = serviceThreeArc.branch("1");
    DictionaryText serviceThreeTwoArc = serviceThreeArc.branch("2");
    DictionaryText serviceThreeThreeArc = serviceThreeArc.branch("3");
    DictionaryText serviceThreeFourArc = serviceThreeArc.branch("4");

    DictionaryText thirdArc = rootArc.branch("3");
    DictionaryText thirdOneArc = thirdArc.branch("1");
}
