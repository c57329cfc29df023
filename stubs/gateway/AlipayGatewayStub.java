/*
 * Stand-in for Alipay's gateway, which can't be reached here; it does not rebuild Alipay's servers.
 * It serves one merchant (PID, app id, MD5 key) of a settings file on localhost, in GBK, with a
 * ledger of the merchant's account read from a CSV at start (days before today and time, signed
 * amount, other account, memo) and the payees it knows. It checks each request's signature, answers
 * only what the channel asks, computed from the ledger, and signs its answers with the keys that
 * stubs/keys.sh makes.
 * Usage: AlipayGatewayStub SETTINGS
 */
package gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.internal.util.AntCertificationUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.digest.DigestUtils;

public class AlipayGatewayStub {
    private static final Charset GBK = Charset.forName("GBK");
    private static final BigDecimal ZERO = new BigDecimal("0.00");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final Properties settings;
    private final String pid;
    private final List<Entry> ledger = new ArrayList<>();
    private final Map<String, String> payees = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();

    private static class Entry {
        final String id;
        final LocalDateTime time;
        final BigDecimal amount;
        final String other;
        final String memo;

        Entry(String id, LocalDateTime time, BigDecimal amount, String other, String memo) {
            this.id = id;
            this.time = time;
            this.amount = amount;
            this.other = other;
            this.memo = memo;
        }
    }

    AlipayGatewayStub(Properties settings) throws IOException {
        this.settings = settings;
        this.pid = settings.getProperty("pid");
        for (String line : Files.readAllLines(Paths.get(settings.getProperty("ledger")), StandardCharsets.UTF_8)) {
            String[] values = line.split(",", -1);
            String[] when = values[0].trim().split(" ");
            if (values.length == 4 && !line.startsWith("#")) {
                book(LocalDate.now().minusDays(Integer.parseInt(when[0])).atTime(LocalTime.parse(when[1])),
                        new BigDecimal(values[1].trim()), values[2].trim(), values[3].trim());
            }
        }
        for (String payee : settings.getProperty("payees").split(",")) {
            payees.put(payee.split(":")[0].trim(), payee.split(":")[1].trim());
        }
    }

