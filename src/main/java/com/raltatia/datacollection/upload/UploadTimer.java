/*
 * Decides when the daily upload may run and how long to wait for its next window.
 * tryScheduleUpload runs at most once an hour and reloads its cached attempt and success times
 * from UploadDatabase whenever they are zero. It then hands the success time and a delay range to
 * UploadPolicy. Day boundaries in both methods are shifted by a random offset drawn once per
 * install and kept in shared preferences.
 */
package com.raltatia.datacollection.upload;

import android.content.SharedPreferences;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.system.AppPreferences;
import com.raltatia.datacollection.system.Util;

import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public final class UploadTimer {
	private static long lastCheckTime;
	static long lastUploadTime;
	// 46800000 marks an offset that has not been chosen yet
	private static Integer randomOffset = 46800000;

	public static boolean tryScheduleUpload() {
		if (lastCheckTime == 0L) {
			UploadDatabase uploadDatabase = UploadDatabase.getInstance();
			lastCheckTime = UploadDatabase
				.getLastAttemptTime(
				Uploader.UploadSchedule.DAILY);
		}

		long checkInterval = 3600000L;

		if (System.currentTimeMillis() < lastCheckTime + checkInterval) {
			return false;
		}
		lastCheckTime = System.currentTimeMillis();

		if (lastUploadTime == 0L) {
			UploadDatabase uploadDatabase = UploadDatabase.getInstance();
			lastUploadTime = UploadDatabase.getLastSuccessTime(
				Uploader.UploadSchedule.DAILY);

		}

		if (lastUploadTime == 0L) {
			// With no recorded success, the last upload is taken as two days (172800000 ms) before
			// the first install time.
			long availableTimeBufferMillis = 172800000L;
			lastUploadTime = Long.valueOf(
				Util.getFirstInstallTime(AppContext.context) - availableTimeBufferMillis);

		} else if (lastUploadTime > System.currentTimeMillis()) {
			UploadDatabase uploadDatabase = UploadDatabase.getInstance();
			// A success time in the future means the clock went back; it is reset to now in the
			// database and in the cache.
			UploadDatabase.markSendTime(Uploader.UploadSchedule.DAILY);
			lastUploadTime = System.currentTimeMillis(); // as marked in the database
		}

		int randomOffset = getRandomOffset();
		long smallestDelay =
			nextBoundary(lastUploadTime,
					 randomOffset) -
			lastUploadTime;

		// The delay range spans 16 hours (86400000 - 28800000 ms) past the smallest delay.
		long upperBound =
			smallestDelay + 86400000L -
			28800000L;
		boolean result =
			UploadPolicy.getInstance().isUploadAllowed(lastUploadTime,
													   smallestDelay,
													   upperBound);
		if (result) {
			lastUploadTime = System.currentTimeMillis();

			final Timer timer = new Timer();
			// Ten seconds after an allowed upload, the cached time is cleared, so a later check
			// reloads the success time from the database.
			timer.schedule(new TimerTask() {
				@Override
				public final void run() {
					UploadTimer.lastUploadTime = 0L;
					timer.cancel();
				}
			}, 10000L);
		}
		return result;
	}

	// First day boundary (shifted by the offset) that is not before the given time
	private static long nextBoundary(long time, long timeZoneOffset) {
		// For example, time 129600000 (1.5 days) with offset 3600000: ceil gives 172800000, and
		// subtracting the offset gives 169200000, which is not before time, so it is kept.
		long boundary = (long) Math.ceil(
			time / 86400000.0) *
			86400000L - timeZoneOffset;

		if (boundary < time) {
			boundary += 86400000L;
		}
		return boundary;
	}

	public static long msUntilNextWindow(long time) {
		int timeZoneOffset =
			TimeZone.getDefault().getOffset(System.currentTimeMillis());

		long nextBoundary = nextBoundary(time, timeZoneOffset);

		long buffer = 3600000L;
		long delayUntilWindow = nextBoundary - time - buffer;

		delayUntilWindow += getRandomOffset();

		long dayMillis = 86400000L;

		// Wraps the result into 0..86400000; for example, a boundary equal to time with offset
		// -43200000 gives -46800000, which is lifted to 39600000.
		if (delayUntilWindow < 0L) {
			delayUntilWindow += dayMillis;
		}

		if (delayUntilWindow > dayMillis) {
			delayUntilWindow -= dayMillis;
		}

		return delayUntilWindow;
	}

	private static int getRandomOffset() {
		if (randomOffset == null || randomOffset == 46800000) {
			SharedPreferences prefs = AppPreferences.Holder.INSTANCE.getPrefs();
			randomOffset = prefs.getInt("pref_random_12_hour_offset",
										46800000);

			if (randomOffset == 46800000) {
				// Yields -43200000 up to 43199999 ms, so it can never equal the 46800000 marker
				// and is drawn only once.
				int i = new Random().nextInt(86400000) -
						43200000;
				randomOffset = Integer.valueOf(i);
				prefs = AppPreferences.Holder.INSTANCE.getPrefs();

				prefs.edit()
					.putInt("pref_random_12_hour_offset",
							randomOffset).apply();
			}
		}
		return randomOffset;
	}
}
