package com.raltatia.datacollection.upload;

import java.util.Timer;
import java.util.TimerTask;

public final class FClosure extends TimerTask {
  final Timer timer;
  final UploadPolicy policy;

  public FClosure(UploadPolicy policy, Timer timer) {
    this.policy = policy;
    this.timer = timer;
  }

  @Override
  public final void run() {
    UploadPolicy.access$2100();
    this.timer.cancel();
  }

}
