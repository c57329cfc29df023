/*
 * Queries the details of past days from Alipay's bill files. doBiz walks the request's days as
 * HisBalanceImpl does; for each day it asks the bill download url query for that day's signcustomer
 * bill, downloads the zip into the bill_files_dir setting, through the bill_url proxy when that is
 * set, and reads the account detail CSV in it, one DetailInfo a row. doBiz does not call pack or
 * parse.
 */
package kd.ebg.aqap.banks.alipay.cmp.service.detail;

import com.alipay.api.AlipayApiException;
import com.alipay.api.domain.AlipayDataDataserviceBillDownloadurlQueryModel;
import com.alipay.api.request.AlipayDataDataserviceBillDownloadurlQueryRequest;
import com.alipay.api.response.AlipayDataDataserviceBillDownloadurlQueryResponse;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.alipay.cmp.utils.AlipayRequestUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.DetailInfo;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 支付宝对账单明细查询
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    /**
     * doBiz builds its requests itself, so pack and parse are never called from it.
     */
    @Override
    public String pack(BankDetailRequest request) {
        return null;
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        return null;
    }

    /**
     * 按日逐一下载对账单并解析明细。
     */
    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        // Days run from start to end, both included; one day gives one download and one read, and
        // an end before the start returns an empty response without a request.
        LocalDate currentDate = request.getStartDate();
        List<DetailInfo> detailInfos = Lists.newArrayList();
        while (!currentDate.isAfter(request.getEndDate())) {
            File billFile = downloadBill(request, currentDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            // Each day's rows are appended in day order.
            detailInfos.addAll(readBill(request.getAcnt().getAccNo(), billFile));
            currentDate = currentDate.plusDays(1);
        }
        return new EBBankDetailResponse(detailInfos);
    }

    private File downloadBill(BankDetailRequest request, String billDate) {
        AlipayDataDataserviceBillDownloadurlQueryRequest downloadurlQueryRequest = new AlipayDataDataserviceBillDownloadurlQueryRequest();
        AlipayDataDataserviceBillDownloadurlQueryModel model = new AlipayDataDataserviceBillDownloadurlQueryModel();
        model.setBillType("signcustomer");
        model.setBillDate(billDate);
        downloadurlQueryRequest.setBizModel(model);
        AlipayDataDataserviceBillDownloadurlQueryResponse response;
        try {
            // The account number selects the account whose app id and keys sign the call.
            response = AlipayRequestUtil.execute(downloadurlQueryRequest, request.getAcnt().getAccNo());
        } catch (AlipayApiException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("调用支付宝对账单下载地址查询接口发生异常。",
                    "DetailImpl_0", "ebg-aqap-banks-alipay-cmp", new Object[0]), e);
        }
        // A failed answer stops the query with the gateway message, sub code and sub message
        // filled in.
        if (!response.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败，支付宝网关返回码描述：%1$s，业务返回码：%2$s，业务返回码描述：%3$s。",
                    "DetailImpl_1", "ebg-aqap-banks-alipay-cmp", new Object[0]), response.getMsg(),
                    response.getSubCode(), response.getSubMsg()));
        }
        String url = response.getBillDownloadUrl();
        String billUrl = RequestContextUtils.getBankParameterValue("bill_url");
        // 需要通过代理下载时，将支付宝返回的域名替换成代理地址
        if (StringUtils.isNotEmpty(billUrl)) {
            url = url.replaceFirst("//[^/]+", "//" + billUrl);
        }
        logger.info("支付宝对账单下载地址：" + url);
        // The file is named after the account number and the day inside bill_files_dir, and
        // REPLACE_EXISTING makes a repeated query for the same account and day overwrite it.
        File billFile = new File(RequestContextUtils.getBankParameterValue("bill_files_dir"),
                request.getAcnt().getAccNo() + "_" + billDate + ".zip");
        // Creates bill_files_dir if needed before the copy writes into it.
        billFile.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, billFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("下载支付宝对账单文件发生异常。",
                    "DetailImpl_2", "ebg-aqap-banks-alipay-cmp", new Object[0]), e);
        }
        return billFile;
    }

    /**
     * Reads the account detail CSV of the zip, in GBK: lines starting with '#' are notes, the first
     * other line names the columns, and each line after it is one entry. The summary file is skipped.
     */
    private List<DetailInfo> readBill(String accNo, File billFile) {
        List<DetailInfo> detailInfos = Lists.newArrayList();
        // The GBK charset here applies to entry names, which the summary check below reads.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(billFile), Charset.forName("GBK"))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().contains("汇总")) {
                    continue;
                }
                // The reader is left open, because closing it would close zip and end the walk
                // over the remaining entries.
                BufferedReader reader = new BufferedReader(new InputStreamReader(zip, "GBK"));
                // Reset for each entry, so every non-summary entry is read with its own header
                // line.
                List<String> columns = null;
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.startsWith("#") || line.trim().isEmpty()) {
                        continue;
                    }
                    // The limit -1 keeps trailing empty fields, so "a,b," gives three values, "a",
                    // "b" and "", rather than two, and values stay aligned with columns.
                    List<String> values = Arrays.stream(line.split(",", -1)).map(String::trim).collect(Collectors.toList());
                    if (columns == null) {
                        columns = values;
                    } else {
                        detailInfos.add(toDetailInfo(accNo, columns, values));
                    }
                }
            }
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("读取支付宝对账单文件发生异常。",
                    "DetailImpl_3", "ebg-aqap-banks-alipay-cmp", new Object[0]), e);
        }
        return detailInfos;
    }

    /**
     * Each field is found by its header name; a header missing from the file gives indexOf -1, and
     * values.get(-1) throws.
     */
    private DetailInfo toDetailInfo(String accNo, List<String> columns, List<String> values) {
        DetailInfo info = new DetailInfo();
        LocalDateTime transTime = LocalDateTime.parse(values.get(columns.indexOf("发生时间")),
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        info.setAccNo(accNo);
        info.setTransferDate(transTime.toLocalDate());
        info.setTransTime(transTime);
        info.setTransferFlowNo(values.get(columns.indexOf("账务流水号")));
        // 支出金额在对账单中带负号
        info.setDebitAmount(new BigDecimal(values.get(columns.indexOf("支出金额（-元）"))).abs());
        info.setCreditAmount(new BigDecimal(values.get(columns.indexOf("收入金额（+元）"))));
        info.setBalance(new BigDecimal(values.get(columns.indexOf("账户余额（元）"))));
        info.setOppAccNo(values.get(columns.indexOf("对方账号")));
        info.setExplanation(values.get(columns.indexOf("备注")));
        return info;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "alipay.data.dataservice.bill.downloadurl.query";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支付宝对账单明细查询。", "DetailImpl_4", "ebg-aqap-banks-alipay-cmp", new Object[0]);
    }
}
