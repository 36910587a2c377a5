/*
 * Uploads the stored rows of each record-backed measurement type from an AsyncTask background
 * thread. preloadAll builds the static list of eligible types once, then uploads the initialTypes
 * first and the rest afterwards, each through Uploader.uploadRows on the standard schedule. The
 * static running flag spans the task from onPreExecute to onPostExecute, where the onDone callback
 * also runs if one is set.
 */
package com.raltatia.datacollection.upload;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.interfaces.MeasurementDatabaseProvider;
import com.raltatia.datacollection.measurements.interfaces.RecordSource;

import java.util.ArrayList;
import java.util.List;

public final class MeasurementPreloader {
	public static final class PreloadTask extends AsyncTask {
		public static volatile boolean running = false;

		private static final ColumnMarkers.MeasurementType[] initialTypes = new ColumnMarkers.MeasurementType[] {
			ColumnMarkers.MeasurementType.CORE_X_WIFISCAN
		};
		private static List<ColumnMarkers.MeasurementType> pendingTypes = null;

		private Runnable onDone;

		@Override
		protected final Object doInBackground(Object[] params) {
			return preloadAll();
		}

		@Override
		protected final void onPreExecute() {
			running = true;
		}

		private static Void preloadAll() {
			if (pendingTypes == null) {
				pendingTypes = new ArrayList<ColumnMarkers.MeasurementType>();

				ColumnMarkers.MeasurementType[] values = ColumnMarkers.MeasurementType.values();

				for (ColumnMarkers.MeasurementType type : values) {
					// Besides EMPTY and DAILY, types whose recordClass is null or not a
					// RecordSource are skipped.
					if (type == ColumnMarkers.MeasurementType.EMPTY || type == ColumnMarkers.MeasurementType.DAILY) {
						continue;
					}

					Class<?> measurementSource = type.recordClass;
					if (measurementSource != null && RecordSource.class.isAssignableFrom(measurementSource)) { // null: not stored
						pendingTypes.add(type);
					}
				}
			}

			for (ColumnMarkers.MeasurementType type : initialTypes) {
				// Removing the type keeps the second loop from uploading it again; on later runs
				// it is already gone and remove does nothing.
				pendingTypes.remove(type);
				preloadType(type);
			}

			for (ColumnMarkers.MeasurementType type : pendingTypes) {
				preloadType(type);
			}

			return null;
		}

		private static void preloadType(ColumnMarkers.MeasurementType type) {
			RecordSource source = (RecordSource) type.createSource();
			// An SQLiteException for one type is swallowed so the remaining types still upload.
			try {
				MeasurementDatabaseProvider database = (MeasurementDatabaseProvider) source.getDatabaseProvider();
				Uploader.uploadRows(type,
					source,
					database,
					Uploader.UploadSchedule.STANDARD);
			} catch (SQLiteException e) {
			}
		}

		@Override
		protected final void onPostExecute(Object result) {
			running = false;
			if (onDone != null) {
				onDone.run();
			}
		}
	}

}
