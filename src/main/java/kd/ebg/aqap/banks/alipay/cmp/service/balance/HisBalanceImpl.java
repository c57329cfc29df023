/*
 * Fetches end-of-day balances of one Alipay account over a date range by calling the historical
 * balance bill API once per day. doBiz walks from the start date to the end date, stores each day
 * as a yyyy-MM-dd string in the request context and calls doQueryHisBalance. That method reads the
 * string back to build the query and turns the reply into a BalanceInfo. The context parameter is
 * the only link between the two methods, so doQueryHisBalance depends on doBiz setting it first.
 */
package kd.ebg.aqap.banks.alipay.cmp.service.balance;

import com.alibaba.fastjson.JSON;
import com.alipay.api.AlipayApiException;
import com.alipay.api.domain.AlipayDataBillBalancehisQueryModel;
import com.alipay.api.request.AlipayDataBillBalancehisQueryRequest;
import com.alipay.api.response.AlipayDataBillBalancehisQueryResponse;
import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.alipay.cmp.utils.AlipayRequestUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 支付宝历史余额查询
 */
public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);
    /**
     * This is the key under which the day being queried is shared through the request context.
     */
    private String queryDateKey = "queryDateStr";//查询的日期

    @Override
    public String pack(BankBalanceRequest request) {
        return null;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        return null;
    }

    /**
     * 按日逐一查询历史余额。
     */
    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        LocalDate currentDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        List<BalanceInfo> balanceInfos = Lists.newArrayList();
        while (!currentDate.isAfter(endDate)) {
            // The date is set here, before the query runs, because doQueryHisBalance takes its
            // date only from this parameter and never from the request.
            RequestContextUtils.setRunningParam(queryDateKey, currentDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            BalanceInfo balanceInfo = doQueryHisBalance(request);
            if (balanceInfo != null) {
                balanceInfos.add(balanceInfo);
            }
            currentDate = currentDate.plusDays(1);
        }
        return new EBBankBalanceResponse(balanceInfos);
    }

    /**
     * Only AlipayApiException from the call is wrapped into a service exception. An unsuccessful
     * reply reports the gateway message, sub code and sub message.
     */
    public BalanceInfo doQueryHisBalance(BankBalanceRequest request) {
        AlipayDataBillBalancehisQueryRequest alipayDataBillBalancehisQueryRequest = new AlipayDataBillBalancehisQueryRequest();
        AlipayDataBillBalancehisQueryModel model = new AlipayDataBillBalancehisQueryModel();
        String queryDateStr = RequestContextUtils.getRunningParam(queryDateKey);
        model.setBizDate(queryDateStr);
        alipayDataBillBalancehisQueryRequest.setBizModel(model);
        AlipayDataBillBalancehisQueryResponse response = null;
        try {
            response = AlipayRequestUtil.execute(alipayDataBillBalancehisQueryRequest, request.getAcnt().getAccNo());
        } catch (AlipayApiException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("调用支付宝历史余额查询接口发生异常。",
                    "HisBalanceImpl_1", "ebg-aqap-banks-alipay-cmp", new Object[0]), e);
        }
        if (!response.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败，支付宝网关返回码描述：%1$s，业务返回码：%2$s，业务返回码描述：%3$s。",
                    "HisBalanceImpl_2", "ebg-aqap-banks-alipay-cmp", new Object[0]), response.getMsg(),
                    response.getSubCode(), response.getSubMsg()));
        }
        logger.info("支付宝历史余额查询响应报文：" + JSON.toJSONString(response));
        BalanceInfo info = new BalanceInfo();
        String endingBalance = response.getEndingBalance();
        // The ending balance is passed to the inherited setter as a string. Only the current
        // balance is filled; the available and frozen amounts are not set.
        setCurrentBalance(info, endingBalance);
        // Adding 23:59:59 to the queried day stamps the balance at the very end of that day, so a
        // query for day X is dated X 23:59:59.
        setBalanceDateTime(info, queryDateStr + " 23:59:59", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        setBankAcnt(info, request.getAcnt());
        setBankCurrency(info, request.getAcnt().getCurrency());
        return info;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "alipay.data.bill.balancehis.query";
    }

    /**
     * The earliest date allowed is 360 days before today.
     */
    @Override
    public LocalDate limitDate() {
        return LocalDate.now().plusDays(-360);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支付宝查询历史余额。", "HisBalanceImpl_0", "ebg-aqap-banks-alipay-cmp", new Object[0]);
    }
}
