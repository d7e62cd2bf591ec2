/*
 * A pluggable logger: create stores three strategy objects (one names a priority, one formats a
 * line, one owns the output) and then opens the output on a path under an app storage root. Each
 * log call turns the priority into a name with getPriorityName, builds a line with makePrintText,
 * hands it to printText and returns it. create must succeed before any logging, and destroy closes
 * the output and clears the strategies. The static context from InitContext picks the storage root
 * shared by every instance. Lower numbers are more severe, from 0 for fatal up to 800 for not set.
 */
package cn.obvifen.sdk.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class JavaLog {
    /**
     * The constants step by 100, so a namer can sort any int into a band by comparing against
     * thresholds.
     */
    public static final int PRIORITY_NOTSET		=800;
    public static final int PRIORITY_DEBUG		=700;
    public static final int PRIORITY_INFO		=600;
    public static final int PRIORITY_NOTICE		=500;
    public static final int PRIORITY_WARNING	=400;
    public static final int PRIORITY_ERROR		=300;
    public static final int PRIORITY_CRIT		=200;
    public static final int PRIORITY_ALERT		=100;
    public static final int PRIORITY_FATAL		=0;

    interface PriorityNames{
        String getPriorityName(int priority);
    }
    interface PrintLayout{
        String makePrintText(String priority, String cate, String text);
    }
    interface PrintStream{
        boolean createStream(String filepath);
        void destroyStream();
        void printText(String text, String ext);
    }

    PriorityNames m_PriorityNames;
    PrintLayout m_PrintLayout;
    PrintStream m_PrintStream;

    private String m_Cate = "";
    /**
     * True only after create has opened the stream; destroy resets it.
     */
    private boolean m_Created = false;

    /**
     * The fields are assigned before the null check, so a failed create leaves them set but
     * m_Created false. The file path is relative to GetSdcardRootPath: "a.log" becomes "<files
     * dir>/obvifen/a.log", or stays "a.log" when no context was set.
     */
    public boolean create( String cate, String filepath, PrintStream stream, PriorityNames priorityNames, PrintLayout printLayout)
    {
        m_Cate = cate;
        m_PriorityNames = priorityNames;
        m_PrintLayout = printLayout;
        m_PrintStream = stream;
        if( m_PriorityNames == null || m_PrintLayout == null || m_PrintStream == null )
            return false;
        String lc_filepath = GetSdcardRootPath() + filepath;
        if( !m_PrintStream.createStream(lc_filepath) )
            return false;
        m_Created = true;
        return true;
    }

    public void destroy()
    {
        // destroy may run before create or twice; when no stream is stored it only resets the
        // fields.
        if( m_PrintStream != null )
            m_PrintStream.destroyStream();
        m_PrintStream = null;
        m_PrintLayout = null;
        m_PriorityNames = null;
        m_Created = false;
    }

    public String log(int priority, String cate, String text)
    {
        // Depends on create having stored non-null strategies. The extra argument to printText is
        // always passed empty.
        String lc_priorityName = m_PriorityNames.getPriorityName(priority);
        String lc_printText = m_PrintLayout.makePrintText(lc_priorityName,cate,text);
        m_PrintStream.printText( lc_printText, "");
        return lc_printText;
    }

    public String debug(String cate, String text)
    {
        // Each wrapper below fixes one priority constant and forwards to log.
        return log(PRIORITY_DEBUG,cate,text);
    }

    public String info(String cate, String text)
    {
        return log(PRIORITY_INFO,cate,text);
    }

    public String notice(String cate, String text)
    {
        return log(PRIORITY_NOTICE,cate,text);
    }

    public String warning(String cate, String text)
    {
        return log(PRIORITY_WARNING,cate,text);
    }

    public String error(String cate, String text)
    {
        return log(PRIORITY_ERROR,cate,text);
    }

    public String crit(String cate, String text)
    {
        return log(PRIORITY_CRIT,cate,text);
    }

    public String alert(String cate, String text)
    {
        return log(PRIORITY_ALERT,cate,text);
    }

    public String fatal(String cate, String text)
    {
        return log(PRIORITY_FATAL,cate,text);
    }

    private static Context sm_context = null;

    /**
     * The context is static, so set it once before any create. Without it GetSdcardRootPath
     * returns "" and log paths stay relative.
     */
    public static void InitContext(Context context) {
        sm_context = context;
    }

    public static String GetSdcardRootPath()
    {
        if( sm_context == null )
            return "";
        String rootDir = "";
        String state = Environment.getExternalStorageState();
        // Both the mounted and the read-only mounted states use the app's external files dir; any
        // other state falls back to the internal files dir.
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            //外部存储可用
            File file = sm_context.getExternalFilesDir(null);
            rootDir = file.getAbsolutePath();
        } else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            //外部存储可用，但是只能读
            File file = sm_context.getExternalFilesDir(null);
            rootDir = file.getAbsolutePath();
        } else {
            //外部存储不可用
            File file = sm_context.getFilesDir();
            rootDir = file.getAbsolutePath();
        }
        // Keeps exactly one separator before "obvifen/", so the result always ends in "/obvifen/".
        if( !rootDir.endsWith("/") )
            rootDir += '/';
        rootDir += "obvifen/";
        return rootDir;
    }

    private static native boolean nativeCppLogCreate(String fileName);
    private static native void nativeCppLog( String cate, int priority, String name, String text);
}