    public static HttpServer start(Properties settings) throws IOException {
        AlipayGatewayStub stub = new AlipayGatewayStub(settings);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(settings.getProperty("port", "0"))), 0);
        server.createContext("/gateway.do", stub::handle);
        server.createContext("/bill", stub::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        settings.load(Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8));
        System.out.println("Alipay gateway stand-in on port " + start(settings).getAddress().getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = decode(exchange.getRequestURI().getRawQuery());
            params.putAll(decode(new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.ISO_8859_1))
                    .lines().collect(Collectors.joining())));
            byte[] body;
            if (exchange.getRequestURI().getPath().equals("/bill")) {
                body = bill(LocalDate.parse(params.get("date")));
            } else if (params.containsKey("service")) {
                body = accountPageQuery(params).getBytes(GBK);
            } else {
                body = openApi(params, settings.getProperty("bill_host", exchange.getRequestHeaders().getFirst("Host"))).getBytes(GBK);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=GBK");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> decode(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", "GBK"));
        }
        return params;
    }

    private String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(settings.getProperty("keys"), file)), StandardCharsets.UTF_8);
    }

    /** The new interface: checks the signature, with the app certificate when app_cert_sn is sent, and signs the answer. */
    private String openApi(Map<String, String> params, String host) throws Exception {
        String method = params.get("method");
        boolean cert = params.containsKey("app_cert_sn");
        String appPublicKey = read("app_public_key.txt");
        if (cert) {
            X509Certificate appCert = AntCertificationUtil.getCertFromContent(read("app_public_cert.crt"));
            appPublicKey = AntCertificationUtil.getCertSN(appCert).equals(params.get("app_cert_sn"))
                    ? Base64.getEncoder().encodeToString(appCert.getPublicKey().getEncoded()) : "";
        }
        JSONObject answer;
        if (!settings.getProperty("app_id").equals(params.get("app_id"))) {
            answer = fail("isv.invalid-app-id", "无效的AppID参数");
        } else if (appPublicKey.isEmpty() || !AlipaySignature.rsaCheckV2(new HashMap<>(params), appPublicKey, "GBK", params.get("sign_type"))) {
            answer = fail("isv.invalid-signature", "验签出错");
        } else {
            answer = answer(method, JSON.parseObject(params.get("biz_content")), host);
        }
        String content = answer.toJSONString();
        return "{\"" + method.replace('.', '_') + "_response\":" + content
                + (cert ? ",\"alipay_cert_sn\":\"" + AntCertificationUtil.getCertSN(AntCertificationUtil.getCertFromContent(read("alipay_public_cert.crt"))) + "\"" : "")
                + ",\"sign\":\"" + AlipaySignature.rsaSign(content, read("alipay_private_key.txt"), "GBK", params.get("sign_type")) + "\"}";
    }

    private JSONObject answer(String method, JSONObject biz, String host) {
        LocalDate today = LocalDate.now();
        switch (method) {
            case "alipay.fund.account.query":
                // Here freeze_amount is always 0.00 and available_amount is the whole ledger's
                // balance, whereas Alipay reports the funds actually frozen on the account.
                return !pid.equals(biz.getString("alipay_user_id")) ? fail("PERMIT_CHECK_PERM_LIMITED", "无权查询该账户")
                        : ok().fluentPut("available_amount", balanceBefore(LocalDateTime.MAX).toPlainString()).fluentPut("freeze_amount", "0.00");
            case "alipay.data.bill.balancehis.query":
                LocalDate day = LocalDate.parse(biz.getString("biz_date"));
                return !day.isBefore(today) ? fail("INVALID_PARAMETER", "只能查询今天以前的余额")
                        : ok().fluentPut("beginning_balance", balanceBefore(day.atStartOfDay()).toPlainString())
                        .fluentPut("ending_balance", balanceBefore(day.plusDays(1).atStartOfDay()).toPlainString());
            case "alipay.fund.trans.uni.transfer":
                return transfer(biz);
            case "alipay.fund.trans.common.query":
                JSONObject order = orders.get(biz.getString("out_biz_no"));
                return order == null ? fail("ORDER_NOT_EXIST", "转账订单不存在") : order;
            case "alipay.data.dataservice.bill.downloadurl.query":
                LocalDate billDate = LocalDate.parse(biz.getString("bill_date"));
                return !billDate.isBefore(today) || !"signcustomer".equals(biz.getString("bill_type")) ? fail("BILL_NOT_EXIST", "账单不存在")
                        : ok().fluentPut("bill_download_url", "http://" + host + "/bill?date=" + billDate);
            default:
                return fail("isv.invalid-method", "不存在的方法名");
        }
    }

    private JSONObject transfer(JSONObject biz) {
        String outBizNo = biz.getString("out_biz_no");
        JSONObject payee = biz.getJSONObject("payee_info");
        String name = payees.get(payee.getString("identity"));
        BigDecimal amount = new BigDecimal(biz.getString("trans_amount"));
        if (orders.containsKey(outBizNo)) {
            return orders.get(outBizNo);
        } else if (name == null) {
            return fail("PAYEE_NOT_EXIST", "收款账号不存在");
        } else if (!name.equals(payee.getString("name"))) {
            return fail("PAYEE_USER_INFO_ERROR", "收款方姓名与账号不匹配");
        } else if (amount.compareTo(balanceBefore(LocalDateTime.MAX)) > 0) {
            return fail("PAYER_BALANCE_NOT_ENOUGH", "付款方余额不足");
        }
        Entry entry = book(LocalDateTime.now(), amount.negate(), payee.getString("identity"), Objects.toString(biz.getString("remark"), ""));
        JSONObject order = ok().fluentPut("out_biz_no", outBizNo).fluentPut("order_id", entry.id).fluentPut("pay_fund_order_id", entry.id)
                .fluentPut("status", "SUCCESS").fluentPut("trans_date", entry.time.format(TIME));
        orders.put(outBizNo, order);
        return order;
    }

    private Entry book(LocalDateTime time, BigDecimal amount, String other, String memo) {
        Entry entry = new Entry(String.format("%016d", ledger.size() + 1), time, amount, other, memo);
        ledger.add(entry);
        ledger.sort(Comparator.comparing(e -> e.time));
        return entry;
    }

    private BigDecimal balanceBefore(LocalDateTime time) {
        return ledger.stream().filter(e -> e.time.isBefore(time)).map(e -> e.amount).reduce(ZERO, BigDecimal::add);
    }

    private BigDecimal balanceAfter(Entry entry) {
        return ledger.subList(0, ledger.indexOf(entry) + 1).stream().map(e -> e.amount).reduce(ZERO, BigDecimal::add);
    }

    private static JSONObject ok() {
        return new JSONObject().fluentPut("code", "10000").fluentPut("msg", "Success");
    }

    /**
     * Every failure here carries code 40004 and msg Business Failed, including a wrong app id, a
     * bad signature and an unknown method. Alipay's gateway reports those three under 40002
     * Invalid Arguments.
     */
    private static JSONObject fail(String subCode, String subMsg) {
        return new JSONObject().fluentPut("code", "40004").fluentPut("msg", "Business Failed").fluentPut("sub_code", subCode).fluentPut("sub_msg", subMsg);
    }

    /** The day's bill: a zip holding the account detail CSV, in GBK, in Alipay's layout. */
    private byte[] bill(LocalDate day) throws IOException {
        StringBuilder csv = new StringBuilder("#支付宝业务明细查询\n#账号：[" + pid + "]\n#起始日期：[" + day + " 00:00:00]   终止日期：["
                + day.plusDays(1) + " 00:00:00]\n#-----------------------------------------业务明细列表----------------------------------------\n"
                + "账务流水号,业务流水号,商户订单号,商品名称,发生时间,对方账号,收入金额（+元）,支出金额（-元）,账户余额（元）,交易渠道,业务类型,备注\n");
        for (Entry e : ledger) {
            if (e.time.toLocalDate().equals(day)) {
                csv.append(String.join(",", e.id, e.id, "", "", e.time.format(TIME), e.other, e.amount.max(ZERO).toPlainString(),
                        e.amount.min(ZERO).toPlainString(), balanceAfter(e).toPlainString(), "", "", e.memo)).append('\n');
            }
        }
        csv.append("#-----------------------------------------业务明细列表结束------------------------------------\n");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, GBK)) {
            zip.putNextEntry(new ZipEntry(pid + "_" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "_账务明细.csv"));
            zip.write(csv.toString().getBytes(GBK));
        }
        return bytes.toByteArray();
    }

    /** The old interface, account.page.query: checks partner and the MD5 sign, and answers one page of entries. */
    private String accountPageQuery(Map<String, String> params) {
        Map<String, String> signed = new TreeMap<>(params);
        signed.remove("sign");
        signed.remove("sign_type");
        signed.values().removeIf(String::isEmpty);
        String link = signed.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        String error = !pid.equals(params.get("partner")) ? "ILLEGAL_PARTNER"
                : !DigestUtils.md5Hex((link + settings.getProperty("md5_key")).getBytes(GBK)).equals(params.get("sign")) ? "ILLEGAL_SIGN" : null;
        if (error != null) {
            return "<?xml version=\"1.0\" encoding=\"GBK\"?><alipay><is_success>F</is_success><error>" + error + "</error></alipay>";
        }
        LocalDateTime start = LocalDateTime.parse(params.get("gmt_start_time"), TIME);
        LocalDateTime end = LocalDateTime.parse(params.get("gmt_end_time"), TIME);
        List<Entry> found = ledger.stream().filter(e -> !e.time.isBefore(start) && !e.time.isAfter(end)).collect(Collectors.toList());
        int pageNo = Integer.parseInt(params.get("page_no"));
        int pageSize = Math.min(Integer.parseInt(params.get("page_size")), Integer.parseInt(settings.getProperty("page_size")));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?><alipay><is_success>T</is_success><response><account_page_query_result>"
                + "<has_next_page>" + (pageNo * pageSize < found.size() ? "T" : "F") + "</has_next_page><page_no>" + pageNo
                + "</page_no><page_size>" + pageSize + "</page_size><account_log_list>");
        for (Entry e : found.subList(Math.min((pageNo - 1) * pageSize, found.size()), Math.min(pageNo * pageSize, found.size()))) {
            xml.append("<AccountQueryAccountLogVO><iw_account_log_id>").append(e.id).append("</iw_account_log_id><trans_date>")
                    .append(e.time.format(TIME)).append("</trans_date><income>").append(e.amount.max(ZERO).toPlainString())
                    .append("</income><outcome>").append(e.amount.negate().max(ZERO).toPlainString()).append("</outcome><balance>")
                    .append(balanceAfter(e).toPlainString()).append("</balance><memo>").append(e.memo).append("</memo></AccountQueryAccountLogVO>");
        }
        return xml.append("</account_log_list></account_page_query_result></response></alipay>").toString();
    }
}
