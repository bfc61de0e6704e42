package com.obsalio.mobile;

import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;

import com.obsalio.mobile.util.StringUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exception crash reporter of the Obsalio SDK, do not use in any way!
 * 
 * Used only to track uncaught exceptions happening in your production code.
 * 
 */
public final class ObsalioExceptionReporter {
	private static final String LOG_TAG_NAME = "Obsalio Analytics";

	private ObsalioExceptionReporter.UncaughtHandler outerHandler;

	/**
	 * Reinstalls the reporter if another default handler has replaced it, then returns the
	 * reporter behind whichever handler is now installed.
	 */
	private static ObsalioExceptionReporter getInstance() {
		UncaughtHandler excHandler = null;
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtHandler)) {
			register();
		}

		excHandler = (UncaughtHandler) Thread.getDefaultUncaughtExceptionHandler();
		return excHandler.exceptionReporter;
	}

	/**
	 * The previous default handler is wrapped, not replaced. A second call finds an
	 * UncaughtHandler already set and does nothing, so the wrapper never wraps itself.
	 */
	static void register() {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		if (!(handler instanceof UncaughtHandler)) {
			ObsalioExceptionReporter reporter = new ObsalioExceptionReporter(handler);
			Thread.setDefaultUncaughtExceptionHandler(reporter.outerHandler);
		}
	}

	private ObsalioExceptionReporter(Thread.UncaughtExceptionHandler defaultHandler) {
		outerHandler = new UncaughtHandler(defaultHandler);
	}

	private class UncaughtHandler implements Thread.UncaughtExceptionHandler {

		private Thread.UncaughtExceptionHandler masterHandler;

		private ObsalioExceptionReporter exceptionReporter;

		private UncaughtHandler(Thread.UncaughtExceptionHandler defaultHandler) {
			masterHandler = defaultHandler;
			exceptionReporter = ObsalioExceptionReporter.this;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// The report is built first, then the exception goes to the previous handler so its
			// usual crash handling still runs.
			sendExceptionReport(thread, ex, false);

			masterHandler.uncaughtException(thread, ex);
		}
	}

	public static void sendExceptionReport(Thread thread, Throwable exception) {
		ObsalioExceptionReporter.getInstance().sendExceptionReport(thread, exception, true);
	}

	/**
	 * Sends an event to Obsalio server which contains the detail of the
	 * exception occurred in your application. It automatically kills the scope
	 * of your application(only if this event is an uncaught exception) where
	 * the exception occurs to make sure that it completes its job properly in
	 * background. Do not use in any way.
	 */
	private void sendExceptionReport(Thread thread, Throwable exception, boolean isHandled) {
		// Only uncaught reports (isHandled false) call killApp, and they do so before the report
		// is built.
		if (!isHandled) {
			AppLifeCycleTracker.getInstance().killApp();
		}
		final Writer writer = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(writer);
		exception.printStackTrace(printWriter);
		String stackTrace = writer.toString();

		String date = DateFormat.format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", new Date()).toString();

		JSONObject exceptionDetails = new JSONObject();
		try {
			String cause = null;
			if (exception.getCause() != null) {
				cause = exception.getCause().getClass().getName();
			}
			// "exn" names the cause's class when there is a cause; otherwise it names the
			// exception's own class. "em" falls back to the class name when the message is blank.
			exceptionDetails.putOpt("exn", StringUtils.isNotBlank(cause) ? cause : exception.getClass().getName());
			exceptionDetails.putOpt("date", date);
			exceptionDetails.putOpt("threadName", thread.getName());
			exceptionDetails.putOpt("st", stackTrace);
			exceptionDetails.putOpt("em",
					StringUtils.isNotBlank(exception.getMessage()) ? exception.getMessage() : exception.getClass()
							.getName());

			exceptionDetails.putOpt("availableMemory", getAvailableInternalMemorySize());
			exceptionDetails.putOpt("totalMemory", getTotalInternalMemorySize());

			exceptionDetails.putOpt("ih", isHandled);
		} catch (JSONException e) {
			Logging.error(LOG_TAG_NAME, "Creating exception report is failed. JSON error.");
		}

		try {
			Logging.info(LOG_TAG_NAME, "Exception report is sending now..");
			ObsalioEvent.sendEvent("nm:AppExceptionEvent", exceptionDetails);
		} catch (ObsalioException ex) {
			Logging.error(LOG_TAG_NAME, "Sending exception report is failed.", ex);
		}
	}

	/**
	 * Determining the available memory
	 * 
	 * @return Available internal memory in bytes
	 */
	private long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		@SuppressWarnings("deprecation")
		long blockSize = stat.getBlockSize();
		@SuppressWarnings("deprecation")
		long availableBlocks = stat.getAvailableBlocks();
		// These are bytes of the data directory's file system, not RAM: for example, 1000
		// available blocks of 4096 bytes give 4,096,000.
		return availableBlocks * blockSize;
	}

	/**
	 * Determining the total memory of the device
	 * 
	 * @return Total internal memory in bytes
	 */
	private long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		@SuppressWarnings("deprecation")
		long blockSize = stat.getBlockSize();
		@SuppressWarnings("deprecation")
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

}
