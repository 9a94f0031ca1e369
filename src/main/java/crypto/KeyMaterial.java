/*
 * Carries a version, two short[][] tables and a short[] IV as a java.security KeySpec. The
 * constructor stores the given array references and each getter returns the same array, so a
 * caller's changes to it alter this object.
 */
package crypto;

import java.security.spec.KeySpec;

public class KeyMaterial implements KeySpec {
    private int version;
    private short[][] primaryTable;
    private short[][] secondaryTable;
    private short[] iv;

    public KeyMaterial(int version, short[][] primaryTable, short[][] secondaryTable, short[] iv) {
        this.version = version;
        this.primaryTable = primaryTable;
        this.secondaryTable = secondaryTable;
        this.iv = iv;
    }

    public short[][] getPrimaryTable() {
        return primaryTable;
    }

    public short[] getIv() {
        return iv;
    }

    public short[][] getSecondaryTable() {
        return secondaryTable;
    }

    public int getVersion() {
        return version;
    }
}
