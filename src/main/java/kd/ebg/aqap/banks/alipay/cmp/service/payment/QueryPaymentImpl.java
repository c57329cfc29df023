/*
 * Looks up the status of a transfer that PaymentImpl has already submitted and records the final
 * or interim state on the payment. It sends the same out_biz_no, product code and scene through
 * AlipayRequestUtil.execute, using the payer account's credentials. A gateway-level rejection
 * throws instead of changing the payment's state.
 */
package kd.ebg.aqap.banks.alipay.cmp.service.payment;

import com.alibaba.fastjson.JSON;
import com.alipay.api.AlipayApiException;
import com.alipay.api.request.AlipayFundTransCommonQueryRequest;
import com.alipay.api.response.AlipayFundTransCommonQueryResponse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.alipay.cmp.utils.AlipayRequestUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPaymentImpl.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseMsg) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Only the first payment is queried; an empty list throws IndexOutOfBoundsException.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        logger.info("支付宝同步付款流程开始");
        AlipayFundTransCommonQueryRequest request = new AlipayFundTransCommonQueryRequest();
        AlipayFundTransCommonQueryResponse response = null;
        // This must be the same bank detail sequence id that PaymentImpl.packerPay sent as
        // out_biz_no, since it is the lookup key.
        String out_biz_no = paymentInfo.getBankDetailSeqId();
        String product_code = "TRANS_ACCOUNT_NO_PWD";
        String biz_scene = "DIRECT_TRANSFER";
        // The biz content JSON is built by hand, with product_code and biz_scene matching the
        // submission values.
        request.setBizContent("{" +
                "\"product_code\":\"" + product_code + "\"," +
                "\"biz_scene\":\"" + biz_scene + "\"," +
                "\"out_biz_no\":\"" + out_biz_no + "\"" +
                "}");
        logger.info("请求报文：" + request.getBizContent());
        try {
            response = AlipayRequestUtil.execute(request, paymentInfo.getAccNo());
        } catch (AlipayApiException e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
        // 打印响应报文日志
        logger.info("支付宝查询付款状态响应报文：" + JSON.toJSONString(response));
        if (response.isSuccess()) {
            // 响应实体
            String status = response.getStatus();
            String errorCode = response.getErrorCode();
            String failReason = response.getFailReason();
            // SUCCESS counts as final only when there is no error code and no fail reason. For
            // example, status SUCCESS with a fail reason is neither FAIL nor DEALING, so it falls
            // through to UNKNOWN with that reason.
            if ("SUCCESS".equals(status) && StringUtils.isEmpty(errorCode) && StringUtils.isEmpty(failReason)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, "", status, "");
            } else if ("FAIL".equals(status)) {
                // FAIL records Alipay's error code and fail reason as the payment's code and
                // message.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, errorCode, status, failReason);
            } else if ("DEALING".equals(status)) {
                // DEALING keeps the payment SUBMITED so that a later query can settle it.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "", status, "");
            } else {
                // Any other status, including null, becomes UNKNOWN, and the fail reason is stored
                // in both text fields.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, failReason, status, failReason);
            }
        } else {
            // The reused message key formats the gateway message, sub code and sub message; the
            // payment's state stays as it was.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("网关返回码描述：%1$s，业务返回码：%2$s，业务返回码描述：%3$s",
                    "PaymentImpl_0", "ebg-aqap-banks-alipay-cmp", new Object[0]),
                    response.getMsg(), response.getSubCode(), response.getSubMsg()));
        }
        return new EBBankPayResponse(paymentInfos);
    }

}
