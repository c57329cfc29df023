/* Stand-in for the gateway framework: the uploads, by type, bank login, customer and account. */
package kd.ebg.aqap.common.model.repository;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.aqap.common.model.CertInfo;

public class UserCertRepository {
    private final Map<String, CertInfo> certs = new HashMap<>();

    public void save(String type, String bankLoginID, String customID, String accNo, String fileContent) {
        certs.put(String.join("/", type, bankLoginID, customID, accNo), new CertInfo(fileContent));
    }

    public CertInfo findAccCertByBankLoginIDAndBankConfigIDAndCustomID(String type, String bankLoginID, String customID, String accNo) {
        return certs.get(String.join("/", type, bankLoginID, customID, accNo));
    }
}
