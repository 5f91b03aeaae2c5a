/*
 * Shows a wearable's instant heart-rate and blood-pressure readings as two line charts with a
 * "latest value" caption each. It also lets the user start a manual measurement of either reading
 * while the device link is connected. On start it registers one observer with the BHDataManager
 * singleton, draws whatever instantMeasureBloodInfo already holds and asks for fresh data; on stop
 * it unregisters that observer. An "InstantMeasureInfo" notification posts a runnable that redraws
 * from the manager's cached info, and the two "detectionEnd" notifications re-enable the matching
 * button. The flags isHeart, isBlood and isDetection are shared by the click handlers, the redraw
 * path and both chart updaters; they decide which chart is refreshed and whether a new measurement
 * may start.
 */
package com.zaltator.app.fragments.heartrate;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.chart.BloodMarker;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHInstantMeasureBloodInfo;
import com.zaltator.protocol.data.BloodInfo;
import com.zaltator.protocol.data.HeartReatInfo;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectionFragment extends BaseFragment {

    /**
     * When true, updateDetectionData reloads heart data. The heart button sets it, and
     * updateChartData clears it once it has refreshed an existing chart data set in place.
     */
    private boolean isHeart = true;
    /**
     * Counterpart of isHeart for blood pressure. The blood button sets it, and updateBloodData
     * clears it on its in-place refresh path.
     */
    private boolean isBlood = true;
    /**
     * Shared by both buttons, so a running blood measurement also blocks a heart measurement and
     * the reverse. It is cleared when a measurement starts and set back to true by updateUIHeart,
     * updateUIBlood or UpdateDetectionRunnable.
     */
    private boolean isDetection = true;
    private Button bloodBt;
    private Button heartReatBt;
    private TextView bloodLatelyTv;
    private TextView heartRateLatelyTv;
    private LineChart heartRateLineChart;
    private LineChart bloodLineChart;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * observer posts redraw runnables through it.
     */
    private Handler mHandler = new Handler();
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    private MixpanelAPI mMixpanel;

    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    /**
     * Used both as the SharedPreferences key for the persisted distinct id and as the name of the
     * event tracked in onViewCreated.
     */
    private static final String MIXPANEL_DISTINCT_ID_NAME = "DetectionHeartRateActivity";
    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // The id is persisted by getTrackingDistinctId, so the same Mixpanel identity is reused on
        // later openings of this screen.
        String DETECTION_HEART_RATE = getTrackingDistinctId();
        // Date and time are formatted in the device's default locale from two separate Date
        // objects.
        String DATE = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        String TIME = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);
        mMixpanel.identify(DETECTION_HEART_RATE);
        mMixpanel.getPeople().identify(DETECTION_HEART_RATE);

        // A JSONException is rethrown as an unchecked exception, so a failure here ends view
        // creation instead of sending an event without properties.
        try {
            JSONObject props = new JSONObject();
            props.put("date of the day", DATE);
            props.put("time of the day", TIME);
            mMixpanel.track(MIXPANEL_DISTINCT_ID_NAME,props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "HeartRateDetection");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "DetectionHeartRateActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        heartRateLineChart = findViewById(R.id.heartRateFragment_lineChart);
        bloodLineChart = findViewById(R.id.bloodDetectionFragment_lineChart);
        heartRateLatelyTv = findViewById(R.id.detection_heartrate_pressure);
        bloodLatelyTv = findViewById(R.id.detection_blood_pressure);
        // Each chart goes through its DetectionUtility initialiser here, before any data is set on
        // it.
        DetectionUtility.initHeartReatLineChar(requireContext(), heartRateLineChart);
        DetectionUtility.initBloodLineChar(requireContext(), bloodLineChart);

        bloodBt = findViewById(R.id.button_detection_blood);
        bloodBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection check comes first. When the link is down, only a toast is shown
                // and no flag changes.
                if (BHUartBinder.getInstance().isConnected()) {
                    if (isDetection) {
                        mMixpanel.track("BloodPressureMeasure", null);

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "BloodPressureMeasure");
                        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ManualBloodPressure");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

                        // Setting isBlood makes the next redraw rebuild the blood chart and its
                        // caption.
                        isBlood = true;
                        bloodBt.setText(R.string.detection_measuring);
                        // The button stays disabled with the "measuring" caption until a
                        // detectionEndBloodInfo notification or a redraw restores it.
                        bloodBt.setClickable(false);
                        isDetection = false;
                        // Only sends the request. The results arrive later through mObserver.
                        BHDataManager.getInstance().readBloodTestInfo();
                    } else {
                        Toast.makeText(getContext(), R.string.detection_measuring, Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(getContext(), R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
            }
        });

        heartReatBt = findViewById(R.id.button_detection_heart);
        heartReatBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BHUartBinder.getInstance().isConnected()) {
                    if (isDetection) {
                        mMixpanel.track("HeartRateMeasure", null);

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "HeartRateMeasure");
                        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ManualHearRateMeasure");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

                        // Same sequence as the blood button, but for the heart chart and
                        // readHeartTestInfo.
                        isHeart = true;
                        heartReatBt.setText(R.string.detection_measuring);
                        heartReatBt.setClickable(false);
                        isDetection = false;
                        BHDataManager.getInstance().readHeartTestInfo();
                    } else {
                        Toast.makeText(getContext(), R.string.detection_measuring, Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(getContext(), R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up the id in the activity's private preferences and generates one on the first call.
     * commit() writes synchronously, so the id is stored before it is returned.
     */
    private String getTrackingDistinctId() {
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        String uniqueID = prefs.getString(MIXPANEL_DISTINCT_ID_NAME, null);
        if (uniqueID == null) {
            uniqueID = generateDistinctId();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(MIXPANEL_DISTINCT_ID_NAME, uniqueID);
            editor.commit();
        }
        return uniqueID;
    }

    /**
     * 32 random bytes are 256 bits, which Base64 without padding or line wraps turns into a
     * 43-character string.
     */
    private String generateDistinctId() {
        Random random = new Random();
        byte bytes[] = new byte[32];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends any queued Mixpanel events before the fragment goes away.
        if (mMixpanel != null) {
            mMixpanel.flush();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final long currentHour = hoursSinceEpoch();
        final int hourOfTheDay = hourOfTheDay();

        try {
            JSONObject props = new JSONObject();
            props.put("first viewed on", currentHour);
            props.put("user domain", "(Enigma User)");
            // registerSuperPropertiesOnce keeps the first value stored, so later resumes do not
            // overwrite "first viewed on".
            mMixpanel.registerSuperPropertiesOnce(props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour first viewed as JSON");
        }

        try {
            JSONObject props = new JSONObject();
            props.put("hour of the day", hourOfTheDay);
            mMixpanel.track("App Resumed On DetectionFragment",props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

        // Shows a pending Mixpanel in-app notification, if there is one, on the host activity.
        mMixpanel.getPeople().showNotificationIfAvailable(getActivity());
    }

    /**
     * Hour in the default time zone, in the range 0 to 23.
     */
    private int hourOfTheDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Each division truncates. For example, 7,200,999 ms becomes 7200 s, then 120 min, then 2 h.
     */
    private long hoursSinceEpoch() {
        Date d = new Date();
        long currentEpoch = d.getTime();
        long epochInSeconds = currentEpoch / 1000;
        long epochInMinutes = epochInSeconds / 60;
        long epochInHours = epochInMinutes / 60;
        return epochInHours;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The same observer is registered for all three key paths, and onStop removes each of
        // these registrations.
        BHDataManager.getInstance().addObserForDetectionBloodInfo(mObserver);
        BHDataManager.getInstance().addObserForDetectionEndInfo(mObserver);
        BHDataManager.getInstance().addObserForDetectionBloodEndInfo(mObserver);
        // Cached data is drawn at once, before the new read is requested. A null cache leaves "--"
        // captions and empty charts.
        updateDetectionData(BHDataManager.getInstance().instantMeasureBloodInfo);
        BHDataManager.getInstance().readInstantMearsureInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        BHDataManager.getInstance().removeObserverForDetectionBloodInfo(mObserver);
        BHDataManager.getInstance().removeObserverForDetectionEndInfo(mObserver);
        BHDataManager.getInstance().removeObserForDetectionBloodEndInfo(mObserver);
    }



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detection_blood;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar nb) {
        super.onNavigationBarCreated(nb);
        nb.setTitle(R.string.detection_title);
        nb.setFillStatusBar(true);
    }

    /**
     * Wrapped in runOnUiThread because it runs from the observer callback. It reopens measuring
     * for both buttons, since isDetection is shared.
     */
    private void updateUIHeart() {
        runOnUiThread(() -> {
            isDetection = true;
            heartReatBt.setClickable(true);
            heartReatBt.setText(R.string.detection_blood_heart);
        });
    }

    private void updateUIBlood() {
        runOnUiThread(() -> {
            isDetection = true;
            bloodBt.setClickable(true);
            bloodBt.setText(R.string.detection_blood_heart);
        });
    }

    /**
     * Re-initialises at most one chart per run, and heart takes priority when both flags are set.
     * It then redraws from the manager's info as it is when the runnable runs, not when the
     * notification arrived.
     */
    private class UpdateDetectionRunnable implements Runnable {
        @Override
        public void run() {
            isDetection = true;
            if (isHeart) {
                DetectionUtility.initHeartReatLineChar(requireContext(), heartRateLineChart);
            } else if (isBlood) {
                DetectionUtility.initBloodLineChar(requireContext(), bloodLineChart);
            }
            BHInstantMeasureBloodInfo info = BHDataManager.getInstance().instantMeasureBloodInfo;
            updateDetectionData(info);
        }
    }

    /**
     * For each flagged kind, builds chart entries, writes a caption from the last entry and the
     * stored date, restores the button and pushes the entries into its chart. Null info or null
     * lists give a "--" caption and a cleared chart.
     */
    private void updateDetectionData(BHInstantMeasureBloodInfo info) {
        ArrayList<ArrayList<Entry>> bloodLists = null;
        ArrayList<Entry> heartReatList = null;
        ArrayList<Entry> bloodHList = null;
        ArrayList<Entry> bloodLList = null;
        List<HeartReatInfo> heartReatInfos = null;
        List<BloodInfo> bloodInfos = null;

        if (info != null) {
            if (isHeart) {
                heartReatInfos = info.getHeartReats();
            }
            if (isBlood) {
                bloodInfos = info.getBloods();
            }
        }

        if (isHeart) {
            // Update Heart Reat Data
            heartReatList = generateHeartData(heartReatInfos);
            StringBuilder builder = new StringBuilder();
            String heart = getText(R.string.detection_lately_heart).toString();
            // A non-null heartReatInfos implies a non-null heartReatList, because
            // generateHeartData returns null only for null input.
            if (heartReatInfos != null && heartReatList.size() > 0) {
                // Caption example: a last reading of 72 gives "label:72bpm (date)".
                int lh = (int) heartReatList.get(heartReatList.size() - 1).getY();
                String ls = builder.append(heart).append(":").append(lh).append("bpm").append(" (")
                        .append(info.getHeatRateDate()).append(")").toString();

                heartRateLatelyTv.setText(ls);
            } else {
                String ls = builder.append(heart).append(":--bpm").toString();
                heartRateLatelyTv.setText(ls);
            }
            heartReatBt.setClickable(true);
            heartReatBt.setText(R.string.detection_blood_heart);
            updateChartData(heartReatList);
        }

        if (isBlood) {
            // Update Blood Data
            bloodLists = geterateBloodData(bloodInfos);
            // Index 0 holds bloodMax and index 1 holds bloodMin. Both lists come from the same
            // loop, so they have equal length and their last entries belong to the same reading.
            if (bloodLists != null) {
                bloodHList = bloodLists.get(0);
                bloodLList = bloodLists.get(1);
            }

            StringBuilder builder = new StringBuilder();
            String blood = getText(R.string.detection_lately_blood).toString();
            if (bloodHList != null && bloodHList.size() > 0) {
                // Example: a last reading of 120 over 80 gives "label:120/80mmHg (date)".
                int lh = (int) bloodHList.get(bloodHList.size() - 1).getY();
                int ll = (int) bloodLList.get(bloodLList.size() - 1).getY();
                String ls = builder.append(blood).append(":").append(lh).append("/").append(ll).append("mmHg").append(" (")
                        .append(info.getBloodDate()).append(")").toString();
                bloodLatelyTv.setText(ls);
            } else {
                String ls = builder.append(blood).append(":--/--mmHg").toString();
                bloodLatelyTv.setText(ls);
            }
            bloodBt.setClickable(true);
            bloodBt.setText(R.string.detection_blood_heart);
            updateBloodData(bloodHList, bloodLList);
        }
    }

    /**
     * Empty input clears the chart. If a data set already exists, the values are swapped into it
     * in place and isHeart is cleared; otherwise a new styled set is built.
     */
    private void updateChartData(ArrayList<Entry> values) {
        // Without values the chart is cleared.
        if (values == null || values.size() == 0) {  // Clear the char data.
            heartRateLineChart.setData(null);
            heartRateLineChart.notifyDataSetChanged();
            heartRateLineChart.invalidate();
            return;
        }

        if (heartRateLineChart.getData() != null &&
                heartRateLineChart.getData().getDataSetCount() > 0) {
            isHeart = false;
            // The cast holds because data set 0 was created as a HeartRateDataSet in the else
            // branch below.
            HeartRateDataSet set1 = (HeartRateDataSet) heartRateLineChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            heartRateLineChart.getData().notifyDataChanged();
            heartRateLineChart.notifyDataSetChanged();

        } else {
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            LineData data = new LineData(dataSets);
            HeartRateDataSet set1 = new HeartRateDataSet(values, "");
            set1.setDrawValues(true);
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setColors(new int[]{getContext().getResources().getColor(R.color.white)});
            set1.setHighLightColor(getContext().getResources().getColor(R.color.home_bottom_text));
            set1.setDrawCircles(true);
            set1.setCircleRadius(2.5f);
            set1.setCircleColor(getContext().getResources().getColor(R.color.home_bottom_text));
            set1.setLineWidth(1.2F);
            set1.setDrawCircleHole(true);
            set1.setCircleHoleColor(getContext().getResources().getColor(R.color.white));
            set1.setCircleHoleRadius(1.3F);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(true);

            set1.setFillColor(getContext().getResources().getColor(R.color.graph_bar));
            // 85 out of 255 is roughly one third opacity for the area under the line.
            set1.setFillAlpha(85);

            dataSets.add(set1);
            heartRateLineChart.setData(data);
            heartRateLineChart.getData().notifyDataChanged();
        }
        // Both the new-set path and the in-place path end with a 300 ms animation along the x
        // axis.
        heartRateLineChart.animateX(300);
    }

    /**
     * Keeps two sets, with index 0 for the high line and index 1 for the low line. Only the high
     * line is filled. Emptiness is checked on valuesH alone, because both lists always have the
     * same length.
     */
    private void updateBloodData(ArrayList<Entry> valuesH, ArrayList<Entry> valuesL) {
        if (valuesH == null || valuesH.size() == 0) { // Clear the char data.
            bloodLineChart.setData(null);
            bloodLineChart.notifyDataSetChanged();
            bloodLineChart.invalidate();
            return;
        }

        if (bloodLineChart.getData() != null &&
                bloodLineChart.getData().getDataSetCount() > 0) {
            // isBlood is cleared only on this in-place path, which mirrors updateChartData.
            isBlood = false;
            HeartRateDataSet set1 = (HeartRateDataSet) bloodLineChart.getData().getDataSetByIndex(0);
            set1.setValues(valuesH);
            bloodLineChart.getData().notifyDataChanged();
            bloodLineChart.notifyDataSetChanged();

            HeartRateDataSet set2 = (HeartRateDataSet) bloodLineChart.getData().getDataSetByIndex(1);
            set2.setValues(valuesL);
            bloodLineChart.getData().notifyDataChanged();
            bloodLineChart.notifyDataSetChanged();

        } else {
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            LineData data = new LineData(dataSets);

            // Drwa Max Blood Pressure Line.
            HeartRateDataSet set1 = new HeartRateDataSet(valuesH, "");
            set1.setDrawValues(true);
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setColors(new int[]{getColor(R.color.detection_blood_line)});
            set1.setHighLightColor(Color.RED);
            set1.setDrawCircles(true);
            set1.setCircleRadius(2.5f);
            set1.setCircleColor(getColor(R.color.detection_blood_line));
            set1.setLineWidth(1.2F);
            set1.setDrawCircleHole(true);
            set1.setCircleHoleColor(Color.WHITE);
            set1.setCircleHoleRadius(1.3F);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(true);

            set1.setFillColor(getColor(R.color.detection_blood_line));
            // 91 out of 255 is roughly 36% opacity.
            set1.setFillAlpha(91);

            dataSets.add(set1);

            // Drwa Min Blood Pressure Line.
            HeartRateDataSet set2 = new HeartRateDataSet(valuesL, "");
            set2.setDrawValues(true);
            set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set2.setColors(new int[]{getColor(R.color.detection_blood_line)});
            set2.setHighLightColor(Color.RED);
            set2.setDrawCircles(true);
            set2.setCircleRadius(2.5f);
            set2.setCircleColor(getColor(R.color.detection_blood_line));
            set2.setLineWidth(1.2F);
            set2.setDrawCircleHole(true);
            set2.setCircleHoleColor(Color.WHITE);
            set2.setCircleHoleRadius(1.3F);
            set2.setValueTextSize(9f);
            dataSets.add(set2);

            bloodLineChart.setData(data);
            bloodLineChart.getData().notifyDataChanged();

        }
        bloodLineChart.animateX(300);
    }

    /**
     * Dispatches on the key path and ignores any other path. Redraws go through mHandler, while
     * the two end notifications rely on runOnUiThread.
     */
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object obj, String keyPath, String newValue) {
            if (keyPath.equals("InstantMeasureInfo")) {
                mHandler.post(new UpdateDetectionRunnable());
            } else if (keyPath.equals("detectionEndHeartInfo")) {
                updateUIHeart();
            } else if (keyPath.equals("detectionEndBloodInfo")) {
                updateUIBlood();
            }
        }
    };

    /**
     * The x value is the list index, not a time. The label for each index is stored at the same
     * position in DetectionUtility.stringsHeart.
     */
    private ArrayList<Entry> generateHeartData(List<HeartReatInfo> hInfos) {
        if (hInfos == null) {
            return null;
        }

        String minute ;
        String date;
        ArrayList<Entry> dataVals = new ArrayList<>();

        // The static label array is replaced on every call and sized to this list.
        DetectionUtility.stringsHeart = new String[hInfos.size()];
        for (int i = 0; i < hInfos.size(); i++) {
            // Only the minute is zero-padded. For example, month 3, day 7, hour 9, minute 5 gives
            // "3-7 9:05".
            minute = hInfos.get(i).minute < 10 ? ("0" + hInfos.get(i).minute) : ("" + hInfos.get(i).minute);
            date = hInfos.get(i).month + "-" + hInfos.get(i).day + " " + hInfos.get(i).hour + ":" + minute;
            DetectionUtility.stringsHeart[i] = date;
            dataVals.add(new Entry(i, hInfos.get(i).heartRate));
        }

        return dataVals;
    }

    /**
     * Returns [highs, lows] with x as the list index. It also fills the static BloodMarker arrays
     * and the DetectionUtility.stringsBlood labels, one slot per reading.
     */
    private ArrayList<ArrayList<Entry>> geterateBloodData(List<BloodInfo> bInfos) {
        if (bInfos == null) {
            return null;
        }

        String minute;
        String date;
        ArrayList<ArrayList<Entry>> data = new ArrayList<>();
        ArrayList<Entry> dataH = new ArrayList<>();
        ArrayList<Entry> datal = new ArrayList<>();
        DetectionUtility.stringsBlood = new String[bInfos.size()];
        BloodMarker.bloodHs = new int[bInfos.size()];
        BloodMarker.bloodLs = new int[bInfos.size()];
        for (int i = 0; i < bInfos.size(); i++) {
            minute = bInfos.get(i).minute < 10 ? ("0" + bInfos.get(i).minute) : ("" + bInfos.get(i).minute);
            date = bInfos.get(i).month + "-" + bInfos.get(i).day + " " + bInfos.get(i).hour + ":" + minute;
            DetectionUtility.stringsBlood[i] = date;
            BloodMarker.bloodHs[i] = bInfos.get(i).bloodMax;
            BloodMarker.bloodLs[i] = bInfos.get(i).bloodMin;
            dataH.add(new Entry(i, bInfos.get(i).bloodMax));
            datal.add(new Entry(i, bInfos.get(i).bloodMin));
        }
        data.add(dataH);
        data.add(datal);
        return data;
    }

    /**
     * Skips zero values but keeps their original index as x, which leaves gaps. For example,
     * {0,70,0,75} gives (1,70) and (3,75).
     */
    private ArrayList<Entry> generateChartData(int datas[]) {
        if (datas == null)
            return null;
        ArrayList<Entry> dataVals = new ArrayList<>();
        for (int i = 0; i < datas.length; i++) {
            if (datas[i] != 0)
                dataVals.add(new Entry(i, datas[i]));
        }
        return dataVals;
    }

}
