/* Stand-in for the gateway framework: uploads are kept unencrypted, so their bytes come back as they are. */
package kd.ebg.egf.common.utils;

public class DesUtil {
    public static byte[] decryptProxyCert(byte[] content, String customID, int version, String id) {
        return content;
    }
}
