/*
 * Performs blocking HTTP GETs and turns the responses into text or update objects.
 * readJsonWithHttpUrl returns the body of one request. checkAppUpdate fetches a firmware or app
 * update document, parses it with Gson and posts the outcome to a Handler as a Message. That
 * Message carries an HTTP_GET_ code in what, the caller's request code in arg1 and the parsed
 * object in obj. Both fetch methods are static synchronized, so across threads only one runs at a
 * time; they share the static fields code and isFile.
 */
package com.zaltator.protocol.manager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zaltator.protocol.data.BHUpgrateInfo;
import com.zaltator.protocol.features.update.FmUpdateData;
import com.zaltator.protocol.scanner.BHFilterModel;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class NetUrlConnection {
    protected static final String TAG = NetUrlConnection.class.getSimpleName();

    /**
     * Request codes echoed back in Message.arg1, so a handler can tell a firmware check from an
     * app check.
     */
    public static final int CHECK_CODE_App = 0x11;
    static final int CHECK_CODE_FIRMWARE = 0x10;
    /**
     * Outcome codes placed in Message.what. HTTP_GET_NOT_NEW_VERSION is sent only from the
     * firmware branch.
     */
    static final int HTTP_GET_SUCCESS = 0x01;
    static final int HTTP_GET_FAIL = 0x02;
    static final int HTTP_GET_NOT_NEW_VERSION = 0x03;
    /**
     * Timeouts in milliseconds: 20 seconds to connect and 60 seconds for each read.
     */
    private static final int CONNECTION_TIME_OUT = 20 * 1000;
    private static final int SO_TIME_OUT = 60 * 1000;
    /**
     * Set true only after a firmware response body was read. The code after the try uses it to
     * decide whether to post a result message itself.
     */
    private static boolean isFile;
    /**
     * Holds the status of the latest readJsonWithHttpUrl call; checkAppUpdate does not update it.
     */
    public static int code;

    public static synchronized String readJsonWithHttpUrl(String httpUrl) {

        HttpURLConnection connection=null;
        String jsonStr = null;
        try {
            URL url = new URL(httpUrl);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setConnectTimeout(CONNECTION_TIME_OUT);
            connection.setReadTimeout(SO_TIME_OUT);

            //通过访问服务器来读数据
            code = connection.getResponseCode();
            // Any status below 300 counts as success. A status of 300 or above returns null, and
            // the finally block still disconnects on that early return.
            if (!(code >= 300)) {

                BufferedInputStream bis = new BufferedInputStream(
                        connection.getInputStream());
                jsonStr = readStream(bis);
                Log.w("NetServer", jsonStr);
            } else {
                Log.w("NetServer", "HTTP Request is FAIL, Response code is " + code);
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Null here means either a status of 300 or above or an exception while connecting or
        // reading.
        return jsonStr;
    }

    public static synchronized void checkAppUpdate(final int requestCode,final String httpUrl, final Handler handler, String pullType) {
        // pullType must be non-null. "firmware" selects the firmware branch, and any other value
        // selects the app branch.
        boolean isFM = pullType.equals("firmware");
        HttpURLConnection connection = null;
        Object result = null;
        if( isFM ) {
            try {
                URL url = new URL(httpUrl);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.setConnectTimeout(CONNECTION_TIME_OUT);

                connection.setReadTimeout(SO_TIME_OUT);
                //通过访问服务器来读数据
                if (!(connection.getResponseCode() >= 300)) {
                    BufferedInputStream bis = new BufferedInputStream(
                            connection.getInputStream());
                    String s = readStream(bis);
                    isFile = true;
                    result = parseJsonFm(s);

                } else {

                    Log.w("NetServer", "HTTP Request is FAIL, Response code is " + connection.getResponseCode());
                    isFile = false;
                    Message msg = handler.obtainMessage();
                    msg.what = HTTP_GET_FAIL;
                    msg.arg1 = requestCode;
                    handler.sendMessage(msg);
                    return;
                }

            } catch (Exception e) {
                // On an exception, a Timer posts the failure after one second instead of at once.
                // isFile stays false, so nothing else is sent for this call.
                isFile = false;
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isFile = false;
                        Message msg = handler.obtainMessage();
                        msg.what = HTTP_GET_FAIL;
                        msg.arg1 = requestCode;
                        handler.sendMessage(msg);
                        cancel();
                    }
                }, 1000);
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Once a body was read, a null parse result is reported as no new version. A parsed
            // FmUpdateData is sent as a success.
            if (isFile) {
                if (result == null) {
                    Message msg = handler.obtainMessage();
                    msg.what = HTTP_GET_NOT_NEW_VERSION;
                    msg.arg1 = requestCode;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = HTTP_GET_SUCCESS;
                    msg.obj = result;
                    msg.arg1 = requestCode;
                    handler.sendMessage(msg);
                }
            }
        }else {


            try {
                URL url = new URL(httpUrl);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.setConnectTimeout(CONNECTION_TIME_OUT);
                connection.setReadTimeout(SO_TIME_OUT);
                //通过访问服务器来读数据
                if (!(connection.getResponseCode() >= 300)) {
                    BufferedInputStream bis = new BufferedInputStream(
                            connection.getInputStream());
                    String s = readStream(bis);
                    result = parseJsonApp(s);

                } else {

                    Log.w("NetServer", "HTTP Request is FAIL, Response code is " + connection.getResponseCode());
                    Message msg = handler.obtainMessage();
                    msg.what = HTTP_GET_FAIL;
                    msg.arg1 = requestCode;
                    handler.sendMessage(msg);
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }

            }

            // Unlike the firmware branch, a null result here is reported as a failure, whether it
            // came from an exception or an unparsable body. The app branch therefore never sends
            // HTTP_GET_NOT_NEW_VERSION.
            if (result == null) {
                Message msg = handler.obtainMessage();
                msg.what = HTTP_GET_FAIL;
                msg.arg1 = requestCode;
                handler.sendMessage(msg);
            } else {
                Message msg = handler.obtainMessage();
                msg.what = HTTP_GET_SUCCESS;
                msg.obj = result;
                msg.arg1 = requestCode;
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * Joins all lines with their line breaks removed, which suits JSON bodies. It closes the
     * reader chain and the given stream in finally and rethrows read errors to the caller.
     */
    private static String readStream(InputStream is) throws Exception {
        InputStreamReader in = null;
        StringBuilder resultBuilder = new StringBuilder();
        BufferedReader buffer = null;
        try {
            in = new InputStreamReader(is);
            buffer = new BufferedReader(in);
            String line = "";
            while ((line = buffer.readLine()) != null) {
                resultBuilder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }finally {
            if( null != buffer ) {
                buffer.close();
            }
            if( null != in ) {
                in.close();
            }
            if( null != is ) {
                is.close();
            }
        }
        return resultBuilder.toString();
    }

    /**
     * Parse errors are caught, so callers get null for a body that is not update JSON.
     */
    private static FmUpdateData parseJsonFm(String jsonStr) {
        Gson gson = new Gson();
        FmUpdateData jsonInfo = null;
        try {
            jsonInfo = gson.fromJson(jsonStr, new TypeToken<FmUpdateData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonInfo;
    }

    private static BHUpgrateInfo parseJsonApp(String jsonStr) {
        Gson gson = new Gson();
        BHUpgrateInfo jsonInfo = null;
        try {
            jsonInfo = gson.fromJson(jsonStr, new TypeToken<BHUpgrateInfo>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonInfo;
    }

    /**
     * Only JsonParseException is caught and turned into null; other runtime exceptions from Gson
     * reach the caller.
     */
    public static BHFilterModel jsonToFilterModel(String json) {
        Gson gson = new Gson();
        BHFilterModel filterModel = null;
        try {
            filterModel = gson.fromJson(json, new TypeToken<BHFilterModel>() {

            }.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return filterModel;
    }
}
