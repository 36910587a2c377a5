/*
 * Animator listener that drives the latency readout. For each new integer step it either fetches
 * the measured latency from the speed test, rebuilds the ticker's display range around it and
 * shows it, or shows a random value from that range while the test runs. It writes into the
 * fragment's indicatorIndex and the ticker's shared fields.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.animation.ValueAnimator;

import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;

final class LatencyTickListener
	implements ValueAnimator.AnimatorUpdateListener
{
	LatencyTickListener(final SpeedTestFragment fragment, final DimensionUtils.ProgressTicker progressTicker)
	{
		this.fragment = fragment;
		this.progressTicker = progressTicker;
		step = -1;
		latency = -1;
		shownLatency = -1L;
	}
	
	public final void onAnimationUpdate(final ValueAnimator valueAnimator)
	{
		step = ((Integer)valueAnimator.getAnimatedValue()).intValue();
		// The animator calls back on every frame, so work is done only when the integer step
		// changes, and that step is mirrored into fragment.indicatorIndex.
		if (step != fragment.indicatorIndex)
		{
			fragment.indicatorIndex = step;
			if (fragment.speedTest != null)
			{
				// The first new step finds the test not yet marked complete and fetches the
				// latency; later steps take the random branch until step 30 fetches it again.
				if (!fragment.speedTest.isComplete() || step == 30)
				{
					fragment.speedTest.markComplete();
					latency = fragment.speedTest.getMinMedianLatency();
					// Recompute the range around the measured latency
					if (latency >= 0L)
					{
						progressTicker.baseLatency = latency;
						final float latencyValue = latency;
						// For example, a latency of 100 with both jitters at 0.2 gives an upper
						// bound of 120, a lower bound of 80 and a range of 40; a negative latency
						// leaves the old range in place.
						progressTicker.upperBound = Math.round((DimensionUtils.ProgressTicker.upperJitter + 1.0F) * latencyValue);
						progressTicker.lowerBound = Math.round(latencyValue * (1.0F - DimensionUtils.ProgressTicker.lowerJitter));
						progressTicker.range = progressTicker.upperBound - progressTicker.lowerBound;
					}
					SpeedTestFragment.showLatency(fragment, latency);
					return;
				}
				// While the test runs, show a random value inside the current range
				shownLatency = progressTicker.baseLatency > 0L && progressTicker.range != 0L
						? Math.max(1L, progressTicker.lowerBound + DimensionUtils.getRandom().nextInt((int)progressTicker.range))
						: -1L;
				// The random value lies between lowerBound and lowerBound + range - 1 and is at
				// least 1; a base latency of 0 or less, or a zero range, gives -1 instead.
				SpeedTestFragment.showLatency(fragment, (int)shownLatency);
			}
		}
	}
	
	int step;
	int latency;
	long shownLatency;
	final SpeedTestFragment fragment;
	final DimensionUtils.ProgressTicker progressTicker;
}
