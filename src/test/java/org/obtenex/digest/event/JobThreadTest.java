/*
 * Checks that a JobThread keeps working after an asyncExec job throws: a later syncExec job must
 * still run before the assertion reads its flag.
 */
package org.obtenex.digest.event;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class JobThreadTest {

	@Test(timeout = 10000)
	public void runsLaterJobsAfterOneThrows() {
		JobThread thread = new JobThread("test jobs");
		thread.start();
		thread.asyncExec(() -> {
			throw new IllegalStateException("failing job");
		});
		AtomicBoolean ran = new AtomicBoolean();
		thread.syncExec(() -> ran.set(true));
		assertTrue(ran.get());
	}
}
