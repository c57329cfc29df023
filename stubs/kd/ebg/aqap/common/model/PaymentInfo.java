/* Stand-in for the gateway framework: one payment and the state that the bank gave it. */
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;

public class PaymentInfo {
    private final String accNo;
    private final String bankDetailSeqId;
    private final BigDecimal amount;
    private final String incomeAccNo;
    private final String incomeAccName;
    private final String explanation;
    private PaymentState paymentState;
    private String reportMsg;
    private String bankStatus;
    private String bankStatusMsg;

    public PaymentInfo(String accNo, String bankDetailSeqId, BigDecimal amount, String incomeAccNo,
                       String incomeAccName, String explanation) {
        this.accNo = accNo;
        this.bankDetailSeqId = bankDetailSeqId;
        this.amount = amount;
        this.incomeAccNo = incomeAccNo;
        this.incomeAccName = incomeAccName;
        this.explanation = explanation;
    }

    public void setState(PaymentState paymentState, String reportMsg, String bankStatus, String bankStatusMsg) {
        this.paymentState = paymentState;
        this.reportMsg = reportMsg;
        this.bankStatus = bankStatus;
        this.bankStatusMsg = bankStatusMsg;
    }

    public String getAccNo() { return accNo; }
    public String getBankDetailSeqId() { return bankDetailSeqId; }
    public BigDecimal getAmount() { return amount; }
    public String getIncomeAccNo() { return incomeAccNo; }
    public String getIncomeAccName() { return incomeAccName; }
    public String getExplanation() { return explanation; }
    public PaymentState getPaymentState() { return paymentState; }
    public String getReportMsg() { return reportMsg; }
    public String getBankStatus() { return bankStatus; }
    public String getBankStatusMsg() { return bankStatusMsg; }
}
