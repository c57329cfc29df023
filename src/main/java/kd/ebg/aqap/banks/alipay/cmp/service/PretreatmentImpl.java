/*
 * Runs before any business request of an Alipay account: checks that the account's app id, keys
 * and, in certificate mode, certificates are all there, so that an incomplete account fails with
 * its localized message before a request is built.
 */
package kd.ebg.aqap.banks.alipay.cmp.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.alipay.cmp.AlipayBusinessConfig;
import kd.ebg.aqap.banks.alipay.cmp.utils.AlipayRequestUtil;
import kd.ebg.aqap.business.pretreatment.IPretreatment;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class PretreatmentImpl implements IPretreatment {

    @Override
    public void pretreatment(BankAcnt acnt) {
        String accNo = acnt.getAccNo();
        AlipayRequestUtil.checkParamsNotNull("cert".equalsIgnoreCase(AlipayBusinessConfig.getSignType(accNo)), accNo);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支付宝预处理", "PretreatmentImpl_0", "ebg-aqap-banks-alipay-cmp", new Object[0]);
    }
}
