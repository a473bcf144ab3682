/*
 * Checks that the factory's executor runs work on threads named CarThread plus a number at the
 * requested priority, and that a throwing task is logged under the tag TaskExecutorFactory while
 * later tasks still run.
 */
package com.ralnenix.lib;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorFactoryTest {

	@Test
	public void namedThreadsOfThePriorityAndAnUncaughtExceptionIsLoggedNotFatal() throws Exception {
		ExecutorService exe = new TaskExecutorFactory().getExecutor(Thread.MIN_PRIORITY);
		Callable<String> who = () -> Thread.currentThread().getName() + " " + Thread.currentThread().getPriority();
		assertEquals("CarThread1 1", exe.submit(who).get());
		exe.execute(() -> {
			throw new IllegalStateException("boom");
		});
		// The exception is thrown on a worker thread after execute() has returned, so the test
		// polls every 10 ms for up to 5 s before reading the log.
		long end = System.currentTimeMillis() + 5000;
		while (ShadowLog.getLogsForTag("TaskExecutorFactory").isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(true, ShadowLog.getLogsForTag("TaskExecutorFactory").get(0).msg
				.matches("CarThread\\d Exception java.lang.IllegalStateException: boom"));
		assertEquals(true, exe.submit(who).get().matches("CarThread\\d 1"));
	}
}
