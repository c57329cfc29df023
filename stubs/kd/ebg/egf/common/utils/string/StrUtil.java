/* Stand-in for the gateway framework: string helpers. */
package kd.ebg.egf.common.utils.string;

public class StrUtil {
    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }
}
