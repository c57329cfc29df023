/* Stand-in for the gateway framework: the payment status service. */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IQueryPay extends IBankService {
    EBBankPayResponse doBiz(BankPayRequest request);

    /** The most payments in one request; below 1, one a request. */
    int getBatchSize();
}
