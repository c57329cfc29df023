/*
 * Checks today's account detail, which is fetched by a query signed with the MD5 key. Each of
 * today's entries must appear exactly once and in order, with its debit, credit and running
 * balance. A wrong MD5 key must turn the gateway's refusal into an exception.
 */
package kd.ebg.aqap.banks.alipay.cmp.service.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import example.AlipayExample;
import kd.ebg.aqap.banks.alipay.cmp.GatewayFixture;
import kd.ebg.aqap.business.detail.bank.DetailInfo;

public class AccountDetailImplTest {

    @Test
    public void todaysEntriesComeOnceEachAcrossPages() throws Exception {
        List<String> details = new ArrayList<>();
        for (DetailInfo info : new AlipayExample(GatewayFixture.start()).todayDetail()) {
            details.add(info.getTransferFlowNo() + " " + info.getDebitAmount() + " " + info.getCreditAmount() + " " + info.getBalance());
        }
        // The balances chain from 11779.50: plus 60.00 gives 11839.50, minus 45.00 gives 11794.50,
        // and plus 120.00 gives 11914.50.
        assertEquals(Arrays.asList("0000000000000006 0.00 60.00 11839.50", "0000000000000007 45.00 0.00 11794.50",
                "0000000000000008 0.00 120.00 11914.50"), details);
    }

    @Test
    public void aWrongMd5KeyIsRefused() throws Exception {
        Properties settings = GatewayFixture.start();
        // The key no longer matches the one the gateway checks against, so the request's signature
        // fails and the query ends in a RuntimeException carrying the ILLEGAL_SIGN code.
        settings.setProperty("alipay_md5Key", "wrong");
        AlipayExample example = new AlipayExample(settings);
        assertEquals("查询失败，支付宝返回错误码：ILLEGAL_SIGN。", assertThrows(RuntimeException.class, example::todayDetail).getMessage());
    }
}
