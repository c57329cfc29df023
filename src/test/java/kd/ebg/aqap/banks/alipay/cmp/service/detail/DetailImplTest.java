/*
 * Checks account detail for past days, which comes from downloaded daily bills. Entries come back
 * with their day, flow number, amounts, running balance and memo. The bill download can be routed
 * to a separate address. Asking for today fails, because no bill exists for it yet.
 */
package kd.ebg.aqap.banks.alipay.cmp.service.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import example.AlipayExample;
import kd.ebg.aqap.banks.alipay.cmp.GatewayFixture;
import kd.ebg.aqap.business.detail.bank.DetailInfo;

public class DetailImplTest {
    /**
     * TODAY is fixed once when the class loads, so every test counts its days back from the same
     * date.
     */
    private static final LocalDate TODAY = LocalDate.now();

    private static String describe(DetailInfo info) {
        return info.getTransferDate() + " " + info.getTransferFlowNo() + " " + info.getDebitAmount() + " " + info.getCreditAmount()
                + " " + info.getBalance() + " " + info.getExplanation();
    }

    @Test
    public void pastDaysComeFromTheBills() throws Exception {
        List<String> details = new ArrayList<>();
        for (DetailInfo info : new AlipayExample(GatewayFixture.start()).detail(TODAY.minusDays(2), TODAY.minusDays(1))) {
            details.add(describe(info));
        }
        assertEquals(3, details.size());
        // The running balances start from 9800.00: plus 1500.00 is 11300.00, minus 320.50 is
        // 10979.50, and plus 800.00 the next day is 11779.50. The memo comes back as the
        // explanation.
        assertEquals(TODAY.minusDays(2) + " 0000000000000003 0.00 1500.00 11300.00 货款", details.get(0));
        assertEquals(TODAY.minusDays(2) + " 0000000000000004 320.50 0.00 10979.50 差旅报销", details.get(1));
        assertEquals(TODAY.minusDays(1) + " 0000000000000005 0.00 800.00 11779.50 服务费", details.get(2));
    }

    @Test
    public void billsDownloadThroughTheProxyAddress() throws Exception {
        // The download URL's host is set to port 1 on the loopback address, where nothing is
        // expected to listen, while bill_url names the gateway's own port. Getting yesterday's one
        // entry back therefore shows the bill was fetched through bill_url.
        Properties settings = GatewayFixture.start("bill_host", "127.0.0.1:1");
        settings.setProperty("bill_url", "127.0.0.1:" + settings.getProperty("port"));
        assertEquals(1, new AlipayExample(settings).detail(TODAY.minusDays(1), TODAY.minusDays(1)).size());
    }

    @Test
    public void todayHasNoBillYet() throws Exception {
        AlipayExample example = new AlipayExample(GatewayFixture.start());
        // Today's bill is refused with BILL_NOT_EXIST, and the exception message carries the
        // gateway description, the business code and the business description.
        assertEquals("查询失败，支付宝网关返回码描述：Business Failed，业务返回码：BILL_NOT_EXIST，业务返回码描述：账单不存在。",
                assertThrows(RuntimeException.class, () -> example.detail(TODAY, TODAY)).getMessage());
    }
}
