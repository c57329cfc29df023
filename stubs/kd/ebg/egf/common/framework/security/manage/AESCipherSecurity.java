/* Stand-in for the gateway framework: this key store keeps uploads unencrypted, at cipher version 1. */
package kd.ebg.egf.common.framework.security.manage;

public class AESCipherSecurity {
    public CipherInfo getCipherInfo(String content) {
        return new CipherInfo(1, content);
    }
}
