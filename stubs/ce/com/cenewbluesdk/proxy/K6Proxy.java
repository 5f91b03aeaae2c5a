// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): the link to a K6 watch.
// There is no Bluetooth here: the watch at the other end is the stand-in watch
// (ce.com.cenewbluesdk.standin.StandInWatch), which takes what getSendHelper() sends and reports
// through getK6AnalysiDevManager()'s listeners.
package ce.com.cenewbluesdk.proxy;

import ce.com.cenewbluesdk.standin.StandInWatch;

public class K6Proxy {

    private final K6AnalysiDevManager mAnalysiDevManager;
    private final StandInWatch mWatch;
    private final K6SendHelper mSendHelper;

    K6Proxy() {
        mAnalysiDevManager = new K6AnalysiDevManager();
        mWatch = new StandInWatch(mAnalysiDevManager);
        mSendHelper = new K6SendHelper(mWatch);
    }

    /** Where the watch's reports arrive: register listeners here by key. */
    public K6AnalysiDevManager getK6AnalysiDevManager() {
        return mAnalysiDevManager;
    }

    public K6SendHelper getSendHelper() {
        return mSendHelper;
    }

    /**
     * Connects to the watch with this MAC. States arrive under RCVD_BLUE_CONNECT_STATE_CHANGE:
     * 2 connecting, then 1 connected (0 when the address is not a valid MAC, or not the watch's
     * own address once StandInWatch.setAddress gave it one).
     */
    public void connectDev(String mac) {
        mWatch.connect(mac);
    }

    /** Drops the link; 0 arrives under RCVD_BLUE_CONNECT_STATE_CHANGE when it was up or coming up. */
    public void disConnect() {
        mWatch.disconnect();
    }

    public boolean isConnectOk() {
        return mWatch.isConnected();
    }

    /** The watch at the other end of the link (for tests and the README). */
    public StandInWatch getDevice() {
        return mWatch;
    }
}
