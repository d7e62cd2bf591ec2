/*
 * Sends each message to logcat and appends it to <filename>.log in a Logs folder under the app's
 * files directory, stamped with the time, a level letter and the tag. init must run first, and the
 * constructor calls it. init keeps the previous file's text in oldString, deletes that file and
 * clears logString, so each instance starts a new file. logString holds, in memory, every entry
 * written since init.
 */
package com.obvifen.platinfo.api;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

/**
 * This class is for saving a log of the program. The previous log file is read and deleted on init.
 */
public class LogToFile {
	private String TAG = "LogToFile";

	private String logPath = null;
	/**
	 * Level letters written into each line, so a call to d produces "<timestamp> d <tag> <msg>".
	 */
	private static final char VERBOSE = 'v', DEBUG = 'd', INFO = 'i', WARN = 'w', ERROR = 'e';
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd_HH-mm-ss", Locale.US);

	String filename = "";
	public String logString = "";
	String oldString = "";

	public LogToFile(Context context, String filename) {
		init(context, filename);
	}

	// 初始化
	public void init(Context context, String filename) {
		this.filename = filename;
		// Once this is set, writeToFile logs; while it is null, writeToFile refuses.
		logPath = getFilePath(context) + "/Logs";
		// 初始化时删除原来以前的日志文件
		String fileName = logPath + "/" + filename + ".log";
		// 判断log文件是否存在，存在则初始化其字符串
		if (fileIsExists(fileName)) {
			File logFile = new File(fileName);
			try {
				FileInputStream inputStream = new FileInputStream(logFile);
				byte[] buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
				inputStream.close();
				// 将字节数组转换成String
				oldString = EncodingUtils.getString(buffer, "UTF-8");
			} catch (Exception e) {
			}
			// The file is deleted even when reading failed, and oldString then keeps its previous
			// value.
			logFile.delete();
		}
		logString = "";
	}

	/**
	 * 
	 * @discription 获取存储路径，优先存储到sd卡
	 */
	private static String getFilePath(Context context) {
		String dirPath = "";
		// External app storage is used when it is mounted or is built in (not removable);
		// otherwise internal app storage is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			dirPath = context.getExternalFilesDir(null).getPath();
		} else {
			dirPath = context.getFilesDir().getPath();
		}
		return dirPath;
	}

	public void v(String tag, String msg) {
		Log.v(tag, msg);
		writeToFile(VERBOSE, tag, msg);
	}

	public void d(String tag, String msg) {
		Log.d(tag, msg);
		writeToFile(DEBUG, tag, msg);
	}

	public void i(String tag, String msg) {
		Log.i(tag, msg);
		writeToFile(INFO, tag, msg);
	}

	public void w(String tag, String msg) {
		Log.w(tag, msg);
		writeToFile(WARN, tag, msg);
	}

	public void e(String tag, String msg) {
		Log.e(tag, msg);
		writeToFile(ERROR, tag, msg);
	}

	private void writeToFile(char type, String tag, String msg) {
		if (null == logPath) {
			Log.e(TAG, "logPath == null ，未初始化LogToFile");
			return;
		}

		String fileName = logPath + "/" + filename + ".log";
		String log = dateFormat.format(new Date()) + " " + type + " " + tag + " "
				+ msg + "\n";
		// The in-memory copy gets a second newline after each entry, so entries there are
		// separated by a blank line while the file has none.
		logString += log;
		logString += "\n";

		File destDir = new File(logPath);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		FileOutputStream fos = null;
		BufferedWriter bw = null;

		try {
			// Append mode, so each call adds to the same file; the stream is opened and closed
			// again for every message.
			fos = new FileOutputStream(fileName, true);
			bw = new BufferedWriter(new OutputStreamWriter(fos));
			bw.write(log);
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Whether the file exists
	 */
	public static boolean fileIsExists(String strFile) {
		try {
			// A null path makes the File constructor throw NullPointerException, which this catch
			// turns into false.
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

}
