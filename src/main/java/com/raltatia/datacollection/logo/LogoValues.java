package com.raltatia.datacollection.logo;

public final class LogoValues {
  public String first;
  public String second;
  public String third;
  public String fourth;

  static String decodeChars(String src) {
    int len = src.length();
    if (len == 0 || len % 2 != 0) {
      return null;
    }
    try {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < len; ) {
        sb.append((char) (Integer.decode("0x" + src.charAt(i++) + src.charAt(i++)).intValue()));
      }
      return sb.toString();
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
