package com.raltatia.datacollection.upload;

import java.util.Timer;
import java.util.TimerTask;

public final class LastRunResetTask extends TimerTask {
  final Timer timer;
  final UploadPolicy policy;

  public LastRunResetTask(UploadPolicy policy, Timer timer) {
    this.policy = policy;
    this.timer = timer;
  }

  @Override
  public final void run() {
    UploadPolicy.resetLastRun();
    this.timer.cancel();
  }

}
