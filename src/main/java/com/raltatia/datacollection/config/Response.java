package com.raltatia.datacollection.config;

public interface Response {
  boolean isSuccessful();

  String body();
}
