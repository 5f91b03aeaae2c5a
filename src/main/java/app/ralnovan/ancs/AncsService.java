/*
 * Listens to posted notifications and to phone call state, filters both, and re-broadcasts the
 * results as intents restricted to this app's own package. The static flag S_AncsHelper.is_S_OR_Z
 * picks one of two formats. When it is true, message text is flattened into one string, and an
 * answered or ended call is sent as a calling broadcast with type "remove". When it is false,
 * title and text go out in the S_ extras, and an answered or ended call is sent as
 * ACTION_NOTIFY_END_CALL. A ringing call stamps mLastIncomingCallTime, which silences notification
 * forwarding for the next five seconds; onCreate sets up the filter and call listener and
 * onDestroy tears them down.
 */
package app.ralnovan.ancs;

import android.Manifest;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class AncsService extends NotificationListenerService {

    private static final String TAG = "AncsService";

    /**
     * Action and extra keys shared with receivers: the S_ extras are filled only by S_broadcast,
     * while the plain TEXT, TYPE and CALL_TYPE extras come from messageBroadcast and
     * callBroadcast.
     */
    public static final String ACTION_NOTIFY_MESSAGE = "app.ralnovan.ancs.action.message";

    public static final String ACTION_NOTIFY_CALLING = "app.ralnovan.ancs.action.calling";

    public static final String EXTRA_NOTIFICATION_TYPE = "app.ralnovan.ancs.EXTRA_NOTIFICATION_TYPE";

    public static final String EXTRA_NOTIFICATION_TEXT = "app.ralnovan.ancs.EXTRA_NOTIFICATION_TEXT";

    public static final String EXTRA_NOTIFICATION_CALL_TYPE = "app.ralnovan.ancs.EXTRA_NOTIFICATION_CALL_TYPE";

    public static final String ACTION_NOTIFY_END_CALL = "app.ralnovan.ancs.action.end.call";

    public static final String EXTRA_NOTIFICATION_S_TITLE = "app.ralnovan.ancs.EXTRA_NOTIFICATION_S_TITLE";

    public static final String EXTRA_NOTIFICATION_S_TEXT = "app.ralnovan.ancs.EXTRA_NOTIFICATION_S_TEXT";

    public static final String EXTRA_NOTIFICATION_S_TYPE = "app.ralnovan.ancs.EXTRA_NOTIFICATION_S_TYPE";

    /**
     * Created in onCreate; onNotificationPosted and onDestroy use it without a null check, so it
     * must exist before any notification arrives.
     */
    private AncsFilter mAncsFilter;
    /**
     * Wall-clock millis of the last ringing call; the initial 0 means no call yet, so the
     * five-second window check passes at any real current time.
     */
    private long mLastIncomingCallTime = 0L;

    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // With the flag true, both OFFHOOK and IDLE send "remove" with whatever number the
            // callback supplies; the else-if below excludes this case, so each state change takes
            // exactly one end path.
            if ((state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_IDLE)
                    && S_AncsHelper.is_S_OR_Z) {
                Log.d(TAG, "挂断");
                onIncomingCall(incomingNumber, "remove");
            }

            if (state == TelephonyManager.CALL_STATE_RINGING) {
                dLog("onCallStateChanged: incomingNumber = " + incomingNumber);
                // An empty number sends nothing and sets no timestamp, so notifications during
                // that call are not suppressed.
                if (!TextUtils.isEmpty(incomingNumber)) {
                    onIncomingCall(incomingNumber, "ringing");
                }
            } else if ((state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_IDLE)
                    && !S_AncsHelper.is_S_OR_Z) {
                S_endCall();
            }
        }
    };

    /**
     * Matches all three actions this service sends, so one receiver registered with it gets
     * message, calling and end-call intents.
     */
    public static IntentFilter getNotifyIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIFY_CALLING);
        filter.addAction(ACTION_NOTIFY_MESSAGE);
        filter.addAction(ACTION_NOTIFY_END_CALL);
        return filter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAncsFilter = new AncsFilter(getApplicationContext());
        mAncsFilter.register(this);
        TelephonyManager telephonyManager =
                (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService can return null here; call events are then never reported, but
        // notification forwarding still works.
        if (telephonyManager != null) {
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAncsFilter.unregister(this);
        TelephonyManager telephonyManager =
                (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // LISTEN_NONE detaches the listener, so call callbacks stop after the service is gone.
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        return super.getActiveNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Example: a ringing call stamped at 10000 ms drops a notification at 14999 (difference
        // 4999) but forwards one at 15000.
        if (System.currentTimeMillis() - mLastIncomingCallTime < 5000) { // discard notification posted during calls for about five seconds after incoming call.
            return;
        }

        String pckName = sbn.getPackageName();
        // Packages the filter has not enabled are dropped before the notification itself is read.
        if (!mAncsFilter.isPckEnabled(pckName)) {
            Log.d(TAG, "onNotificationPosted: App: " + pckName + " not enabled");
            return;
        }
        Notification notification = sbn.getNotification();
        if (notification == null || notification.extras == null) {
            Log.d(TAG, "onNotificationPosted: notification == null");
            return;
        }
        boolean isLine = pckName.equals(AncsAppPlatform.Line.getPackageName());
        boolean isSkype = pckName.equals(AncsAppPlatform.Skype.getPackageName());
        boolean isWhatsApp = pckName.equals(AncsAppPlatform.WhatsApp.getPackageName());
        // Line, Skype and WhatsApp keep their ongoing notifications; all other apps lose them
        // here.
        if ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0 && !(isLine || isSkype || isWhatsApp)) { // discard ongoing Notification
            return;
        }
        Bundle bundle = notification.extras;
        dLog("onNotificationPosted: notification.extras = " + bundle.toString());
        dLog("onNotificationPosted: notification.tickerText = " + notification.tickerText);
        // A missing EXTRA_SHOW_WHEN key defaults to false, so such notifications are dropped as
        // well.
        boolean showWhen = bundle.getBoolean(Notification.EXTRA_SHOW_WHEN, false);

        if (!showWhen) {
            Log.d(TAG, "onNotificationPosted: showWhen = false");
            return;
        }

        if (S_AncsHelper.is_S_OR_Z) {
            final int type = AncsAppPlatform.getAppType(pckName);
            String content;
            // The ticker text is used only when it is non-empty and the app is none of the three
            // listed ones; otherwise title and text are joined.
            if (!TextUtils.isEmpty(notification.tickerText) && !isWhatsApp && !isLine && !isSkype) {
                content = notification.tickerText.toString();
            } else {
                CharSequence titleSeq = bundle.getCharSequence(Notification.EXTRA_TITLE);
                CharSequence textSeq = bundle.getCharSequence(Notification.EXTRA_TEXT);
                String title = titleSeq == null ? null : titleSeq.toString();
                String text = textSeq == null ? null : textSeq.toString();
                // Example: title "Alpha" and text "Hi" give "Alpha:Hi"; a title alone gives
                // "Alpha:"; text alone gives "Hi"; both empty give "", which the check below
                // drops.
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(title)) {
                    builder.append(title);
                    builder.append(":");
                }
                if (!TextUtils.isEmpty(text)) {
                    builder.append(text);
                }
                content = builder.toString();
            }
            if (TextUtils.isEmpty(content)) {
                Log.d(TAG, "onNotificationPosted: sending message is empty");
                return;
            }
            messageBroadcast(content, type);
        } else {
            // Only the text is checked here; the title may be null or empty and is passed on as
            // is, and empty text sends nothing.
            final int type = AncsAppPlatform.S_getAppType(pckName);
            CharSequence titleSeq = bundle.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence textSeq = bundle.getCharSequence(Notification.EXTRA_TEXT);
            String title = titleSeq == null ? null : titleSeq.toString();
            String text = textSeq == null ? null : textSeq.toString();
            if (!TextUtils.isEmpty(text)) {
                S_broadcast(title, text, type);
            }
        }
    }

    /**
     * Replaces the number with the contact's display name only when READ_CONTACTS is granted and a
     * match is found. Only "ringing" updates the timestamp, so a "remove" never extends the
     * suppression window.
     */
    public void onIncomingCall(String number, String callType) {
        if (AncsHelper.hasPermissions(getBaseContext(), Manifest.permission.READ_CONTACTS)) {
            String contactName = getContactName(number);
            if (contactName != null) {
                number = contactName;
            }
        }
        if (callType.equals("ringing")) {
            mLastIncomingCallTime = System.currentTimeMillis();
        }
        callBroadcast(number, callType);
    }

    /**
     * Sends the end-call action with no extras; receivers get no number.
     */
    public void S_endCall() {
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFY_END_CALL);
        // setPackage limits delivery to receivers inside this app; every broadcast method here
        // does the same.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The title extra may be null; receivers must handle its absence.
     */
    private void S_broadcast(String title, String text, int type) {
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFY_MESSAGE);
        intent.putExtra(EXTRA_NOTIFICATION_S_TITLE, title);
        intent.putExtra(EXTRA_NOTIFICATION_S_TEXT, text);
        intent.putExtra(EXTRA_NOTIFICATION_S_TYPE, type);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * callType is "ringing" or "remove" in the calls made from this class.
     */
    private void callBroadcast(String text, String callType) {
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFY_CALLING);
        intent.putExtra(EXTRA_NOTIFICATION_TEXT, text);
        intent.putExtra(EXTRA_NOTIFICATION_CALL_TYPE, callType);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void messageBroadcast(String text, int type) {
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFY_MESSAGE);
        intent.putExtra(EXTRA_NOTIFICATION_TEXT, text);
        intent.putExtra(EXTRA_NOTIFICATION_TYPE, type);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Returns the DISPLAY_NAME of the first matching row, or null when no row matches, the cursor
     * is null, or any exception occurs, which is only printed.
     */
    private String getContactName(String phoneNumber) {
        String contactName = null;
        try {
            Context context = getApplicationContext();
            ContentResolver resolver = context.getContentResolver();
            // Uri.encode keeps characters such as '+' or '#' inside the single path segment the
            // lookup URI expects.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor cursor = resolver.query(uri,
                    new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                            ContactsContract.PhoneLookup.NUMBER,
                            ContactsContract.PhoneLookup.DISPLAY_NAME,
                            ContactsContract.PhoneLookup.TYPE,
                            ContactsContract.PhoneLookup.LABEL},
                    null,
                    null,
                    null);
            if (cursor != null) {
                if(cursor.moveToFirst()) {
                    // DISPLAY_NAME is in the projection above, so getColumnIndex finds it.
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactName;
    }

    /**
     * Logs only when AncsHelper.sDebug is true; used for the verbose extras and ticker dumps.
     */
    public void dLog(String msg) {
        if (AncsHelper.sDebug) {
            Log.d(TAG, msg);
        }
    }

}
