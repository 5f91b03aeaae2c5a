// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): a listener for one kind of
// data the watch reports (registered under a key with K6AnalysiDevManager.addBleDataResultListner).
package ce.com.cenewbluesdk.proxy;

public interface K6BleDataResult<T> {

    /**
     * Receives one report, on the main thread. Returning true consumes it: listeners registered
     * later under the same key do not get it.
     */
    boolean bleDataResult(T t);
}
