package com.raltatia.datacollection.config;

import okhttp3.ResponseBody;

import java.io.IOException;

public final class ResponseWrapper implements Response {
  private final okhttp3.Response response;

  ResponseWrapper(okhttp3.Response response) {
    this.response = response;
  }

  @Override public final boolean isSuccessful() {
    return response.isSuccessful();
  }

  @Override public final String body() {
    ResponseBody body = response.body();
    byte[] bytes = new byte[0];
    try {
      bytes = body.bytes();
    } catch (IOException e) {
      new StringBuilder("Cannot read response body for request: ").append(response.request().url());
    } finally {
      body.close();
    }
    return new String(bytes);
  }
}
