/*
 * Polls the ExoPlayer once per second while the owning VideoPlayer is running and passes the
 * buffered percentage to the owner; polling ends after release clears the running flag.
 */
package com.raltatia.datacollection.measurements.video;

final class BufferMonitor implements Runnable {

    final VideoPlayer owner;
    final com.google.android.exoplayer2.Player player;

    BufferMonitor(VideoPlayer owner, com.google.android.exoplayer2.Player player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public final void run() {
        while (owner.running) {
            if (player != null) {
                int bufferedPercentage = player.getBufferedPercentage();
                long bufferedPosition = player.getBufferedPosition();

                owner.recordBufferingUpdate(bufferedPercentage);

                new StringBuilder("player bufferedPercentage [").append(bufferedPercentage).append("%]");
                new StringBuilder("player bufferedPosition   [").append(bufferedPosition).append("]");
            }
            try {
                // One-second interval; an interrupt is printed and polling goes on while running
                // stays true.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
