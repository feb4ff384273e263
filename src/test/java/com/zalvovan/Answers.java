package com.zalvovan;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/** Waits (5 s at most) for the answer that an SDK listener sets on the main looper, idling the looper meanwhile. */
public final class Answers {
	private Answers() {}

	public static <T> T await(AtomicReference<T> answer) throws InterruptedException {
		for (int i = 0; i < 500 && answer.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no answer", answer.get());
		return answer.get();
	}
}
