package com.raltatia.datacollection.logo;

public interface LogoProvider {
  String first();

  String second();

  String third();
}
