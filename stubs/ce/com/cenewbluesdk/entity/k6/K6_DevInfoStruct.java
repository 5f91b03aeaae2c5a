// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): the device information
// the watch reports under "RCVD_devInfo_k6" after sendGetMixInfo.
package ce.com.cenewbluesdk.entity.k6;

public class K6_DevInfoStruct {

    private final String softwareVer;
    private final int code_id;
    private final String mac;

    public K6_DevInfoStruct(String softwareVer, int code_id, String mac) {
        this.softwareVer = softwareVer;
        this.code_id = code_id;
        this.mac = mac;
    }

    /** The firmware version text, for example "K6_1.0.7". */
    public String getSoftwareVer() {
        return softwareVer;
    }

    /** The firmware's version code (grows with each release). */
    public int getCode_id() {
        return code_id;
    }

    public String getMac() {
        return mac;
    }
}
