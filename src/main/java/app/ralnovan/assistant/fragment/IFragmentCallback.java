package app.ralnovan.assistant.fragment;

import android.os.Bundle;

/**
 * Receives a presented fragment's result from its onFinish. The data is null when none was set.
 */
public interface IFragmentCallback {

    /**
     * 回调对应的处理结果。
     *
     * @param request          请求码
     * @param result           结果码
     * @param extendedMessage  若有返回数据则会有数据，没有则会为null。
     */
    void onFragmentResult(int request, int result, Bundle extendedMessage);
}
