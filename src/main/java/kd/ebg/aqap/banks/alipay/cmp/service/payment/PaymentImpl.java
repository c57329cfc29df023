/*
 * Submits one outgoing transfer per request to the Alipay unified transfer API and records the
 * immediate outcome on the payment. doBiz has packerPay fill the request model from the first
 * PaymentInfo. It then sends the request through AlipayRequestUtil.execute, using the payer
 * account number to choose credentials. It maps the reply onto the PaymentInfo's state. Accepted
 * or in-progress transfers are left as SUBMITED, and their final status is left to
 * QueryPaymentImpl, the class named by defaultQueryClass.
 */
package kd.ebg.aqap.banks.alipay.cmp.service.payment;

import com.alibaba.fastjson.JSON;
import com.alipay.api.AlipayApiException;
import com.alipay.api.domain.AlipayFundTransUniTransferModel;
import com.alipay.api.domain.Participant;
import com.alipay.api.request.AlipayFundTransUniTransferRequest;
import com.alipay.api.response.AlipayFundTransUniTransferResponse;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.alipay.cmp.utils.AlipayRequestUtil;
import kd.ebg.aqap.banks.alipay.cmp.utils.UnknowCodeHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class PaymentImpl extends AbstractPayImpl implements IPay {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentImpl.class);

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    /**
     * 每批次最大支持发送的支付笔数
     *
     * @return
     */
    @Override
    public int getBatchSize() {
        // doBiz only reads index 0 of the payment list, so a batch size of one is what keeps every
        // payment in a batch from being skipped.
        return 1;
    }

    /**
     * 指定默认的查询类
     *
     * @return
     */
    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // The query class looks the transfer up by the same bank detail sequence id that packerPay
        // sends as out_biz_no.
        return QueryPaymentImpl.class;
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

    /**
     * 每批次只提交一笔，取出List<PaymentInfo>中的第一笔进行提交和解析。
     *
     * @param bankPayRequest
     * @return
     */
    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // An empty list throws IndexOutOfBoundsException here; callers are expected to pass
        // exactly one payment.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        logger.info("支付宝提交付款流程开始");
        AlipayFundTransUniTransferRequest request = new AlipayFundTransUniTransferRequest();
        // If execute throws, the checked exception is rethrown as a service exception, so
        // everything below only runs with the value execute returned.
        AlipayFundTransUniTransferResponse response = null;
        // 1.封装报文
        packerPay(paymentInfo, request);
        // 请求支付宝接口
        try {
            response = AlipayRequestUtil.execute(request, paymentInfo.getAccNo());
        } catch (AlipayApiException e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
        // 打印响应报文日志
        logger.info("支付宝付款响应报文：" + JSON.toJSONString(response));
        // 2.解析响应报文
        // 2.1 请求成功
        if (response.isSuccess()) {
            String status = response.getStatus();
            //1) 付款提交成功
            if ("SUCCESS".equals(status) || "DEALING".equals(status)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, status, status, status);
            }
            //2) 付款交易失败
            else if ("FAIL".equals(status)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, status, status, status);
            }
            //3）订单状态未知
            else {
                // Any other status, including null, is recorded as UNKNOWN rather than guessed.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, status, status, status);
            }
        } else {
            // 2.2 请求失败
            String subCode = response.getSubCode();
            // These four sub codes are treated as definite rejections. The payment is marked FAIL
            // with the gateway message, sub code and sub message, and the method returns at once
            // without reaching the final log line.
            if ("PAYEE_NOT_EXIST".equals(subCode)
                    || "EXCEED_LIMIT_MM_MAX_AMOUNT".equals(subCode)
                    || "EXCEED_LIMIT_PERSONAL_SM_AMOUNT".equals(subCode)
                    || "SECURITY_CHECK_FAILED".equals(subCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                        response.getMsg(), subCode, response.getSubMsg());
                return new EBBankPayResponse(paymentInfos);
            } else if (UnknowCodeHelper.isTranUNKNOWN(subCode)) {
                // A sub code that UnknowCodeHelper names leaves the outcome unknown: the payment is
                // marked UNKNOWN with the same texts, for QueryPaymentImpl to settle.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                        response.getMsg(), subCode, response.getSubMsg());
                return new EBBankPayResponse(paymentInfos);
            } else {
                // Any other rejected call throws, so no payment state is set here. The message is
                // filled with the gateway message, sub code and sub message in that order.
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("网关返回码描述：%1$s，业务返回码：%2$s，业务返回码描述：%3$s",
                        "PaymentImpl_0", "ebg-aqap-banks-alipay-cmp", new Object[0]),
                        response.getMsg(), response.getSubCode(), response.getSubMsg()));
            }
        }
        logger.info("解析完成，支付宝提交付款流程结束");
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * 封装请求报文
     * 金额保留小数点后两位
     *
     * @param paymentInfo
     * @param request
     */
    public void packerPay(PaymentInfo paymentInfo, AlipayFundTransUniTransferRequest request) {
        // Fills a fresh transfer model and sets it as the request's biz model; it changes only the
        // request passed in.
        AlipayFundTransUniTransferModel model = new AlipayFundTransUniTransferModel();
        String out_biz_no = paymentInfo.getBankDetailSeqId();
        // Rounds half up to two places, for example 12.345 becomes "12.35" and 12.344 becomes
        // "12.34". A null amount throws NullPointerException.
        String trans_amount = paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        // The product code and business scene must stay equal to the values QueryPaymentImpl
        // sends, or the lookup will not match this transfer.
        String product_code = "TRANS_ACCOUNT_NO_PWD";
        String biz_scene = "DIRECT_TRANSFER";
        String order_title = ResManager.loadKDString("银企支付", "PaymentImpl_1",
                "ebg-aqap-banks-alipay-cmp", new Object[0]);
        String identity = paymentInfo.getIncomeAccNo();
        // The payee identity is sent as an Alipay logon id, so the income account number must hold
        // that kind of value.
        String identity_type = "ALIPAY_LOGON_ID";
        String name = paymentInfo.getIncomeAccName();
        String remark = paymentInfo.getExplanation();
        model.setOutBizNo(out_biz_no);
        model.setTransAmount(trans_amount);
        model.setProductCode(product_code);
        model.setBizScene(biz_scene);
        model.setOrderTitle(order_title);
        Participant payeeInfo = new Participant();
        payeeInfo.setIdentity(identity);
        payeeInfo.setName(name);
        payeeInfo.setIdentityType(identity_type);
        model.setPayeeInfo(payeeInfo);
        model.setRemark(remark);
        request.setBizModel(model);
        logger.info("请求报文：" + JSON.toJSONString(request.getBizModel()));
    }

}
