/*
 * Exercises transfers and their status queries. Two valid payments are submitted, lower the
 * available balance and then query as successful. An unknown payee comes back as a failed payment.
 * An overdrawn payment, and a query for an order that was never placed, throw instead. With the
 * request call mocked, an unrecognised error code, a FAIL answer and a DEALING answer map to the
 * UNKNOWN, FAIL and SUBMITED states.
 */
package kd.ebg.aqap.banks.alipay.cmp.service.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.any;

import com.alipay.api.response.AlipayFundTransCommonQueryResponse;
import com.alipay.api.response.AlipayFundTransUniTransferResponse;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import example.AlipayExample;
import kd.ebg.aqap.banks.alipay.cmp.GatewayFixture;
import kd.ebg.aqap.banks.alipay.cmp.utils.AlipayRequestUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentImplTest {
    /**
     * Every test payment shares the same first and last constructor arguments; only the sequence,
     * amount, payee account and name vary.
     */
    private static PaymentInfo payment(String seq, String amount, String payee, String name) {
        return new PaymentInfo("2088102000000001", seq, new BigDecimal(amount), payee, name, "test");
    }

    @Test
    public void twoPaymentsArePaidThenQueriedAsSuccess() throws Exception {
        AlipayExample example = new AlipayExample(GatewayFixture.start());
        List<PaymentInfo> paid = example.pay(Arrays.asList(payment("P1", "10.00", "payee1@example.com", "张三"),
                payment("P2", "20.50", "payee2@example.com", "李四")));
        // Paying only submits the payment: its state is SUBMITED, and SUCCESS shows up only after
        // queryPay.
        assertEquals(PaymentState.SUBMITED, paid.get(0).getPaymentState());
        assertEquals(PaymentState.SUBMITED, paid.get(1).getPaymentState());
        // The available balance after both transfers is 11914.50 minus 10.00 minus 20.50, which is
        // 11884.00.
        assertEquals(new BigDecimal("11884.00"), example.balance().get(0).getAvailableBalance());
        for (PaymentInfo info : example.queryPay(paid)) {
            assertEquals(PaymentState.SUCCESS, info.getPaymentState());
        }
    }

    @Test
    public void rejectionsFailOrThrow() throws Exception {
        AlipayExample example = new AlipayExample(GatewayFixture.start());
        PaymentInfo unknownPayee = example.pay(Collections.singletonList(payment("P1", "10.00", "nobody@example.com", "王五"))).get(0);
        // A payee the gateway doesn't know is a definite refusal, so the payment is marked FAIL,
        // keeps the business code as its bank status, and nothing is thrown.
        assertEquals(PaymentState.FAIL, unknownPayee.getPaymentState());
        assertEquals("PAYEE_NOT_EXIST", unknownPayee.getBankStatus());

        PaymentInfo tooMuch = payment("P2", "99999.00", "payee1@example.com", "张三");
        assertEquals("网关返回码描述：Business Failed，业务返回码：PAYER_BALANCE_NOT_ENOUGH，业务返回码描述：付款方余额不足",
                assertThrows(RuntimeException.class, () -> example.pay(Collections.singletonList(tooMuch))).getMessage());
        // Because pay threw, the payment keeps no state at all.
        assertNull(tooMuch.getPaymentState());
        // The overdrawn transfer was never recorded, so asking about it throws with
        // ORDER_NOT_EXIST instead of returning a state.
        assertEquals("网关返回码描述：Business Failed，业务返回码：ORDER_NOT_EXIST，业务返回码描述：转账订单不存在",
                assertThrows(RuntimeException.class, () -> example.queryPay(Collections.singletonList(tooMuch))).getMessage());
    }

    @Test
    public void unknownCodesAndQueryStatesAreMapped() throws Exception {
        AlipayExample example = new AlipayExample(GatewayFixture.start());
        AlipayFundTransUniTransferResponse unknown = new AlipayFundTransUniTransferResponse();
        unknown.setMsg("Business Failed");
        unknown.setSubCode("SYSTEM_ERROR");
        AlipayFundTransCommonQueryResponse fail = new AlipayFundTransCommonQueryResponse();
        fail.setStatus("FAIL");
        fail.setErrorCode("PAYEE_ACCOUNT_STATUS_ERROR");
        fail.setFailReason("收款账户状态异常");
        AlipayFundTransCommonQueryResponse dealing = new AlipayFundTransCommonQueryResponse();
        dealing.setStatus("DEALING");
        // Mocking the static execute replaces every gateway call inside this block. Closing the
        // MockedStatic at the end of the try restores the real method for the other tests.
        try (MockedStatic<AlipayRequestUtil> util = Mockito.mockStatic(AlipayRequestUtil.class)) {
            // Consecutive calls get these answers in order. The single pay call gets unknown, and
            // the two queries, made in list order, get fail and then dealing. Any further call
            // would keep getting dealing.
            util.when(() -> AlipayRequestUtil.execute(any(), any())).thenReturn(unknown, fail, dealing);
            PaymentInfo info = example.pay(Collections.singletonList(payment("P1", "10.00", "payee1@example.com", "张三"))).get(0);
            // SYSTEM_ERROR counts as an unknown code, so the payment is neither failed nor
            // submitted but UNKNOWN, with the code kept as its bank status.
            assertEquals(PaymentState.UNKNOWN, info.getPaymentState());
            assertEquals("SYSTEM_ERROR", info.getBankStatus());

            List<PaymentInfo> queried = example.queryPay(Arrays.asList(info, payment("P2", "1.00", "payee1@example.com", "张三")));
            assertEquals(PaymentState.FAIL, queried.get(0).getPaymentState());
            // For a FAIL query answer, the error code goes to the report message and the fail
            // reason goes to the bank status message.
            assertEquals("PAYEE_ACCOUNT_STATUS_ERROR", queried.get(0).getReportMsg());
            assertEquals("收款账户状态异常", queried.get(0).getBankStatusMsg());
            // DEALING means the transfer is still in progress, so the second payment maps to
            // SUBMITED.
            assertEquals(PaymentState.SUBMITED, queried.get(1).getPaymentState());
        }
    }
}
