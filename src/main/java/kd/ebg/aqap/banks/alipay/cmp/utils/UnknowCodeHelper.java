/*
 * Decides whether a gateway error code means a transaction's outcome is unknown, by checking the
 * trimmed code against a fixed set of codes loaded once when the class is initialized, each paired
 * with a localized description.
 */
package kd.ebg.aqap.banks.alipay.cmp.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;

public class UnknowCodeHelper {
    /**
     * Filled only by the static block; isTranUNKNOWN consults only its keys.
     */
    private static Map<String, String> unknownCodes = new HashMap<>(16);

    static {
        unknownCodes.put("SESSION_TIMEOUT", ResManager.loadKDString("连接超时错误", "UnknowCodeHelper_0", "ebg-aqap-banks-alipay-cmp", new Object[0]));
        unknownCodes.put("ILLEGAL_TARGET_SERVICE", ResManager.loadKDString("错误的目标服务地址 。", "UnknowCodeHelper_1", "ebg-aqap-banks-alipay-cmp", new Object[0]));
        unknownCodes.put("ILLEGAL_ACCESS_SWITCH_SYSTEM", ResManager.loadKDString("接口的错误的路由切换或者商户访问错误的网关系统 。", "UnknowCodeHelper_2", "ebg-aqap-banks-alipay-cmp", new Object[0]));
        unknownCodes.put("ILLEGAL_SWITCH_SYSTEM", ResManager.loadKDString("切换系统异常", "UnknowCodeHelper_3", "ebg-aqap-banks-alipay-cmp", new Object[0]));
        unknownCodes.put("SYSTEM_ERROR", ResManager.loadKDString("系统错误", "UnknowCodeHelper_4", "ebg-aqap-banks-alipay-cmp", new Object[0]));
        unknownCodes.put("GENERIC_FAILURE", ResManager.loadKDString("未知异常", "UnknowCodeHelper_5", "ebg-aqap-banks-alipay-cmp", new Object[0]));
        // Shares resource key UnknowCodeHelper_5 with GENERIC_FAILURE, so both codes resolve to
        // the same message.
        unknownCodes.put("UNKNOWN_EXCEPTION", ResManager.loadKDString("未知异常", "UnknowCodeHelper_5", "ebg-aqap-banks-alipay-cmp", new Object[0]));
    }

    public static boolean isTranUNKNOWN(String errorCode) {
        // A null or empty code returns false, so a missing code is never classed as unknown.
        if (StringUtils.isEmpty(errorCode)) {
            return false;
        }
        // Trimming lets " SYSTEM_ERROR " match, but the lookup is case-sensitive, so
        // "system_error" returns false.
        if (unknownCodes.containsKey(errorCode.trim())) {
            return true;
        }
        return false;
    }
}
