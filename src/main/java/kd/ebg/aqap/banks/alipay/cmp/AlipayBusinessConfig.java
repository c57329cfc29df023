/*
 * Declares the properties that an Alipay account carries in the gateway: the merchant PID, the app
 * id, the encrypted type, the sign type ("cert" for certificate mode, else public-key mode) and the
 * five key and certificate uploads that AlipayRequestUtil.getRealCertContent looks up. The static
 * getters read one account's stored values.
 */
package kd.ebg.aqap.banks.alipay.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class AlipayBusinessConfig extends BankPropertyConfig {
    /**
     * These keys are both the names under which getValue finds stored values and the setting names
     * AlipayExample reads for each declared property.
     */
    public static final String PID = "alipay_pid";
    public static final String APP_ID = "alipay_app_id";
    public static final String ENCRYPTED_TYPE = "alipay_encrypted_type";
    public static final String SIGN_TYPE = "alipay_sign_type";

    @Override
    public List<Property> getProperties() {
        // The third argument is "RSA2" for the encrypted type, "publicKey" for the sign type and
        // empty for the rest. The last argument is true only for the five key and certificate
        // entries, which AlipayExample treats as file uploads.
        return Lists.newArrayList(
                new Property(PID, new MultiLangEnumBridge("商户签约账号PID", "AlipayBusinessConfig_0", "ebg-aqap-banks-alipay-cmp"), "", false)
                , new Property(APP_ID, new MultiLangEnumBridge("应用ID", "AlipayBusinessConfig_1", "ebg-aqap-banks-alipay-cmp"), "", false)
                , new Property(ENCRYPTED_TYPE, new MultiLangEnumBridge("加密类型（RSA2或RSA）", "AlipayBusinessConfig_2", "ebg-aqap-banks-alipay-cmp"), "RSA2", false)
                , new Property(SIGN_TYPE, new MultiLangEnumBridge("加签方式（cert：证书，publicKey：公钥）", "AlipayBusinessConfig_3", "ebg-aqap-banks-alipay-cmp"), "publicKey", false)
                , new Property("alipay_app_private_key", new MultiLangEnumBridge("应用私钥", "AlipayBusinessConfig_4", "ebg-aqap-banks-alipay-cmp"), "", true)
                , new Property("alipay_public_key", new MultiLangEnumBridge("支付宝公钥", "AlipayBusinessConfig_5", "ebg-aqap-banks-alipay-cmp"), "", true)
                , new Property("alipay_app_public_cert", new MultiLangEnumBridge("应用公钥证书", "AlipayBusinessConfig_6", "ebg-aqap-banks-alipay-cmp"), "", true)
                , new Property("alipay_public_cert", new MultiLangEnumBridge("支付宝公钥证书", "AlipayBusinessConfig_7", "ebg-aqap-banks-alipay-cmp"), "", true)
                , new Property("alipay_root_cert", new MultiLangEnumBridge("支付宝根证书", "AlipayBusinessConfig_8", "ebg-aqap-banks-alipay-cmp"), "", true)
        );
    }

    /**
     * Each getter reads the value stored for the given account number under its key.
     */
    public static String getPid(String accNo) {
        return getValue(accNo, PID);
    }

    public static String getAppId(String accNo) {
        return getValue(accNo, APP_ID);
    }

    public static String getEncryptedType(String accNo) {
        return getValue(accNo, ENCRYPTED_TYPE);
    }

    /**
     * PretreatmentImpl compares this value to "cert" ignoring case, so any other value, including
     * an empty one, means public-key mode.
     */
    public static String getSignType(String accNo) {
        return getValue(accNo, SIGN_TYPE);
    }
}
