package com.ellelia.calllog.util;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;

import com.ellelia.calllog.vo.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The error log: intercepts uncaught exceptions and writes their traces, and the traces the code
 * logs, to Constants.LOG_FILE on external storage.
 */
public class LogManager implements Thread.UncaughtExceptionHandler {
	private static final LogManager INSTANCE = new LogManager();
	private Thread.UncaughtExceptionHandler defaultHandler;

	private LogManager() {
	}

	public static LogManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Installs this as the default uncaught-exception handler; the one it replaces still gets
	 * each exception after it is logged.
	 */
	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		definedLog(getTrace(ex, true));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	public static File getFile() {
		return new File(Environment.getExternalStorageDirectory(), Constants.LOG_FILE);
	}

	/**
	 * Appends the text to the log file.
	 */
	public static void definedLog(String text) {
		try {
			FileWriter writer = new FileWriter(getFile(), true);
			writer.write(text);
			writer.write("\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stack trace as text; with withTime, headed by the time it is taken.
	 */
	public static String getTrace(Throwable e, boolean withTime) {
		StringWriter trace = new StringWriter();
		if (withTime) {
			trace.append(DateFormat.format("yyyy/MM/dd kk:mm:ss", System.currentTimeMillis())).append("\n");
		}
		e.printStackTrace(new PrintWriter(trace));
		return trace.toString();
	}
}
