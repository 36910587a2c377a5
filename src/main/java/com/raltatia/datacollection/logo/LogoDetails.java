package com.raltatia.datacollection.logo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.R;

public final class LogoDetails implements LogoProvider {
  public String fourth;
  public LogoValues values;
  private String third;
  private String first;
  private String second;

  private LogoDetails() {
  }

  public static LogoDetails getInstance(LogoValues value) {
    LogoDetails instance = Holder.INSTANCE;
    instance.values = value;
    return instance;
  }

  @Override
  public final String first() {
    if (first == null) {
      load(values);
    }
    return first;
  }

  @Override
  public final String second() {
    if (second == null) {
      load(values);
    }
    return second;
  }

  @Override
  public final String third() {
    if (third == null) {
      load(values);
    }
    return third;
  }

  public synchronized final void load(LogoValues values) {
    if (third != null && first != null && second != null) {
      return;
    }
    int logoResId = R.raw.raltatia_logo;
    Context context = AppContext.context;
    if (context != null) {
      Bitmap bitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(logoResId));
      int w = bitmap.getHeight();
      int h = bitmap.getWidth();
      int seed = 4095 & bitmap.getPixel(h / 2, w / 2);
      int a = 171;
      int m = 30269;

      // Each character is built from the low bits of 5 non-black pixels; 'G' separates values
      int charCounter = 0;
      int step = 0;
      int value = 0;
      StringBuilder sb = new StringBuilder();
      while (true) {
        seed = a * seed % m;
        int color = bitmap.getPixel(seed % h, seed / h);
        if (((16777215 & color)) != 0) {
          if ((1 & color) != 0) {
            value += 1 << charCounter;
          }
          charCounter++;

          if (charCounter >= 5) {
            if (value >= 10) {
              value += 65 - 10;
            } else {
              value += 48;
            }

            char ch = (char) value;
            if (ch == 'G') {
              if (step == 0) values.first = LogoValues.decodeChars(sb.toString());
              else if (step == 1) values.second = LogoValues.decodeChars(sb.toString());
              else if (step == 2) values.third = LogoValues.decodeChars(sb.toString());
              else if (step == 3) values.fourth = LogoValues.decodeChars(sb.toString());
              step++;
              if (step == 4) {
                bitmap.recycle();
                break;
              }
              sb = new StringBuilder();
            } else {
              sb.append(ch);
            }
            charCounter = 0;
            value = 0;
          }
        }
      }
    }
    first = values.first;
    second = values.second;
    third = values.third;
    fourth = values.fourth;
  }

  private static final class Holder {
    private static final LogoDetails INSTANCE = new LogoDetails();
  }
}
