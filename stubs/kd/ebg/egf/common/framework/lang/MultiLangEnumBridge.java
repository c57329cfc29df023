/* Stand-in for the gateway framework: a localized label. */
package kd.ebg.egf.common.framework.lang;

public class MultiLangEnumBridge {
    public MultiLangEnumBridge(String text, String key, String project) {
    }
}
