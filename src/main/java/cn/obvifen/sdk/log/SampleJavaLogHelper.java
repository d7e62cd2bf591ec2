/*
 * One object that fills all three JavaLog strategy roles, so it can be passed as stream, namer and
 * layout to its own create. createStream opens a file in append mode and writes a separator,
 * printText writes and flushes each line, and destroyStream closes the file. makePrintText stamps
 * each line with the current time, and getPriorityName maps a number to a label padded to seven
 * characters.
 */
package cn.obvifen.sdk.log;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SampleJavaLogHelper extends JavaLog implements JavaLog.PriorityNames, JavaLog.PrintLayout, JavaLog.PrintStream{

    @Override
    public boolean createStream(String filepath) {
        // A second createStream while a stream is open keeps the existing one: it writes no new
        // separator, and the new path is not used.
        if(m_Stream != null)
            return true;
        try {
            File file = new File(filepath);
            if( !file.exists() ) {
                // Parent directories are made only when the file is missing. If that fails,
                // FileOutputStream throws, and the catch below returns false.
                File mf = file.getAbsoluteFile().getParentFile();
                mf.mkdirs();
            }
            // Opening with true appends, so earlier runs are kept; the blank lines and dashed rule
            // mark where each new session starts.
            m_Stream = new FileOutputStream(file, true);
            String strChangeLine = "\n\n\n";
            m_Stream.write(strChangeLine.getBytes());
            String strBegin="------------------------------------------------------------------------------------------------------------------------------------------------------\n";
            m_Stream.write(strBegin.getBytes());
            m_Stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void destroyStream() {
        if(m_Stream == null)
            return;
        try {
            m_Stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        m_Stream = null;
    }

    @Override
    public void printText(String str, String ext) {
        try {
            // Flushing after each write puts every line in the file at once. On an I/O error the
            // trace is printed and that line is lost.
            m_Stream.write(str.getBytes());
            m_Stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public String makePrintText(String priority, String cate, String text) {
        // A new formatter is built on each call. Example: priority "INFO   ", cate "net", text
        // "ok" gives "INFO    <date time> [net]: ok" and a newline.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String date = sDateFormat.format(new Date());

        return String.format("%s %s [%s]: %s\n", priority, date,cate,text);
    }

    @Override
    public String getPriorityName(int priority) {
        // Thresholds are checked from highest down, so each band reaches up to the next constant:
        // 650 gives "INFO   ", 700 gives "DEBUG  ", 900 gives "NOTSET ", and only negative values
        // reach "UNKNOWN".
        if (priority >= PRIORITY_NOTSET) {
            return "NOTSET ";
        }
        if (priority >= PRIORITY_DEBUG) {
            return "DEBUG  ";
        }
        if (priority >= PRIORITY_INFO) {
            return "INFO   ";
        }
        if (priority >= PRIORITY_NOTICE) {
            return "NOTICE ";
        }
        if (priority >= PRIORITY_WARNING) {
            return "WARNING";
        }
        if (priority >= PRIORITY_ERROR) {
            return "ERROR  ";
        }
        if (priority >= PRIORITY_CRIT) {
            return "CRIT   ";
        }
        if (priority >= PRIORITY_ALERT) {
            return "ALERT  ";
        }
        if (priority >= PRIORITY_FATAL) {
            return "FATAL  ";
        }

        return "UNKNOWN";
    }

    private FileOutputStream m_Stream;
}
