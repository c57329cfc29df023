/*
 * Queries an account's details through Alipay's old MD5 interface, account.page.query. pack
 * builds the query of one page, signed by AlipayRequestUtil.prepareUrlParameters; doBiz sends it
 * to the base connection (exchange protocol, host, port and the address setting), page after page
 * while the answer says has_next_page T, and parse turns each XML answer into DetailInfos. The page
 * being asked for is shared through the request context, as HisBalanceImpl shares its day.
 */
package kd.ebg.aqap.banks.alipay.cmp.service.detail;

import com.alipay.api.internal.util.WebUtils;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.alipay.cmp.utils.AlipayRequestUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.ITodayDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.DetailInfo;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 支付宝账户明细分页查询
 */
public class AccountDetailImpl extends AbstractDetailImpl implements ITodayDetail {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(AccountDetailImpl.class);
    /**
     * Name of the running parameter through which doBiz tells pack which page to ask for. doBiz
     * sets it before each pack call, so pack outside doBiz sees whatever value was set last.
     */
    private String pageNoKey = "pageNo";//查询的页码

    @Override
    public String pack(BankDetailRequest request) {
        Map<String, String> paramMap = new HashMap<>(16);
        // A start day D becomes "D 00:00:00" and an end day E becomes "E 23:59:59", so both days
        // are covered whole.
        paramMap.put("gmt_start_time", request.getStartDate() + " 00:00:00");
        paramMap.put("gmt_end_time", request.getEndDate() + " 23:59:59");
        paramMap.put("page_no", RequestContextUtils.getRunningParam(pageNoKey));
        // Each page holds at most 5000 entries.
        paramMap.put("page_size", "5000");
        // Returns the signed link string that doBiz splits back into parameters.
        return AlipayRequestUtil.prepareUrlParameters("account.page.query", paramMap);
    }

    /**
     * 逐页查询明细。
     */
    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        // The address is appended straight after the port, so it has to carry its own leading
        // slash.
        String url = RequestContextUtils.getBankParameterValue("exchangeProtocol") + "://"
                + RequestContextUtils.getBankParameterValue("host") + ":" + RequestContextUtils.getBankParameterValue("port")
                + RequestContextUtils.getBankParameterValue("address");
        List<DetailInfo> detailInfos = Lists.newArrayList();
        // pageNo is post-incremented, so the first request asks for page "1" and the next for page
        // "2".
        int pageNo = 1;
        String responseStr;
        // A do-while loop sends at least one request. It goes on only while the raw response text
        // holds that exact tag, checked as plain text and not on the parsed XML.
        do {
            RequestContextUtils.setRunningParam(pageNoKey, String.valueOf(pageNo++));
            try {
                // The link string is not URL-encoded, so WebUtils encodes its parameters for the GET.
                responseStr = WebUtils.doGet(url, WebUtils.splitUrlQuery(pack(request)), "GBK");
            } catch (IOException e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("调用支付宝账户明细查询接口发生异常。",
                        "AccountDetailImpl_0", "ebg-aqap-banks-alipay-cmp", new Object[0]), e);
            }
            logger.info("支付宝账户明细查询响应报文：" + responseStr);
            // parse throws unless is_success is T, so one failed page ends the whole query and the
            // pages already read are dropped.
            detailInfos.addAll(parse(request, responseStr).getDetails());
        } while (responseStr.contains("<has_next_page>T</has_next_page>"));
        return new EBBankDetailResponse(detailInfos);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(responseStr))).getDocumentElement();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析支付宝账户明细响应报文发生异常。",
                    "AccountDetailImpl_1", "ebg-aqap-banks-alipay-cmp", new Object[0]), e);
        }
        // getElementsByTagName searches all descendants, so is_success and error are found
        // wherever they sit under the root.
        if (!"T".equals(getText(root, "is_success"))) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败，支付宝返回错误码：%s。",
                    "AccountDetailImpl_2", "ebg-aqap-banks-alipay-cmp", new Object[0]), getText(root, "error")));
        }
        List<DetailInfo> detailInfos = Lists.newArrayList();
        NodeList accountLogs = root.getElementsByTagName("AccountQueryAccountLogVO");
        for (int i = 0; i < accountLogs.getLength(); i++) {
            Element accountLog = (Element) accountLogs.item(i);
            DetailInfo info = new DetailInfo();
            // A missing trans_date gives "", which fails to parse; a missing amount also gives "",
            // and new BigDecimal("") throws.
            LocalDateTime transTime = LocalDateTime.parse(getText(accountLog, "trans_date"),
                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            info.setAccNo(request.getAcnt().getAccNo());
            info.setTransferDate(transTime.toLocalDate());
            info.setTransTime(transTime);
            info.setTransferFlowNo(getText(accountLog, "iw_account_log_id"));
            // outcome is taken as the debit amount and income as the credit amount.
            info.setDebitAmount(new BigDecimal(getText(accountLog, "outcome")));
            info.setCreditAmount(new BigDecimal(getText(accountLog, "income")));
            info.setBalance(new BigDecimal(getText(accountLog, "balance")));
            info.setExplanation(getText(accountLog, "memo"));
            detailInfos.add(info);
        }
        return new EBBankDetailResponse(detailInfos);
    }

    /**
     * Returns the text of the first descendant with that name, or "" when there is none.
     */
    private static String getText(Element element, String name) {
        NodeList nodes = element.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The business code is the name of the Alipay interface that pack signs.
        return "account.page.query";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支付宝账户明细查询。", "AccountDetailImpl_3", "ebg-aqap-banks-alipay-cmp", new Object[0]);
    }
}
