/*
 * Checks that construction runs pretreatment: a complete account builds in both sign modes, while
 * a cert-mode account missing settings fails with the message for the first missing item.
 */
package kd.ebg.aqap.banks.alipay.cmp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Properties;

import org.junit.Test;

import example.AlipayExample;
import kd.ebg.aqap.banks.alipay.cmp.GatewayFixture;

public class PretreatmentImplTest {

    @Test
    public void anIncompleteAccountFailsBeforeAnyRequest() throws Exception {
        Properties settings = GatewayFixture.start();
        new AlipayExample(settings);
        // With all settings present, switching to cert mode still constructs.
        settings.setProperty("alipay_sign_type", "cert");
        new AlipayExample(settings);

        settings.remove("alipay_root_cert");
        assertEquals("支付宝根证书路径不能为空。", assertThrows(RuntimeException.class, () -> new AlipayExample(settings)).getMessage());
        settings.setProperty("alipay_app_id", "");
        // With both the app id and the root certificate missing, the app id message is the one
        // reported.
        assertEquals("应用ID不能为空。", assertThrows(RuntimeException.class, () -> new AlipayExample(settings)).getMessage());
    }
}
