package com.raltatia.datacollection.upload;

import b.t;
import b.x;
import b.y;
import b.z;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.system.HttpUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public final class B2Closure implements Runnable {
	final DefaultUploader uploader;
	final UploadDatabase.UploadRecord record;

	public B2Closure(DefaultUploader defaultUploader,
					 UploadDatabase.UploadRecord record) {
		this.uploader = defaultUploader;
		this.record = record;
	}

	@Override
	public final void run() {
		ReportSerializer reportSerializer = new ReportSerializer();
		JSONObject jsonObject = ReportSerializer.toJson();
		byte[] body = new byte[0];
		try {
			body = jsonObject.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
		}
		jsonObject.toString();

		x.a_2 requestBuilder = new x.a_2();
		UploadPolicy uploadPolicy = UploadPolicy.getInstance();
		final String url = UploadPolicy.buildUrl(
			ColumnMarkers.MeasurementType.DAILY);
		x.a_2 preparedRequest = requestBuilder.a(url)
			.b("Accept", "*/*")
			.b("X-CLIENT-ID", ConfigRegistry.getInstance().getClientId())
			.a("POST", y.a(t.a("application/json; charset=utf-8"), body));
		HttpUtil.addHmacHeader(body, preparedRequest,
			ConfigRegistry.getInstance().getHmacKey());
		this.record.bytes = body.length;


		long time = System.currentTimeMillis();


		z response = null;
		try {
			response = AppContext.getHttpClient().a(preparedRequest.a()
			).a();
		} catch (IOException e) {
		}

		if (response != null) {
			int responseCode = response.c;

			this.record.addResponseCode(responseCode);
			response.close();
		} else {
			this.record.addNoResponse();
		}

		this.record.duration = System.currentTimeMillis() - time;
		this.record.time = System.currentTimeMillis();
		this.record.rows = 1L;

		this.record.save();
	}
}
