/* Stand-in for the gateway framework: one uploaded key or certificate of an account. */
package kd.ebg.aqap.common.model;

public class CertInfo {
    private final String fileContent;

    public CertInfo(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getFileContent() {
        return fileContent;
    }
}
