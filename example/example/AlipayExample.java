/*
 * The gateway framework's part, and no more, for running the Alipay channel without the framework:
 * registers the channel from one account's settings file as the framework would, runs the job named
 * on the command line through the channel's services and prints what comes back.
 * Usage: AlipayExample SETTINGS JOB, where JOB is one of
 *   balance | hisbalance FROM TO | pay (SEQ AMOUNT PAYEE_LOGON_ID PAYEE_NAME REMARK)... |
 *   querypay SEQ... | detail FROM TO | todaydetail
 */
package example;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import kd.ebg.aqap.banks.alipay.cmp.AlipayMetaDataImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.ITodayDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.DetailInfo;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.pretreatment.IPretreatment;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Holds the initialised channel registration and one account, so every job method below runs
 * against the same bank parameters, stored properties and uploads.
 */
public class AlipayExample {
    /**
     * The constructor initialises this first, and only then reads its values, login setting
     * supplement, property declarations and business classes.
     */
    private final AlipayMetaDataImpl metaData = new AlipayMetaDataImpl();
    /**
     * The one account every job runs for; its number keys the stored properties, the saved uploads
     * and each request built below.
     */
    private final BankAcnt acnt;

    /**
     * Bank parameters come from the registration's values and login setting defaults, overlaid by
     * the settings; the account's properties are stored and its uploads saved to the key store.
     */
    public AlipayExample(Properties settings) throws Exception {
        metaData.baseConfigInit();
        metaData.metaDataInit();
        EBContext context = EBContext.getContext();
        context.setCustomID(settings.getProperty("customID"));
        context.setBankLoginID(settings.getProperty("bankLoginID"));
        Map<String, String> bankParameters = context.getBankParameters();
        // The context's bank parameter map is filled in place, so clearing it first drops whatever
        // an earlier construction left there, as when a test builds several examples in a row.
        bankParameters.clear();
        // Three passes, where a later put wins: registration values, then login setting defaults,
        // then every settings entry; a port in the settings file therefore replaces the registered
        // one.
        metaData.getValues().forEach((key, value) -> bankParameters.put(key, String.valueOf(value)));
        metaData.getBasicConfigSupplement().forEach(config -> bankParameters.put(config.getKey(), config.getDefaultValue()));
        settings.stringPropertyNames().forEach(key -> bankParameters.put(key, settings.getProperty(key)));
        acnt = new BankAcnt(settings.getProperty("accNo"), settings.getProperty("currency"));
        UserCertRepository certs = SpringContextUtil.getBean(UserCertRepository.class);
        // Upload properties have their setting read as a file path, Base64-encoded and saved under
        // key, login id, custom id and account number, with an empty path saving empty content;
        // other properties are stored for the account number, and a missing setting takes the
        // declared default.
        for (BankPropertyConfig.Property property : metaData.getPropertyConfig().getProperties()) {
            String value = settings.getProperty(property.getKey(), property.getDefaultValue());
            if (property.isUpload()) {
                String content = value.isEmpty() ? "" : Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(value)));
                certs.save(property.getKey(), context.getBankLoginID(), context.getCustomID(), acnt.getAccNo(), content);
            } else {
                BankPropertyConfig.setValue(acnt.getAccNo(), property.getKey(), value);
            }
        }
        // Runs last, because pretreatment reads the sign type and uploads that the loop above has
        // just stored; an incomplete account makes this constructor throw.
        service(IPretreatment.class).pretreatment(acnt);
    }

    /**
     * Returns a new instance, made through the no-argument constructor, of the first registered
     * business class assignable to the type, and throws IllegalArgumentException when none
     * matches; each call builds a fresh object.
     */
    private <T> T service(Class<T> type) throws ReflectiveOperationException {
        for (Class<?> impl : metaData.getBizImplClasses()) {
            if (type.isAssignableFrom(impl)) {
                return type.cast(impl.getDeclaredConstructor().newInstance());
            }
        }
        throw new IllegalArgumentException("No service for " + type.getName());
    }

    public List<BalanceInfo> balance() throws Exception {
        // Today is both the start and the end of the request.
        return service(IBalance.class).balance(new BankBalanceRequest(acnt, LocalDate.now(), LocalDate.now())).getBalanceInfos();
    }

    public List<BalanceInfo> hisBalance(LocalDate from, LocalDate to) throws Exception {
        IHisBalance hisBalance = service(IHisBalance.class);
        // Only the start day is checked; isBefore is strict, so a start equal to limitDate passes.
        if (from.isBefore(hisBalance.limitDate())) {
            throw new IllegalArgumentException("The earliest day is " + hisBalance.limitDate());
        }
        return hisBalance.doBiz(new BankBalanceRequest(acnt, from, to)).getBalanceInfos();
    }

    public List<PaymentInfo> pay(List<PaymentInfo> payments) throws Exception {
        IPay pay = service(IPay.class);
        // Payments are sent in slices of the pay service's batch size, and the returned infos are
        // joined in order.
        return inBatches(payments, pay.getBatchSize(), pay::doBiz);
    }

    public List<PaymentInfo> queryPay(List<PaymentInfo> payments) throws Exception {
        // The query service is not looked up among the business classes; it is the pay service's
        // default query class, instantiated through its no-argument constructor.
        IQueryPay queryPay = service(IPay.class).defaultQueryClass().getDeclaredConstructor().newInstance();
        return inBatches(payments, queryPay.getBatchSize(), queryPay::doBiz);
    }

    /**
     * Cuts payments into consecutive slices of batchSize, using at least 1, and makes one service
     * call per slice. For 7 payments and a batch size of 3 the slices are [0,3), [3,6) and [6,7),
     * so three calls; an empty list makes no call and returns an empty list.
     */
    private static List<PaymentInfo> inBatches(List<PaymentInfo> payments, int batchSize, Function<BankPayRequest, EBBankPayResponse> service) {
        List<PaymentInfo> done = new ArrayList<>();
        int size = Math.max(batchSize, 1);
        for (int i = 0; i < payments.size(); i += size) {
            // Each slice is copied into a new ArrayList rather than passed as a subList view of
            // payments.
            done.addAll(service.apply(new BankPayRequest(new ArrayList<>(payments.subList(i, Math.min(i + size, payments.size()))))).getPaymentInfos());
        }
        return done;
    }

    public Collection<DetailInfo> detail(LocalDate from, LocalDate to) throws Exception {
        return unique(service(IDetail.class).doBiz(new BankDetailRequest(acnt, from, to)));
    }

    public Collection<DetailInfo> todayDetail() throws Exception {
        return unique(service(ITodayDetail.class).doBiz(new BankDetailRequest(acnt, LocalDate.now(), LocalDate.now())));
    }

    /** Keeps one detail per key of the fields that getDetailUniqueRule names. */
    private Collection<DetailInfo> unique(EBBankDetailResponse response) throws ReflectiveOperationException {
        // The LinkedHashMap keeps details in first-seen order, and putIfAbsent keeps the first
        // detail for each key.
        Map<List<String>, DetailInfo> details = new LinkedHashMap<>();
        for (DetailInfo detail : response.getDetails()) {
            List<String> key = new ArrayList<>();
            // Each rule field is turned into a getter name by capitalising its first letter, so
            // "transferFlowNo" calls getTransferFlowNo; a field without such a public getter
            // throws. Values go through String.valueOf, so null becomes "null". With no rule
            // fields every key is the empty list, and only the first detail survives.
            for (String field : metaData.getDetailUniqueRule().keySet()) {
                key.add(String.valueOf(DetailInfo.class.getMethod("get" + Character.toUpperCase(field.charAt(0)) + field.substring(1)).invoke(detail)));
            }
            details.putIfAbsent(key, detail);
        }
        return details.values();
    }

    public static Properties load(String file) throws IOException {
        Properties settings = new Properties();
        // The file is read as UTF-8 through a Reader, so non-Latin-1 values come through as
        // written.
        settings.load(Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8));
        return settings;
    }

    public static void main(String[] args) throws Exception {
        // args[0] is the settings file and args[1] the job; any further arguments belong to the
        // job.
        AlipayExample example = new AlipayExample(load(args[0]));
        List<PaymentInfo> payments = new ArrayList<>();
        switch (args[1]) {
            case "balance":
            case "hisbalance":
                for (BalanceInfo info : args[1].equals("balance") ? example.balance() : example.hisBalance(LocalDate.parse(args[2]), LocalDate.parse(args[3]))) {
                    System.out.println(info.getBalanceDateTime() + " " + info.getBankCurrency() + " current " + info.getCurrentBalance()
                            + " available " + info.getAvailableBalance() + " freeze " + info.getFreezeBalance());
                }
                break;
            case "pay":
            case "querypay":
                boolean pay = args[1].equals("pay");
                // A pay entry takes five arguments (seq, amount, payee logon id, payee name,
                // remark), so i runs 2, 7, 12 and so on. A querypay entry takes only a seq and
                // leaves the other fields null. A short final pay group runs past args and throws.
                for (int i = 2; i < args.length; i += pay ? 5 : 1) {
                    payments.add(pay ? new PaymentInfo(example.acnt.getAccNo(), args[i], new BigDecimal(args[i + 1]), args[i + 2], args[i + 3], args[i + 4])
                            : new PaymentInfo(example.acnt.getAccNo(), args[i], null, null, null, null));
                }
                for (PaymentInfo info : pay ? example.pay(payments) : example.queryPay(payments)) {
                    System.out.println(info.getBankDetailSeqId() + " " + info.getPaymentState() + " " + info.getReportMsg()
                            + " " + info.getBankStatus() + " " + info.getBankStatusMsg());
                }
                break;
            case "detail":
            case "todaydetail":
                for (DetailInfo info : args[1].equals("detail") ? example.detail(LocalDate.parse(args[2]), LocalDate.parse(args[3])) : example.todayDetail()) {
                    System.out.println(info.getTransTime() + " " + info.getTransferFlowNo() + " debit " + info.getDebitAmount() + " credit "
                            + info.getCreditAmount() + " balance " + info.getBalance() + " " + info.getOppAccNo() + " " + info.getExplanation());
                }
                break;
            default:
                // Any other job name fails after the account has already been set up.
                throw new IllegalArgumentException("Unknown job " + args[1]);
        }
    }
}
