package com.raltatia.datacollection.config;

public final class ConfigSnapshot {
  int networkImplementation;
  int networkId;

  int subNetworkImplementation;
  int subNetworkId;

  String sampleImplementation;
  String sampleId;

  ConfigSnapshot(Builder builder) {
    networkImplementation = builder.networkCode;
    networkId = builder.metaId;
    subNetworkImplementation = builder.secondaryCode;
    subNetworkId = builder.configId;
    sampleImplementation = builder.tag;
    sampleId = builder.cohortId;
  }

  public static final class Builder {
    int networkCode = -999;
    int metaId = -999;
    int secondaryCode = -999;
    int configId = -999;
    String tag = "";
    String cohortId = "";
  }
}
