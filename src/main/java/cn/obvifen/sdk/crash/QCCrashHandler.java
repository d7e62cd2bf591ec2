/*
 * Installs itself as the default uncaught-exception handler and logs each crash's stack trace
 * through QCCrashLogPrint. It then passes the crash to the handler it replaced, or prints the
 * trace when there was none.
 */
package cn.obvifen.sdk.crash;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：把崩溃信息写入 obvifen/qc_crash.log（下次启动时上报），再交给原来的处理器
 */
public class QCCrashHandler implements Thread.UncaughtExceptionHandler {
	private static QCCrashHandler instance = null;
	private Thread.UncaughtExceptionHandler defaultHandler = null;

	private QCCrashHandler() {

	}

	public static QCCrashHandler getInstance() {
		if (instance == null) {
			instance = new QCCrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		QCCrashLogPrint.getInstance().initPrint(context);
		// The check keeps a second init from saving this handler as its own predecessor, which
		// would make every crash call itself in a loop.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		QCCrashLogPrint.getInstance().printCrash(Log.getStackTraceString(ex));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}
}
