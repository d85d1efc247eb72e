/*
 * Tests CommonOgury.ReloadAdScheduler on its own, counting its listener's calls in reloads and
 * maxReached; these start at zero in each test because JUnit creates a new instance per test.
 */
package com.sysafen.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysafen.thirdparty.common.CommonOgury.ReloadAdScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReloadAdSchedulerTest
{
	private int reloads = 0;
	private int maxReached = 0;

	private ReloadAdScheduler scheduler(int maxReloads)
	{
		// These values give waits of 1000 + 30000 × 2^n: 31000, 61000 and then 121000 ms for n =
		// 0, 1, 2.
		return new ReloadAdScheduler.Builder()
				.setMaxReloads(maxReloads)
				.setStartReloadDelay(1000)
				.setReloadDelay(30000)
				.setNextDelayMultiplier(2)
				.setListener(new ReloadAdScheduler.ReloadAdSchedulerListener() {
					@Override
					public void onReloadAd() { reloads++; }

					@Override
					public void onMaxReloadAttemptsReached() { maxReached++; }
				})
				.build();
	}

	/** Schedules the next attempt and checks that it fires after exactly delayMs. */
	private void assertNextAttemptWaits(ReloadAdScheduler scheduler, long delayMs)
	{
		int before = reloads;
		scheduler.scheduleNextAttempt();
		Host.idle(delayMs - 1);
		assertEquals(before, reloads);
		Host.idle(1);
		assertEquals(before + 1, reloads);
	}

	@Test
	public void delaysGrowByTheMultiplierUntilMaxReloads()
	{
		ReloadAdScheduler scheduler = scheduler(3);
		assertFalse(scheduler.isActive());
		assertNextAttemptWaits(scheduler, 31000);
		assertTrue(scheduler.isActive());
		assertNextAttemptWaits(scheduler, 61000);
		assertNextAttemptWaits(scheduler, 121000);
		scheduler.scheduleNextAttempt();
		// With all three reloads used, each further call reports max reached instead of
		// scheduling, hence maxReached 2 and no fourth reload.
		scheduler.scheduleNextAttempt();
		Host.idle(1000000);
		assertEquals(3, reloads);
		assertEquals(2, maxReached);
	}

	@Test
	public void resetCancelsThePendingRetryAndRestartsTheCount()
	{
		ReloadAdScheduler scheduler = scheduler(1);
		assertNextAttemptWaits(scheduler, 31000);
		scheduler.reset();
		assertFalse(scheduler.isActive());
		scheduler.scheduleNextAttempt();
		// Cancels the attempt just scheduled and zeroes the count, so the next wait is 31000 ms
		// again and maxReached stays 0 despite maxReloads 1.
		scheduler.reset();
		Host.idle(1000000);
		assertEquals(1, reloads);
		assertNextAttemptWaits(scheduler, 31000);
		assertEquals(0, maxReached);
	}
}
