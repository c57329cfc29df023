/* Stand-in for the gateway framework: the today's detail service. */
package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface ITodayDetail extends IBankService {
    EBBankDetailResponse doBiz(BankDetailRequest request);
}
