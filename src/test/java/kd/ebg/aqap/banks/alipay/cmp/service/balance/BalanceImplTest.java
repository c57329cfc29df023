/*
 * Runs balance queries against the gateway stub: the same ledger balance in both sign modes,
 * failures for a refused or empty PID, and each past day's ending balance.
 */
package kd.ebg.aqap.banks.alipay.cmp.service.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import example.AlipayExample;
import kd.ebg.aqap.banks.alipay.cmp.GatewayFixture;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;

public class BalanceImplTest {

    @Test
    public void balanceIsTheLedgersInBothKeyModes() throws Exception {
        Properties settings = GatewayFixture.start();
        // The ledger is the same in both modes, so the same figures are expected in each.
        for (String signType : new String[] { "publicKey", "cert" }) {
            settings.setProperty("alipay_sign_type", signType);
            BalanceInfo info = new AlipayExample(settings).balance().get(0);
            assertEquals(new BigDecimal("11914.50"), info.getAvailableBalance());
            assertEquals(new BigDecimal("11914.50"), info.getCurrentBalance());
            assertEquals(new BigDecimal("0.00"), info.getFreezeBalance());
            assertEquals("CNY", info.getBankCurrency());
        }
    }

    @Test
    public void aRefusedOrMissingPidFails() throws Exception {
        Properties settings = GatewayFixture.start();
        // The stub refuses this PID, and its business failure text comes back as the exception
        // message.
        settings.setProperty("alipay_pid", "2088999999999999");
        AlipayExample other = new AlipayExample(settings);
        assertEquals("查询失败，支付宝网关返回码描述：Business Failed，业务返回码：PERMIT_CHECK_PERM_LIMITED，业务返回码描述：无权查询该账户。",
                assertThrows(RuntimeException.class, other::balance).getMessage());

        // An empty PID passes construction and only fails at the balance call, so pretreatment
        // does not check the PID.
        settings.setProperty("alipay_pid", "");
        AlipayExample none = new AlipayExample(settings);
        assertEquals("商户签约帐号PID不能为空，请先在查询与支付应用银企账号页面进行配置。", assertThrows(RuntimeException.class, none::balance).getMessage());
    }

    @Test
    public void hisBalanceGivesEachDaysEndingBalance() throws Exception {
        LocalDate today = LocalDate.now();
        // From three days ago to yesterday, both included, gives three infos in day order, each
        // stamped 23:59:59 of its own day.
        List<BalanceInfo> infos = new AlipayExample(GatewayFixture.start()).hisBalance(today.minusDays(3), today.minusDays(1));
        assertEquals(3, infos.size());
        String[] endings = { "9800.00", "10979.50", "11779.50" };
        for (int i = 0; i < 3; i++) {
            assertEquals(new BigDecimal(endings[i]), infos.get(i).getCurrentBalance());
            assertEquals(today.minusDays(3 - i).atTime(23, 59, 59), infos.get(i).getBalanceDateTime());
        }
    }
}
