/* Stand-in for the gateway framework: payment helpers. */
package kd.ebg.aqap.business.payment.utils;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class EBGBusinessUtils {
    public static void setPaymentState(PaymentInfo paymentInfo, PaymentState state, String reportMsg,
                                       String bankStatus, String bankStatusMsg) {
        paymentInfo.setState(state, reportMsg, bankStatus, bankStatusMsg);
    }
}
