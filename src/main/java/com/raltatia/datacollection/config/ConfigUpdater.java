package com.raltatia.datacollection.config;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.raltatia.datacollection.system.AppPreferences;
import com.raltatia.datacollection.system.StreamCloser;

public final class ConfigUpdater {
  private final Context context;
  private final ResponseFetcher fetcher;

  public ConfigUpdater(Context context, ResponseFetcher fetcher) {
    this.context = context;
    this.fetcher = fetcher;
  }

  /** updateConfig() will execute a config update. */
  public final int updateConfig() {

    if (context == null) {
      return -3;
    }

    File configFile = new File(context.getFilesDir().getAbsolutePath() + "/default_config.json");
    // Maybe file exists ?, if the file doesn't exist then create
    boolean fileExists = configFile.exists();
    if (!fileExists) {
      // create File
      try {
        fileExists = configFile.createNewFile();
      } catch (IOException ignored) {
      }
    }
    new StringBuilder("createConfigurationFileIfDoesNotExist(): File exist = ").append(
        fileExists).append(" length: ").append(configFile.length());
    new StringBuilder("path: ").append(configFile.getAbsolutePath());

    long now = System.currentTimeMillis();

    long lastConfigDownloadInMillis =
        AppPreferences.Holder.INSTANCE.getPrefs().getLong("config_download_time", 0L);

    // A new config is downloaded at most once every 24 hours
    boolean isTimeToDownload = lastConfigDownloadInMillis + 86400000L < now;

    if (!isTimeToDownload) {
      return -2;
    }

    try {
      Response response = fetcher.fetch();
      if (!response.isSuccessful()) {
        return -1;
      }
      AppPreferences.Holder.INSTANCE.setConfigDownloadTime(System.currentTimeMillis());
      String configString = response.body();

      JSONObject json = new JSONObject(configString);

      ConfigRegistry registry = ConfigRegistry.getInstance();
      NetworkConfig config = registry.config;
      int metaId = config.getReportConfigRevision();
      int configId = config.getReportConfigId();
      String cohortId = config.getCohortId();

      int responseMetaId = ContentReader.contentInt(json, "metaId");

      int responseConfigId = ContentReader.contentInt(json, "config_id");

      String responseCohortId = ContentReader.contentString(json, "cohort_id", "");
      ConfigSnapshot.Builder builder = new ConfigSnapshot.Builder();
      builder.configId = configId;
      builder.responseConfigId = responseConfigId;
      builder.cohortId = cohortId;
      builder.responseCohortId = responseCohortId;
      builder.metaId = metaId;
      builder.responseMetaId = responseMetaId;
      ConfigSnapshot snapshot = new ConfigSnapshot(builder);
      boolean updateOutdatedConfig = snapshot.metaId != snapshot.responseMetaId
          || snapshot.configId != snapshot.responseConfigId
          || !snapshot.cohortId.equals(snapshot.responseCohortId);
      if (!updateOutdatedConfig) {
        return 2;
      }

      boolean wroteFile = writeFile("default_config.json", configString);
      if (!wroteFile) {
        return -4;
      }

      registry.commit();

      return 1;
    } catch (IOException | JSONException | IllegalStateException e) {
      return -1;
    }
  }

  private boolean writeFile(String fileName, String data) {
    FileOutputStream outputStream = null;
    try {
      outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
      outputStream.write(data.getBytes());
    } catch (IOException | NullPointerException e) {
      return false;
    } finally {
      StreamCloser.close(outputStream);
    }
    return true;
  }
}
