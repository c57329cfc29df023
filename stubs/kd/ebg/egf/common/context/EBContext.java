/* Stand-in for the gateway framework: the current request's ids, bank parameters and running parameters. */
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

public class EBContext {
    private static final EBContext CONTEXT = new EBContext();
    private final Map<String, String> bankParameters = new HashMap<>();
    private final Map<String, String> runningParams = new HashMap<>();
    private String customID;
    private String bankLoginID;

    public static EBContext getContext() { return CONTEXT; }

    public String getCustomID() { return customID; }
    public void setCustomID(String customID) { this.customID = customID; }
    public String getBankLoginID() { return bankLoginID; }
    public void setBankLoginID(String bankLoginID) { this.bankLoginID = bankLoginID; }
    public Map<String, String> getBankParameters() { return bankParameters; }
    public Map<String, String> getRunningParams() { return runningParams; }
}
