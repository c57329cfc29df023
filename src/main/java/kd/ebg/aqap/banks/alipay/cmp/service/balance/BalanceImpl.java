/*
 * Queries the current balance of one Alipay account with a single call to the fund account query
 * API and turns the reply into one BalanceInfo. balance() looks up the merchant PID for the
 * account number, builds JSON biz content, sends it through AlipayRequestUtil, checks the gateway
 * result and maps the available and frozen amounts. balance() builds and reads the exchange itself
 * and does not call pack or parse.
 */
package kd.ebg.aqap.banks.alipay.cmp.service.balance;

import com.alibaba.fastjson.JSON;
import com.alipay.api.request.AlipayFundAccountQueryRequest;
import com.alipay.api.response.AlipayFundAccountQueryResponse;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.alipay.cmp.AlipayBusinessConfig;
import kd.ebg.aqap.banks.alipay.cmp.utils.AlipayRequestUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 支付宝余额查询
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);

    /**
     * Every failure ends in a service exception rather than a partial result: a missing PID, a
     * thrown call, an unsuccessful reply or an empty available amount.
     */
    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        logger.info("开始查询支付宝当日余额");
        AlipayFundAccountQueryRequest alipayFundAccountQueryRequest = new AlipayFundAccountQueryRequest();
        BankAcnt acnt = request.getAcnt();
        String alipayPid = AlipayBusinessConfig.getPid(acnt.getAccNo());
        // This check runs before any request is built, because the PID is the only account
        // identifier sent in the biz content.
        if (StrUtil.isEmpty(alipayPid)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("商户签约帐号PID不能为空，请先在查询与支付应用银企账号页面进行配置。",
                    "BalanceImpl_0", "ebg-aqap-banks-alipay-cmp", new Object[0]));
        }
        // The account type is fixed, so every query asks for the same kind of account whatever the
        // bank account's currency.
        String accountType = "ACCTRANS_ACCOUNT";
        Map<String, String> param = new HashMap<>(16);
        param.put("alipay_user_id", alipayPid);
        param.put("account_type", accountType);
        // The map is serialized to JSON, giving content such as alipay_user_id set to the PID and
        // account_type set to ACCTRANS_ACCOUNT. Because HashMap is used, the key order in the
        // string is not fixed.
        alipayFundAccountQueryRequest.setBizContent(JSON.toJSONString(param));
        logger.info("支付宝余额查询请求报文：" + alipayFundAccountQueryRequest.getBizContent());
        AlipayFundAccountQueryResponse alipayFundAccountQueryResponse;
        try {
            alipayFundAccountQueryResponse = AlipayRequestUtil.execute(alipayFundAccountQueryRequest, acnt.getAccNo());
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("调用支付宝余额查询接口发生异常。",
                    "BalanceImpl_1", "ebg-aqap-banks-alipay-cmp", new Object[0]), e);
        }
        // An unsuccessful reply fills the error text with the gateway message, sub code and sub
        // message, in that order.
        if (!alipayFundAccountQueryResponse.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("查询失败，支付宝网关返回码描述：%1$s，业务返回码：%2$s，业务返回码描述：%3$s。",
                    "BalanceImpl_7", "ebg-aqap-banks-alipay-cmp", new Object[0]), alipayFundAccountQueryResponse.getMsg(),
                    alipayFundAccountQueryResponse.getSubCode(), alipayFundAccountQueryResponse.getSubMsg()));
        }
        BalanceInfo info = new BalanceInfo();
        String balance = alipayFundAccountQueryResponse.getAvailableAmount();
        if (StringUtils.isEmpty(balance)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("支付宝返回可用余额字段为空。",
                    "BalanceImpl_5", "ebg-aqap-banks-alipay-cmp", new Object[0]));
        }
        // The same available amount sets both the available and the current balance, so a reply of
        // 100.50 yields 100.50 for each. A non-numeric string makes the BigDecimal constructor
        // throw NumberFormatException.
        info.setAvailableBalance(new BigDecimal(balance));
        info.setCurrentBalance(new BigDecimal(balance));
        String freezeAmount = alipayFundAccountQueryResponse.getFreezeAmount();
        // The frozen amount is optional; when the reply leaves it empty, the freeze balance stays
        // unset.
        if (StringUtils.isNotEmpty(freezeAmount)) {
            info.setFreezeBalance(new BigDecimal(freezeAmount));
        }
        // The timestamp is the local time when the reply was parsed, not a time taken from the
        // reply.
        info.setBalanceDateTime(LocalDateTime.now());
        info.setBankAcnt(request.getAcnt());
        info.setBankCurrency(request.getAcnt().getCurrency());
        logger.info("解析完成，支付宝查询余额流程结束");
        return new EBBankBalanceResponse(Lists.newArrayList(info));
    }

    @Override
    public String pack(BankBalanceRequest request) {
        return null;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        return null;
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
        return ResManager.loadKDString("支付宝查询当日余额", "BalanceImpl_6", "ebg-aqap-banks-alipay-cmp", new Object[0]);
    }
}
