/*
 * Stand-in for the gateway framework: the properties that a channel's accounts carry, and the
 * values that each account number holds for them.
 */
package kd.ebg.aqap.common.framework.properties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public abstract class BankPropertyConfig {
    private static final Map<String, String> VALUES = new HashMap<>();

    public abstract List<Property> getProperties();

    public static String getValue(String accNo, String key) {
        return VALUES.get(accNo + "/" + key);
    }

    public static void setValue(String accNo, String key, String value) {
        VALUES.put(accNo + "/" + key, value);
    }

    /** One property; an upload is a key or certificate file, kept in the key store. */
    public static class Property {
        private final String key;
        private final String defaultValue;
        private final boolean upload;

        public Property(String key, MultiLangEnumBridge name, String defaultValue, boolean upload) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.upload = upload;
        }

        public String getKey() { return key; }
        public String getDefaultValue() { return defaultValue; }
        public boolean isUpload() { return upload; }
    }
}
