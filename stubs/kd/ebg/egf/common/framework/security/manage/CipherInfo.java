/* Stand-in for the gateway framework: a stored upload's cipher version and data. */
package kd.ebg.egf.common.framework.security.manage;

public class CipherInfo {
    private final int cipherVersion;
    private final String cipherData;

    public CipherInfo(int cipherVersion, String cipherData) {
        this.cipherVersion = cipherVersion;
        this.cipherData = cipherData;
    }

    public int getCipherVersion() { return cipherVersion; }
    public String getCipherData() { return cipherData; }
}
