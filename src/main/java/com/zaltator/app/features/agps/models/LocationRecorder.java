/*
 * Records one GPS workout. startTracking resets the counters and creates an AgpsTrack. addLocation
 * adds the straight-line distance from the previous fix and appends a point, and finishTracking
 * stamps the end time and total distance. Unless S_Tools.is_S_OR_Z is set, each stage reports
 * sport type, a state code, elapsed seconds and metres through S_DataManager.appGpsSport. When
 * voice is enabled, a TextToSpeech engine announces the start, the end and each newly completed
 * kilometre. The notification builders read the same distance and start time.
 */
package com.zaltator.app.features.agps.models;

import android.content.Context;
import android.location.Location;
import android.speech.tts.TextToSpeech;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.assets.Units;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;
import com.zaltator.app.features.agps.uitls.PaceUtils;
import com.zaltator.protocol.manager.BHLanguageHelper;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.boAt.wearables.R;

import java.util.Locale;

public class LocationRecorder {
	
	private static final int VOICE_REMINDER_DISTANCE = 1000;
	
	private AgpsTrack mCurrentTrack;
	/**
	 * Metres travelled, summed from distances between consecutive fixes; reset by startTracking
	 * and clear.
	 */
	private double mCurrentDistance;
	private long mStartTime;
	private int mCurrentSportType;
	private Context mContext;
	private TextToSpeech mTextToSpeech;
	private boolean mVoiceEnable;
	/**
	 * Highest whole-kilometre count already announced; a reminder fires only when the current
	 * count rises above it.
	 */
	private int mLastReminderIndex = 0;
	private boolean mSyncWithBand;
	/**
	 * Previous fix; while null, the next fix adds zero distance.
	 */
	private Location mPreLocation;
	
	public LocationRecorder(Context context) {
		mContext = context;
		// The initial voice setting comes from stored preferences; setVoiceEnable later creates or
		// shuts down the engine to match.
		mVoiceEnable = AGpsUserDefaults.isVoiceEnable(context);
		initTextToSpeech();
	}
	
	private void initTextToSpeech() {
		mTextToSpeech = new TextToSpeech(mContext, new  TextToSpeech.OnInitListener() {
			
			@Override
			public void onInit(int status) {
				// Pitch and rate are set only after a successful init; a negative availability
				// code for the chosen locale, or a failed init, only shows a toast.
				if (status == TextToSpeech.SUCCESS) {
					mTextToSpeech.setPitch(1.0f);
					mTextToSpeech.setSpeechRate(1.0f);
					int available;
					if (BHLanguageHelper.getSupportLanguage()) {
						available = mTextToSpeech.isLanguageAvailable(Locale.getDefault());
					}else {
						available = mTextToSpeech.isLanguageAvailable(Locale.ENGLISH);
					}
					if (available < 0) {
						ToastUtils.toast(mContext, R.string.agps_message_speech_unsupported);
					}
				}else {
					ToastUtils.toast(mContext, R.string.agps_message_speech_unsupported);
				}
			}
		});
	}
	
	public void setVoiceEnable(boolean voiceEnable) {
		// Only a real change creates or shuts down the engine, so repeating the current value does
		// nothing.
		if (mVoiceEnable != voiceEnable) {
			mVoiceEnable = voiceEnable;
			onVoiceStateChanged();
		}
	}
	
	public AgpsTrack getCurrentTrack() {
		return mCurrentTrack;
	}
	
	public double getCurrentDistance() {
		return mCurrentDistance;
	}
	
	public long getStartTime() {
		return mStartTime;
	}
	
	public int getCurrentSportType() {
		return mCurrentSportType;
	}
	
	public boolean isSyncWithBand() {
		return mSyncWithBand;
	}
	
	/**
	 * Drops the track without stamping an end time or reporting to the band; start time, sport
	 * type and reminder count keep their values.
	 */
	public void clear() {
		mCurrentTrack = null;
		mCurrentDistance = 0;
		mPreLocation = null;
	}
	
	public void closeSpeech() {
		if (mTextToSpeech != null) {
			mTextToSpeech.stop();
			mTextToSpeech.shutdown();
			mTextToSpeech = null;
		}
	}
	
	/**
	 * Distance, reminder count and previous fix are reset before the track is created, so the
	 * first fix adds zero distance and the first reminder comes at 1 km.
	 */
	public void startTracking(int sportType, boolean syncWithBand) {
		mSyncWithBand = syncWithBand;
		mCurrentSportType = sportType;
		mCurrentDistance = 0;
		mLastReminderIndex = 0;
		mPreLocation = null;
		mStartTime = System.currentTimeMillis();
		mCurrentTrack = new AgpsTrack(mCurrentSportType);
		mCurrentTrack.startTime = mStartTime;
		if (!S_Tools.is_S_OR_Z) {
			S_DataManager.getInstance().appGpsSport(mCurrentSportType, 1, 0, 0);
		}
		if (mVoiceEnable) {
			speak(mContext.getString(R.string.agps_voice_sport_start), "Sport Start");
		}
	}
	
