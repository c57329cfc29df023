/* Stand-in for the gateway framework: reads and writes the current request's context. */
package kd.ebg.egf.common.context;

public class RequestContextUtils {
    public static EBContext getRequestContext() {
        return EBContext.getContext();
    }

    public static String getBankParameterValue(String name) {
        return getRequestContext().getBankParameters().get(name);
    }

    public static void setRunningParam(String key, String value) {
        getRequestContext().getRunningParams().put(key, value);
    }

    public static String getRunningParam(String key) {
        return getRequestContext().getRunningParams().get(key);
    }
}
