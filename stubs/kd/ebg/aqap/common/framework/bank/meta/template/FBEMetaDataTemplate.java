/*
 * Stand-in for the gateway framework: the base of a channel's registration. It keeps what the
 * setters and the builder receive, by name, for the framework to read through getValues.
 */
package kd.ebg.aqap.common.framework.bank.meta.template;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public abstract class FBEMetaDataTemplate {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public abstract void baseConfigInit();

    public abstract void metaDataInit();

    public abstract List<BankLoginConfig> getBasicConfigSupplement();

    public abstract List<Class<? extends IBankService>> getBizImplClasses();

    public abstract List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses();

    public abstract List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses();

    public abstract Map<String, String> getDetailUniqueRule();

    public Map<String, Object> getValues() { return values; }

    protected void setExchangeProtocol(String exchangeProtocol, boolean editable) { values.put("exchangeProtocol", exchangeProtocol); }
    protected void setTimeOut(int timeOut) { values.put("timeOut", timeOut); }
    protected void setCharSet(String charSet) { values.put("charSet", charSet); }
    protected void setHost(String host) { values.put("host", host); }
    protected void setPort(int port) { values.put("port", port); }
    protected void setBankName(String bankName) { values.put("bankName", bankName); }
    protected void setBankVersionID(String bankVersionID) { values.put("bankVersionID", bankVersionID); }
    protected void setBankShortName(String bankShortName) { values.put("bankShortName", bankShortName); }
    protected void setBankVersionName(String bankVersionName) { values.put("bankVersionName", bankVersionName); }
    protected void setDescription(String description) { values.put("description", description); }
    protected void setKeyNames(List<String> keyNames) { values.put("keyNames", keyNames); }

    protected Builder builder() {
        return new Builder();
    }

    public class Builder {
        public Builder ipName(MultiLangEnumBridge ipName) {
            values.put("ipName", ipName);
            return this;
        }

        public Builder ipDesc(MultiLangEnumBridge ipDesc) {
            values.put("ipDesc", ipDesc);
            return this;
        }

        public void build() {
        }
    }
}
