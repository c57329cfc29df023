/*
 * Builds Alipay SDK clients for one payer account and runs requests through them, in either
 * public-key mode or certificate mode. execute chooses the mode from
 * AlipayBusinessConfig.getSignType. Each call builds a new client: checkParamsNotNull validates
 * the configuration first, then the keys and certificates are read from stored per-account records
 * and decrypted by getRealCertContent. It also provides helpers that add partner fields and an MD5
 * signature to a parameter map and render it as a sorted query string.
 */
package kd.ebg.aqap.banks.alipay.cmp.utils;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.AlipayRequest;
import com.alipay.api.AlipayResponse;
import com.alipay.api.CertAlipayRequest;
import com.alipay.api.DefaultAlipayClient;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.banks.alipay.cmp.AlipayBusinessConfig;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.crypto.DigestUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class AlipayRequestUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(AlipayRequestUtil.class);

    /**公钥模式获取客户端*/
    public static AlipayClient createClient(String accNo) {
        // 检查参数是否为空
        checkParamsNotNull(false,accNo);
        // 应用ID
        String appId = AlipayBusinessConfig.getAppId(accNo);
        // 私钥(商户签约账号适用的私钥)
        String privateKey = AlipayRequestUtil.getRealCertContent("alipay_app_private_key",
                EBContext.getContext().getCustomID(), accNo);
        // 支付宝公钥
        String publicKey = AlipayRequestUtil.getRealCertContent("alipay_public_key",
                EBContext.getContext().getCustomID(), accNo);
        // 支付宝网关
        String url = RequestContextUtils.getBankParameterValue("exchangeProtocol") + "://" + RequestContextUtils.getBankParameterValue("alipay_ip") + RequestContextUtils.getBankParameterValue("address");
        // 创建支付宝客户端
        return new DefaultAlipayClient(url, appId, privateKey, "json","GBK", publicKey, AlipayBusinessConfig.getEncryptedType(accNo));
    }

    /**证书类型获取客户端*/
    public static AlipayClient createCertClient(String accNo){
        // 检查参数是否为空
        checkParamsNotNull(true,accNo);
        // The customer id is read once and reused for every key and certificate lookup below.
        String customID = EBContext.getContext().getCustomID();
        // 应用ID
        String appId = AlipayBusinessConfig.getAppId(accNo);

        String url = RequestContextUtils.getBankParameterValue("exchangeProtocol")
                + "://" + RequestContextUtils.getBankParameterValue("alipay_ip")
                + RequestContextUtils.getBankParameterValue("address");
        CertAlipayRequest certAlipayRequest = new CertAlipayRequest();
        // 支付宝网关
        certAlipayRequest.setServerUrl(url);
        // 应用ID
        certAlipayRequest.setAppId(appId);
        // 私钥(商户签约账号适用的私钥)
        certAlipayRequest.setPrivateKey(AlipayRequestUtil.getRealCertContent("alipay_app_private_key",customID,accNo));
        // 参数返回格式
        certAlipayRequest.setFormat("json");
        // 请求和签名使用的字符编码格式
        certAlipayRequest.setCharset("GBK");
        // 商家使用的签名类型
        certAlipayRequest.setSignType(AlipayBusinessConfig.getEncryptedType(accNo));
        // 应用公钥证书内容
        certAlipayRequest.setCertContent(AlipayRequestUtil.getRealCertContent("alipay_app_public_cert",customID,accNo));
        // 支付宝公钥证书内容
        certAlipayRequest.setAlipayPublicCertContent(AlipayRequestUtil.getRealCertContent("alipay_public_cert",customID,accNo));
        // 支付宝根证书内容
        certAlipayRequest.setRootCertContent(AlipayRequestUtil.getRealCertContent("alipay_root_cert",customID,accNo));
        // The certificate-based constructor can throw AlipayApiException; it is wrapped in a
        // service exception with a localized message.
        try {
            return new DefaultAlipayClient(certAlipayRequest);
        } catch (AlipayApiException e) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("实例化证书类型支付宝sdk客户端异常。", "AlipayRequestUtil_0",
                            "ebg-aqap-banks-alipay-cmp", new Object[0]), e);
        }
    }

    /**
     * Changes the caller's map by adding partner, service, charset, sign_type and sign, then
     * returns every entry as a sorted query string. An empty PID throws before the map is touched.
     */
    public static final String prepareUrlParameters(String service, Map<String, String> paramMap){
        // 商户签约账号PID
        String pid = RequestContextUtils.getBankParameterValue("alipay_cmp_appId");
        if(StringUtils.isEmpty(pid)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("商户签约帐号PID不能为空，请先在前置机管理页面进行配置。", "AlipayRequestUtil_1", "ebg-aqap-banks-alipay-cmp", new Object[0]));
        }
        paramMap.put("partner", pid);
        paramMap.put("service", service);
        paramMap.put("_input_charset", "GBK");
        paramMap.put("sign_type", "MD5");
        // The signature is computed over a filtered copy, which excludes sign, sign_type and empty
        // values, while the returned string still includes sign and sign_type.
        paramMap.put("sign", buildRequestMysign(paraFilter(paramMap)));
        return createLinkString(paramMap);
    }

    /**
     * Returns a new map with the same entries except empty values and keys equal to sign or
     * sign_type, ignoring case. For example, {a=1, b="", SIGN=x} gives {a=1}.
     */
    public static Map<String, String> paraFilter(Map<String, String> params) {
        Map<String, String> result = new HashMap<>(params.size());
        if (params != null && params.size() > 0) {
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (StringUtils.isEmpty(value) || "sign".equalsIgnoreCase(key) || "sign_type".equalsIgnoreCase(key)) {
                    continue;
                }
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * Sorts entries by key in natural string order and joins them as key=value pairs with '&',
     * without URL encoding. For example, {b=2, a=1} gives "a=1&b=2", and an empty map gives "".
     */
    public static String createLinkString(Map<String, String> params) {
        List<Map.Entry<String, String>> entries = new ArrayList<>(params.entrySet());
        entries.sort(Map.Entry.comparingByKey());
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) {
            Map.Entry<String, String> entry = entries.get(i);
            if (i > 0) {
                buffer.append('&');
            }
            buffer.append(entry.getKey());
            buffer.append('=');
            buffer.append(entry.getValue());
        }
        return buffer.toString();
    }

    public static String buildRequestMysign(Map<String, String> sPara) {
        String prestr = createLinkString(sPara);
        String md5Key = RequestContextUtils.getBankParameterValue("alipay_md5Key");
        // The MD5 key is appended straight after the link string with no separator, and the digest
        // is taken over the GBK bytes as hex.
        return DigestUtil.md5Hex(prestr + md5Key, "GBK");
    }

    /**
     * Only a sign type equal to "cert", ignoring case, uses the certificate client and
     * certificateExecute; any other value, including null, uses the public-key client.
     */
    public static <T extends AlipayResponse> T execute(AlipayRequest<T> req, String accNo) throws AlipayApiException {
        T response;
        if("cert".equalsIgnoreCase(AlipayBusinessConfig.getSignType(accNo))){
            AlipayClient alipayClient = AlipayRequestUtil.createCertClient(accNo);
            response = alipayClient.certificateExecute(req);
        }else{
            AlipayClient alipayClient = AlipayRequestUtil.createClient(accNo);
            response = alipayClient.execute(req);
        }
        return response;
    }

    /**
     * 检查参数是否为空，为空时抛出异常
     * @param isCertFlag
     * @param accNo
     */
    public static void checkParamsNotNull(boolean isCertFlag,String accNo){
        // 应用ID
        String appId = AlipayBusinessConfig.getAppId(accNo);
        if(StringUtils.isEmpty(appId)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应用ID不能为空。", "AlipayRequestUtil_2",
                    "ebg-aqap-banks-alipay-cmp", new Object[0]));
        }
        // 应用私钥
        String privateKey = AlipayRequestUtil.getRealCertContent("alipay_app_private_key",   EBContext.getContext().getCustomID(), accNo);
        if(StringUtils.isEmpty(privateKey)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应用私钥不能为空，请在银企账户页面附加属性里上传。", "AlipayRequestUtil_3",
                    "ebg-aqap-banks-alipay-cmp", new Object[0]));
        }
        String signType = AlipayBusinessConfig.getSignType(accNo);
        if(!"cert".equalsIgnoreCase(signType)){
            // 支付宝公钥
            String publicKey = AlipayRequestUtil.getRealCertContent("alipay_public_key",   EBContext.getContext().getCustomID(), accNo);
            if(StringUtils.isEmpty(publicKey)){
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("支付宝公钥不能为空，请在银企账户页面附加属性里上传。", "AlipayRequestUtil_4",
                        "ebg-aqap-banks-alipay-cmp", new Object[0]));
            }
        }
        if(isCertFlag){
            // 应用公钥证书
            String appCertContent = AlipayRequestUtil.getRealCertContent("alipay_app_public_cert",   EBContext.getContext().getCustomID(), accNo);
            if(StringUtils.isEmpty(appCertContent)){
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应用公钥证书路径不能为空，请在银企账户页面附加属性里上传。", "AlipayRequestUtil_5",
                        "ebg-aqap-banks-alipay-cmp", new Object[0]));
            }
            // 支付宝公钥证书
            String alipayCertContent = AlipayRequestUtil.getRealCertContent("alipay_public_cert",   EBContext.getContext().getCustomID(), accNo);
            if(StringUtils.isEmpty(alipayCertContent)){
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("支付宝公钥证书路径不能为空，请在银企账户页面附加属性里上传。", "AlipayRequestUtil_6",
                        "ebg-aqap-banks-alipay-cmp", new Object[0]));
            }
            // 根证书
            String alipayRootCertContent = AlipayRequestUtil.getRealCertContent("alipay_root_cert",   EBContext.getContext().getCustomID(), accNo);
            if(StringUtils.isEmpty(alipayRootCertContent)){
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("支付宝根证书路径不能为空。", "AlipayRequestUtil_7", "ebg-aqap-banks-alipay-cmp", new Object[0]));
            }
        }
    }

    /**
     * Finds the stored record for this key type, the request's bank login id, the customer and the
     * account, and returns "" if the record is missing or has no content. The content is unwrapped
     * into a version and data. Version 0 is decoded with java.util.Base64 and also uses a record
     * id from getID; other versions use commons-codec Base64 and an empty id. The bytes are then
     * passed to DesUtil.decryptProxyCert with the customer id, version and id, and converted to a
     * string.
     */
    public static String getRealCertContent(String type, String customId, String acctNo) {
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findAccCertByBankLoginIDAndBankConfigIDAndCustomID(type, RequestContextUtils.getRequestContext().getBankLoginID(), customId, acctNo);
        if (certInfo != null && StringUtils.isNotEmpty(certInfo.getFileContent())) {
            AESCipherSecurity cipherSecurity = SpringContextUtil.getBean(AESCipherSecurity.class);
            CipherInfo cipherInfo = cipherSecurity.getCipherInfo(certInfo.getFileContent());
            int version = cipherInfo.getCipherVersion();
            byte[] certContent;
            String id = "";
            if (version == 0) {
                certContent = Base64.getDecoder().decode(cipherInfo.getCipherData());
                id = getID(type);
            } else {
                certContent = org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData());
            }
            byte[] bytes = DesUtil.decryptProxyCert(certContent, customId, version, id);
            return StringUtils.byteToString(bytes);
        }
        return "";
    }

    /**
     * Loads the id of the aqap_bd_cert row whose bank_config_id equals the key type and whose
     * bank_login_id comes from EBContext, and returns "" when no row matches.
     */
    private static String getID(String type) {
        String id = "";
        String bankLoginID = EBContext.getContext().getBankLoginID();
        QFilter filter = QFilter.of("bank_config_id=? and bank_login_id=?", new Object[] { type, bankLoginID });
        DynamicObject cert = BusinessDataServiceHelper.loadSingle("aqap_bd_cert", "id", filter.toArray());
        if (cert != null) {
            id = cert.getString("id");
        }
        return id;
    }

}
