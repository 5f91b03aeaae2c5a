// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): the SDK's entry point,
// giving the one K6Proxy of the process.
package ce.com.cenewbluesdk.proxy;

public class BleFactory {

    private static BleFactory sInstance;

    private K6Proxy mK6Proxy;

    public static synchronized BleFactory getInstance() {
        if (sInstance == null) {
            sInstance = new BleFactory();
        }
        return sInstance;
    }

    public synchronized K6Proxy getK6Proxy() {
        if (mK6Proxy == null) {
            mK6Proxy = new K6Proxy();
        }
        return mK6Proxy;
    }
}
