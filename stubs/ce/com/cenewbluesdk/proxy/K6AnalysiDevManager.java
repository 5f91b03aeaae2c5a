// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): hands what the watch
// reports to the listeners registered under its key, on the main thread.
package ce.com.cenewbluesdk.proxy;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class K6AnalysiDevManager {

    /** Integer: 1 connected, 2 connecting, 0 disconnected. */
    public static final String RCVD_BLUE_CONNECT_STATE_CHANGE = "RCVD_BLUE_CONNECT_STATE_CHANGE";
    /** K6_DevInfoStruct, after sendGetMixInfo. */
    public static final String RCVD_DEV_INFO = "RCVD_devInfo_k6";
    /** K6_MixInfoStruct (the watch's settings), after sendGetMixInfo and after a factory reset. */
    public static final String RCVD_MIX_INFO = "RCVD_mixInfo_k6";
    /** K6_SportTotalStruct, today's totals. */
    public static final String RCVD_SPORT_TOTAL = "RCVD_sportTotal_k6";
    /** ArrayList of K6_SportDetailStruct, one per hour of today so far. */
    public static final String RCVD_SPORT_DETAIL = "RCVD_sportDetail_k6";
    /** ArrayList of K6_HeartStruct, today's ten-minute samples so far. */
    public static final String RCVD_HEART = "RCVD_heart_k6";
    /** ArrayList of K6_SleepStruct, the night that ends today. */
    public static final String RCVD_SLEEP = "RCVD_sleep_k6";
    /** ArrayList of K6_ExerciseStruct, today's finished workouts. */
    public static final String RCVD_EXERCISE = "RCVD_exercise_k6";
    /** Integer: 1 when the watch took a setting (time, units, reminders, goals, alarms), 0 when it refused it. */
    public static final String RCVD_SET_RESULT = "RCVD_setResult_k6";

    private final Map<String, List<K6BleDataResult<?>>> mListeners = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Adds a listener for the key. A listener of the same class already registered under the key
     * (for example the same lambda registered again on every resume) is replaced.
     */
    public synchronized <T> void addBleDataResultListner(String key, K6BleDataResult<T> listener) {
        List<K6BleDataResult<?>> list = mListeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(key, list);
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getClass() == listener.getClass()) {
                list.set(i, listener);
                return;
            }
        }
        list.add(listener);
    }

    public synchronized void removeBleDataResultListner(String key, K6BleDataResult<?> listener) {
        List<K6BleDataResult<?>> list = mListeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Device side: posts the data to the key's listeners on the main thread. */
    public void onDataResult(final String key, final Object data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(key, data);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void dispatch(String key, Object data) {
        List<K6BleDataResult<?>> copy;
        synchronized (this) {
            List<K6BleDataResult<?>> list = mListeners.get(key);
            if (list == null) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        for (K6BleDataResult<?> listener : copy) {
            if (((K6BleDataResult<Object>) listener).bleDataResult(data)) {
                return;
            }
        }
    }
}
