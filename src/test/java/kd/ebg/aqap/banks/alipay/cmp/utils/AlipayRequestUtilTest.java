/*
 * Checks two things. The first is URL building for the MD5-signed interface, which signs the
 * sorted parameters with the key and refuses an empty partner id. The second is the test for
 * payment codes whose outcome is unknown.
 */
package kd.ebg.aqap.banks.alipay.cmp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.ebg.egf.common.context.EBContext;

public class AlipayRequestUtilTest {

    @Test
    public void prepareUrlParametersSignsTheFilteredSortedParameters() {
        // The partner id and MD5 key are read from the bank parameters of the shared EBContext, so
        // they are written there before the call.
        Map<String, String> bankParameters = EBContext.getContext().getBankParameters();
        bankParameters.put("alipay_cmp_appId", "2088");
        bankParameters.put("alipay_md5Key", "secret");
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "2");
        params.put("page_no", "1");
        // An empty value stays in the URL as memo= but is left out of the signed string. Partner,
        // service and _input_charset are added, everything is sorted by name, and sign and
        // sign_type come last.
        params.put("memo", "");
        // md5("_input_charset=GBK&page_no=1&page_size=2&partner=2088&service=account.page.querysecret")
        assertEquals("_input_charset=GBK&memo=&page_no=1&page_size=2&partner=2088&service=account.page.query"
                        + "&sign=b3a041a3567238a1e73f6ac7324e884f&sign_type=MD5",
                AlipayRequestUtil.prepareUrlParameters("account.page.query", params));

        // With an empty partner id, building the URL fails with a RuntimeException whose message
        // asks for the PID to be configured.
        bankParameters.put("alipay_cmp_appId", "");
        assertEquals("商户签约帐号PID不能为空，请先在前置机管理页面进行配置。", assertThrows(RuntimeException.class,
                () -> AlipayRequestUtil.prepareUrlParameters("account.page.query", new HashMap<>())).getMessage());
    }

    @Test
    public void unknownCodesAreTrimmedAndCaseSensitive() {
        // Codes are trimmed before the comparison but keep their case, so lowercase, empty and
        // definite business codes are not treated as unknown.
        assertTrue(UnknowCodeHelper.isTranUNKNOWN(" SYSTEM_ERROR "));
        assertFalse(UnknowCodeHelper.isTranUNKNOWN("system_error"));
        assertFalse(UnknowCodeHelper.isTranUNKNOWN(""));
        assertFalse(UnknowCodeHelper.isTranUNKNOWN("PAYEE_NOT_EXIST"));
    }
}
