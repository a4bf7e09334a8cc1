package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.RemoteViews;

import com.valberen.gde.logging.GDEExceptionHandler;
import com.valberen.gde.settings.GenericSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 15: a crash is written, offered at the next start, and "Never" is honoured. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	/**
	 * JUnit builds a new instance for each test, so this holds the default handler as it was
	 * before the test changed it.
	 */
	private final Thread.UncaughtExceptionHandler mPrevious = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		// Restores the default handler so the chain built here does not reach the next test.
		Thread.setDefaultUncaughtExceptionHandler(mPrevious);
	}

	/** A worker thread of the running launcher dies; the phone's own handler (here a no-op) ends the chain. */
	private static void crash() throws InterruptedException {
		// The thread ends by throwing, so the default handler is what sees the exception.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		worker.start();
		// Join, so the handler has written the trace before it is checked.
		worker.join();
	}

	@Test
	public void crashIsReportedAtNextStartAndNeverIsHonoured() throws Exception {
		Thread.UncaughtExceptionHandler phone = (t, e) -> { };
		Thread.setDefaultUncaughtExceptionHandler(phone);
		Context app = RuntimeEnvironment.getApplication();
		File trace = new File(app.getFilesDir(), "stack.trace");
		// Three GDE instances are created in turn, and each one installs its handler.
		ActivityController<GDE> running = Host.start().recreate().recreate();
		// Each destroyed GDE hands back the handler it replaced, so one handler stands before the phone's.
		assertSame(phone, ((GDEExceptionHandler) Thread.getDefaultUncaughtExceptionHandler()).defaultUEH);
		crash();
		assertTrue(trace.exists());

		running.pause().stop().destroy();
		running = Host.start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GDE Error Report", shadowOf(dialog).getTitle().toString());
		assertEquals("Send", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		Button never = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Never", never.getText().toString());
		// The trace is removed once it is offered.
		assertFalse(trace.exists());
		never.performClick();
		// Runs the work the Never click posts.
		shadowOf(Looper.getMainLooper()).idle();

		crash();
		assertTrue(trace.exists());
		running.pause().stop().destroy();
		// A new process loads the saved settings.
		GenericSettings.EXCEPTION_SHOW_DIALOG = true;
		GDEApplication.getInstance().getSettings().Load();
		Host.start();
		// Still the first dialog, so no new report was offered.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		// The trace is removed even when no dialog is shown.
		assertFalse(trace.exists());
	}

	/** A widget's remote views failing on the main thread end its loop: the crash is written and passed on, as on a worker it is ignored. */
	@Test
	public void widgetFailureOnMainThreadReachesPhoneHandler() {
		List<Throwable> passedOn = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		Host.start();
		Throwable failure = new RuntimeException(new RemoteViews.ActionException("update failed"));
		// On a thread other than main, the failure is not passed on.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread(), failure);
		assertTrue(passedOn.isEmpty());

		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), failure);
		assertEquals(List.of(failure), passedOn);
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "stack.trace").exists());
	}
}
