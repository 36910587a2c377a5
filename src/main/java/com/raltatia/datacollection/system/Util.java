package com.raltatia.datacollection.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.raltatia.datacollection.ReportScheduler;
import com.raltatia.datacollection.Reporter;
import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.logo.LogoDetails;
import com.raltatia.datacollection.logo.LogoValues;
import com.raltatia.datacollection.measurements.interfaces.CellMeasurement;
import com.raltatia.datacollection.measurements.interfaces.MeasurementRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings({ "WeakerAccess", "SameParameterValue" })
public final class Util {

  public static String asString(Object object) {
    // Null or any non-String gives "".
    if (object == null || !(object instanceof String))
      return "";
    return (String) object;
  }

  public static int asInt(Object object) {
    // Null or any non-Integer gives -1, so a stored -1 looks the same as a missing value.
    if (object == null || !(object instanceof Integer))
      return -1;
    return (Integer) object;
  }
  public static long getFirstInstallTime(Context context) {
    try {
      String packageName = context.getPackageName();
      PackageManager packageManager = context.getPackageManager();
      return packageManager.getPackageInfo(packageName, 0).firstInstallTime;
    } catch (PackageManager.NameNotFoundException | NullPointerException e) {
      // 0 when the package info cannot be read.
      return 0L;
    }
  }

  public static int getTargetSdkVersion(Context context) {
    int targetSdkVersion = -1;
    try {
      String packageName = context.getPackageName();
      PackageManager packageManager = context.getPackageManager();
      targetSdkVersion = packageManager.getPackageInfo(packageName,
          0).applicationInfo.targetSdkVersion;
    } catch (PackageManager.NameNotFoundException | NullPointerException ignored) {
    }
    // -1 when the package info cannot be read.
    return targetSdkVersion;
  }

  public static String hmacSha256(String message, String key) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");

      // getBytes uses the platform default charset for both key and message.
      byte[] keyBytes = key.getBytes();
      SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "HmacSHA256");
      mac.init(secretKeySpec);

      byte[] signedBytes = mac.doFinal(message.getBytes());
      // Flag 0 is Base64.DEFAULT, which ends with a newline. The 32-byte MAC encodes to 44 chars
      // plus '\n', and trim removes the newline.
      byte[] digest = Base64.encode(signedBytes, 0);

      return new String(digest).trim();
    } catch (NoSuchAlgorithmException | InvalidKeyException ignored) {
      return "";
    }
  }


  public static boolean isJobServiceSupported() {
    // Needs API 26 or higher and the config flag on.
    if (Build.VERSION.SDK_INT < 26)
      return false;
    return ConfigRegistry.getInstance().config.isEnabled();
  }

  public static void initSingletons(Context context) {
    LogoDetails provider = LogoDetails.getInstance(new LogoValues());
    String logoUrl = provider.first();
    // Each instance is created only once. Later calls keep the existing ones, so the context and
    // logo URL only matter on the first call.
    if (Reporter.instance == null) {
      Reporter.instance = new Reporter(context, logoUrl);
    }
    Reporter reporter = Reporter.instance;
    if (ReportScheduler.instance == null) {
      ReportScheduler.instance = new ReportScheduler(reporter);
    }
  }

  public static boolean isCompatibleMeasurement(MeasurementRecord record) {
    // The record must not be null. Only CellMeasurement types on API 24 or higher qualify.
    return CellMeasurement.class.isAssignableFrom(record.getClass())
        && Build.VERSION.SDK_INT >= 24;
  }

  public static TrafficCounts diff(TrafficCounts start, TrafficCounts end) {
    // End minus start in each direction; start rx 1000 and end rx 1500 gives 500.
    long rx = end.rxBytes - start.rxBytes;
    long tx = end.txBytes - start.txBytes;
    return new TrafficCounts(rx, tx);
  }

  public static boolean isThreadStopped(Thread th) {
    // A null thread counts as stopped.
    return th == null || th.isInterrupted();
  }

  private final static char[] HEX = "0123456789ABCDEF".toCharArray();
  public static char[] toHex(byte[] input) {
    // Two uppercase hex chars per byte, e.g. {0x0A, 0xFF} gives "0AFF".
    char[] r = new char[input.length*2];
    for (int i = 0; i < input.length; i++) {
      // The mask stops negative bytes from sign-extending: -1 becomes 255, which gives "FF".
      int v = input[i] & 0xFF;
      r[i*2 + 0] = HEX[v >>> 4];
      r[i*2 + 1] = HEX[v &  0xF];
    }
    return r;
  }

  public static String urlDecode(String value, String charset) {
    try {
      return URLDecoder.decode(value, charset);
    } catch (UnsupportedEncodingException unsupported) {
      // An unsupported charset returns the input undecoded.
      return value;
    }
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException ie) {
      // Sets the interrupt flag again so callers such as isThreadStopped still see it.
      Thread.currentThread().interrupt();
    }
  }
}
