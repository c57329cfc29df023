/*
 * Registers the Alipay channel with the bank framework by supplying connection defaults, display
 * metadata, extra per-account login settings, the service classes that handle balance, detail,
 * payment and preprocessing work, and the fields that identify a detail record. Each overridden
 * hook supplies one piece of this setup. baseConfigInit and metaDataInit only store values through
 * inherited setters and the builder, so that state lives in FBEMetaDataTemplate rather than in
 * this class.
 */
package kd.ebg.aqap.banks.alipay.cmp;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.alipay.cmp.service.PretreatmentImpl;
import kd.ebg.aqap.banks.alipay.cmp.service.balance.BalanceImpl;
import kd.ebg.aqap.banks.alipay.cmp.service.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.alipay.cmp.service.detail.AccountDetailImpl;
import kd.ebg.aqap.banks.alipay.cmp.service.detail.DetailImpl;
import kd.ebg.aqap.banks.alipay.cmp.service.payment.PaymentImpl;
import kd.ebg.aqap.banks.alipay.cmp.service.payment.QueryPaymentImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class AlipayMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {


    /**
     * Sets the default gateway connection: HTTPS exchange, GBK character set, port 443 on the
     * default public host and a timeout value of 3. The builder chain then attaches the same
     * localized label as both the gateway name and its description.
     */
    @Override
    public void baseConfigInit() {
        // http协议交互
        setExchangeProtocol("HTTPS", false);
        // 超时时间
        setTimeOut(3);
        // 字符集编码
        setCharSet("GBK");
        // 默认公网地址
        setHost("mapi.alipay.com");
        setPort(443);

        builder()
                .ipName(new MultiLangEnumBridge("支付宝批量付款接口网关", "AlipayMetaDataImpl_0", "ebg-aqap-banks-alipay-cmp"))
                .ipDesc(new MultiLangEnumBridge("支付宝批量付款接口网关", "AlipayMetaDataImpl_0", "ebg-aqap-banks-alipay-cmp"))
                .build();
    }

    /**
     * Fills in the identity shown for this channel. The version ID and short name are fixed
     * strings, while the name, version name and description are localized resources; the
     * description reuses the bank name's resource key, so the two always show the same text.
     */
    @Override
    public void metaDataInit() {
        // 银行名称
        setBankName(ResManager.loadKDString("支付宝", "AlipayMetaDataImpl_1", "ebg-aqap-banks-alipay-cmp", new Object[0]));
        // 银行版本ID
        setBankVersionID("ALIPAY_CMP");
        setBankShortName("ALIPAY");

        setBankVersionName(ResManager.loadKDString("支付宝推广版", "AlipayMetaDataImpl_2", "ebg-aqap-banks-alipay-cmp", new Object[0]));

        // 该版本的描述
        setDescription(ResManager.loadKDString("支付宝", "AlipayMetaDataImpl_1", "ebg-aqap-banks-alipay-cmp", new Object[0]));


        // Declares no key names; an empty list is passed rather than null.
        setKeyNames(Lists.newArrayList());
    }



    /**
     * Adds four per-account login settings, each with a localized label and a default value: the
     * gateway path, a local directory for bill files, the new-interface gateway host, and a bill
     * download address. The download address defaults to an empty string, because its label says
     * it is only filled in when bill downloads must go through a proxy.
     */
    @Override
    public List<BankLoginConfig> getBasicConfigSupplement() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(
                        "address",
                        new MultiLangEnumBridge("支付宝接口地址", "AlipayMetaDataImpl_3", "ebg-aqap-banks-alipay-cmp"),
                        "/gateway.do")
                , BankLoginConfigUtil.getMlBankLoginConfig(
                        "bill_files_dir",
                        new MultiLangEnumBridge("支付宝对账单文件存放路径。", "AlipayMetaDataImpl_4", "ebg-aqap-banks-alipay-cmp"),
                        "/tmp/alipay-billFiles")
                , BankLoginConfigUtil.getMlBankLoginConfig(
                        "alipay_ip",
                        new MultiLangEnumBridge("支付宝新接口网关", "AlipayMetaDataImpl_5", "ebg-aqap-banks-alipay-cmp"),
                        "openapi.alipay.com")
                , BankLoginConfigUtil.getMlBankLoginConfig(
                        "bill_url",
                        new MultiLangEnumBridge("对账单文件下载地址", "AlipayMetaDataImpl_6", "ebg-aqap-banks-alipay-cmp"),
                        new MultiLangEnumBridge(
                                "用于客户环境不允许直接访问公网，需要通过nginx代理访问支付宝账单下载地址时，将支付宝返回的域名替换成代理机器ip，如无特殊情况无需配置，留空即可。",
                                "AlipayMetaDataImpl_7",
                                "ebg-aqap-banks-alipay-cmp"),
                        ""

                )
        );
    }


    /**
     * Lists the service implementations this channel provides. Both DetailImpl and
     * AccountDetailImpl are registered, and HisBalanceImpl supplies day-by-day historical balances
     * alongside the current-balance BalanceImpl.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                BalanceImpl.class//余额查询
                , DetailImpl.class//明细查询
                , AccountDetailImpl.class
                , PaymentImpl.class//付款
                , QueryPaymentImpl.class//状态查询
                , PretreatmentImpl.class//预处理
                , HisBalanceImpl.class
        );
    }

    /**
     * Registers no batch sequence ID creators; the list is empty, not null.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList(
        );
    }

    /**
     * Registers no detail sequence ID creators either, again as an empty list.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList(
        );
    }

    /**
     * Builds a new AlipayBusinessConfig on every call instead of caching one.
     */
    public BankPropertyConfig getPropertyConfig() {
        return new AlipayBusinessConfig();
    }

    /**
     * Names the detail fields that together identify one transaction record, and every field is
     * typed as a string. LinkedHashMap keeps insertion order, so the rule always lists account
     * number, transfer date, flow number, debit amount and credit amount in that sequence.
     */
    @Override
    public Map<String, String> getDetailUniqueRule() {
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transferDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("transferFlowNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("debitAmount", DetailUniqueTypeEnum.STRING.getType());
        result.put("creditAmount", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
