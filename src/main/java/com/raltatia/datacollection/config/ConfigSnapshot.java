package com.raltatia.datacollection.config;

public final class ConfigSnapshot {
  int metaId;
  int responseMetaId;

  int configId;
  int responseConfigId;

  String cohortId;
  String responseCohortId;

  ConfigSnapshot(Builder builder) {
    metaId = builder.metaId;
    responseMetaId = builder.responseMetaId;
    configId = builder.configId;
    responseConfigId = builder.responseConfigId;
    cohortId = builder.cohortId;
    responseCohortId = builder.responseCohortId;
  }

  public static final class Builder {
    int metaId = -999;
    int responseMetaId = -999;
    int configId = -999;
    int responseConfigId = -999;
    String cohortId = "";
    String responseCohortId = "";
  }
}
