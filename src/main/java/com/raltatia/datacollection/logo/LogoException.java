package com.raltatia.datacollection.logo;

public final class LogoException extends Exception {
  public LogoException() {
  }

  public LogoException(String str) {
    super(str);
  }
}
