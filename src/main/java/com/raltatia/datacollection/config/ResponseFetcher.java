package com.raltatia.datacollection.config;

import java.io.IOException;

public interface ResponseFetcher {
  Response fetch() throws IOException;
}
