/* Stand-in for the gateway framework: the historical balance service. */
package kd.ebg.aqap.business.balance.atomic;

import java.time.LocalDate;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IHisBalance extends IBankService {
    EBBankBalanceResponse doBiz(BankBalanceRequest request);

    /** The earliest day that may be asked for. */
    LocalDate limitDate();
}
