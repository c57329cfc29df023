/* Stand-in for the gateway framework: runs for an account before any business request. */
package kd.ebg.aqap.business.pretreatment;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.BankAcnt;

public interface IPretreatment extends IBankService {
    void pretreatment(BankAcnt acnt);
}