	public void finishTracking() {
		if (mCurrentTrack != null) {
			mCurrentTrack.endTime = System.currentTimeMillis();
			mCurrentTrack.distance = mCurrentDistance;
			if (mVoiceEnable) {
				// Whole minutes, truncated: 125,000 ms gives 2. Distance is spoken in kilometres,
				// or in miles at 0.62137 per km, so 5,000 m becomes 3.107 miles.
				int minutes = (int)((mCurrentTrack.endTime - mCurrentTrack.startTime) / (1000 * 60));
				speak(Units.Distance.isImperial ?
						mContext.getString(R.string.agps_voice_sport_end_mile, minutes, (mCurrentDistance / (double)1000) * 0.62137)
						: mContext.getString(R.string.agps_voice_sport_end, minutes, mCurrentDistance / (double)1000)
						, "Sport End"
				);
			}
			if (!S_Tools.is_S_OR_Z) {
				S_DataManager.getInstance().appGpsSport(
					mCurrentSportType, 
					0, 
					(int)((mCurrentTrack.endTime - mCurrentTrack.startTime) / 1000), 
					(int)mCurrentDistance
				);
			}
		}
	}
	
	public void addLocation(Location location) {
		// Fixes that arrive before startTracking or after clear are ignored.
		if (mCurrentTrack == null) {
			return;
		}
		double distance = mPreLocation == null ? 0 : location.distanceTo(mPreLocation);
		mCurrentDistance += distance;
		if (!S_Tools.is_S_OR_Z) {
			// 发送运动进度
			int duration = (int) ((System.currentTimeMillis() - mCurrentTrack.startTime) / 1000l + 1l);
			S_DataManager.getInstance().appGpsSport(mCurrentSportType, 3, duration, (int)mCurrentDistance);
		}
		AgpsTrackPoint trackPoint = new AgpsTrackPoint(location, distance);
		mCurrentTrack.addPoint(trackPoint);
		
		// Stored after the point is added, so the next call measures from this fix.
		mPreLocation = location;
		checkVoiceReminder();
	}
	
	public long getCurrentTrackDuration() {
		if (mCurrentTrack != null) {
			return mCurrentTrack.durationInSeconds();
		}
		return 0;
	}
	
	public Location getPreLocation() {
		return mPreLocation;
	}
	
	private void onVoiceStateChanged() {
		if (mVoiceEnable) {
			if (mTextToSpeech == null) {
				initTextToSpeech();
			}
		}else {
			closeSpeech();
		}
	}
	
	private void checkVoiceReminder() {
		if (!mVoiceEnable) {
			return;
		}
		// Reminders count whole kilometres even in imperial mode. Example: 2,350 m gives count 2;
		// if 1 was last announced, it speaks 2.35 km (1.46 mi). After 900 s it says 15 minutes and
		// a pace of 900 / 2.35 = 382 s, spoken as 6 min 22 s. The count is at least 1 here, so the
		// pace divisor is never zero.
		int distance = (int)(mCurrentDistance / 1000);
		if (distance <= mLastReminderIndex) {
			return;
		}
		mLastReminderIndex = distance;
		
		double finalDistance = Units.Distance.isImperial ? ((mCurrentDistance / 1000f) * 0.62137) : mCurrentDistance / 1000f;
		long duration = (System.currentTimeMillis() - mStartTime) / 1000;
		int finalDuration = (int)(duration / 60);
		int finalPaceSeconds = (int)(duration / finalDistance);
		int paceMinute = finalPaceSeconds / 60;
		int paceSecond = finalPaceSeconds % 60;
		speak(Units.Distance.isImperial ?
				mContext.getString(R.string.agps_voice_reminder_pattern_mile, finalDistance, finalDuration, paceMinute, paceSecond)
				: mContext.getString(R.string.agps_voice_reminder_pattern, finalDistance, finalDuration, paceMinute, paceSecond)
				, "Tracking Reminder"
		);
	}
	
	@SuppressWarnings("deprecation")
	private void speak(CharSequence content, String id) {
		// QUEUE_ADD plays announcements one after another instead of cutting the current one off;
		// the id labels the utterance.
		mTextToSpeech.speak(content, TextToSpeech.QUEUE_ADD, null, id);
	}
	
	public String prepareStartNotification() {
		int res = Units.Distance.isImperial ? R.string.agps_notification_pattern_mile : R.string.agps_notification_pattern;
		// Zero distance, zero minutes and a zero pace fill the first notification, before any fix
		// arrives.
		return mContext.getString(res, 0.0f, 0, PaceUtils.formatPace(0));
	}
	
	public String prepareNotification() {
		int res = Units.Distance.isImperial ? R.string.agps_notification_pattern_mile : R.string.agps_notification_pattern;
		double distance = Units.Distance.isImperial ? ((mCurrentDistance / 1000f) * 0.62137) : mCurrentDistance / 1000f;
		long duration = (System.currentTimeMillis() - mStartTime) / 1000;
		int finalDuration = (int)(duration / 60);
		// Pace is seconds per km or per mile, depending on units; zero distance gives a pace of 0
		// instead of a division by zero.
		int finalPaceSeconds = (int)(distance == 0 ? 0 : (duration / distance));
		String finalPace = PaceUtils.formatPace(finalPaceSeconds);
		return mContext.getString(res, distance, finalDuration, finalPace);
	}
}
