package com.raltatia.datacollection.config;

import b.aa;
import b.z;

import java.io.IOException;

public final class ResponseWrapper implements Response {
  private final z response;

  ResponseWrapper(z response) {
    this.response = response;
  }

  @Override public final boolean isSuccessful() {
    return response.a();
  }

  @Override public final String body() {
    aa body = response.g;
    byte[] bytes = new byte[0];
    try {
      bytes = body.bytes();
    } catch (IOException e) {
      new StringBuilder("Cannot read response body for request: ").append(response.a.a);
    } finally {
      body.close();
    }
    return new String(bytes);
  }
}
