/*
 * Sends the daily report as one signed HTTP POST and logs the attempt in its upload record. run
 * serializes ReportSerializer.toJson as UTF-8 and posts it with the client id and an HMAC header.
 * It then stores the byte count, response outcome, duration, finish time and one row before
 * saving.
 */
package com.raltatia.datacollection.upload;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.system.HttpUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public final class DailyReportUpload implements Runnable {
	final DefaultUploader uploader;
	final UploadDatabase.UploadRecord record;

	public DailyReportUpload(DefaultUploader defaultUploader,
					 UploadDatabase.UploadRecord record) {
		this.uploader = defaultUploader;
		this.record = record;
	}

	@Override
	public final void run() {
		JSONObject jsonObject = ReportSerializer.toJson();
		byte[] body = new byte[0];
		try {
			body = jsonObject.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
		}

		Request.Builder requestBuilder = new Request.Builder();
		final String url = UploadPolicy.buildUrl(
			ColumnMarkers.MeasurementType.DAILY);
		Request.Builder preparedRequest = requestBuilder.url(url)
			.addHeader("Accept", "*/*")
			.addHeader("X-CLIENT-ID", ConfigRegistry.getInstance().getClientId())
			.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
		// The HMAC covers the exact byte array posted as the body, so the body must not change
		// after this call.
		HttpUtil.addHmacHeader(body, preparedRequest,
			ConfigRegistry.getInstance().getSigningKey());
		this.record.bytes = body.length;


		// The duration measured from here spans only the network call and reading its status code.
		long time = System.currentTimeMillis();


		Response response = null;
		try {
			response = AppContext.getHttpClient().newCall(preparedRequest.build()
			).execute();
		} catch (IOException e) {
		}

		if (response != null) {
			int responseCode = response.code();

			this.record.addResponseCode(responseCode);
			response.close();
		} else {
			// When execute threw IOException, response stays null and the attempt is logged as
			// having no response instead of a code.
			this.record.addNoResponse();
		}

		this.record.duration = System.currentTimeMillis() - time;
		this.record.time = System.currentTimeMillis();
		this.record.rows = 1L;

		this.record.save();
	}
}
