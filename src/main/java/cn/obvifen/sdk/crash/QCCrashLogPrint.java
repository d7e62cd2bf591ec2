/*
 * Keeps one lazily created singleton that holds an output stream to a crash log file open for the
 * life of the process. initPrint resolves the file under the storage root that CommMessage returns
 * and opens the stream once. printCrash and printCrux then append framed text and flush after
 * every write. Until a stream exists, both print methods only log an error and drop their input.
 * printCrash also records a crash flag through MobileSignHelper.
 */
package cn.obvifen.sdk.crash;

import android.content.Context;
import android.util.Log;

import cn.obvifen.sdk.login.utils.MobileSignHelper;
import cn.obvifen.sdk.utils.CommMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 一直保持打开文件的状态，而不是每次都打开
 */

public class QCCrashLogPrint {
	private static QCCrashLogPrint instance = null;
	private String crashFile = "";
	private Context mcontext = null;
	private FileOutputStream crashOstream = null;
	private String TAG = "QCCrashLogPrint";	
	private String logfile = "qc_crash.log";

	public static QCCrashLogPrint getInstance() {
		if (instance == null){
			instance = new QCCrashLogPrint();
		}
		return instance;
	}

	private QCCrashLogPrint() {

	}
	
	public void initPrint(Context context) {
		mcontext = null;
	
		String logdir = CommMessage.GetSdcardRootPath(context);
		if(logdir == null || logdir.equals("")){
			Log.e(TAG, "GetSdcardRootPath return null or nil");
			return;
		}
	
		// The subdirectory is appended directly, so logdir must end with a separator; for example,
		// "/sdcard/" gives "/sdcard/obvifen/qc_crash.log".
		crashFile = logdir+"obvifen/"+logfile;
		createStream(crashFile);
	}
	
	//创建文件输出流
	private void createStream(String filepath){
		// Once a stream exists, later calls return here. The file is therefore reset and the
		// header written only on the first successful open in each process.
		if(crashOstream != null){
			return ;
		}
    	try {
	    	//文件生成
    		File file = new File(filepath);
	    	// A missing file only needs its parent directories created. An existing file is
	    	// deleted and recreated, so each run starts with an empty log instead of appending to
	    	// the previous one.
	    	if(file.exists() == false)
	    	{
	    		File logDir = new File(file.getParent());
	    		//创建目录
	    		logDir.mkdirs();
	    	}else{
	    		//删除文件
	    		file.delete();
	    		//创建新文件
	    		file.createNewFile();
	    	}
	    	//创建文件输出流
    		crashOstream = new FileOutputStream(file);
    		String strChangeLine = "\n\n\n";
    		//写入内容
    		crashOstream.write(strChangeLine.getBytes());
    		String strBegin = "---------------------------------------------------------------------------\n";
    		//写入内容
    		crashOstream.write(strBegin.getBytes());
    		crashOstream.flush();
    	}
    	catch (Exception e) {
    		// Nothing is rethrown. If opening fails, crashOstream stays null and the print methods
    		// drop their input. If only the header writes fail, the stream stays set and later
    		// prints still use it.
    		e.printStackTrace();
    	}
	}

    public void printCrash(String crashinfo)
    {
    	if(crashOstream == null){
    		Log.e(TAG, "crashFile is nil");
    		return ;
    	}
    	if(crashFile == null || crashFile.equals("")){
    		Log.e(TAG, "crashFile is nil");
    		return ;
    	}
 
        // Begin and end markers wrap each report so that several crashes in one file can be told
        // apart.
        String finalinfo = "\nQCCrash===========infobegin\n\n"
            + "[crashinfo] "+crashinfo+"\n"
            + "QCCrash===========infoend\n\n";
        try {
			// If the write or flush throws, the Log call and the "iscrash" flag update below are
			// both skipped.
			crashOstream.write(finalinfo.getBytes());
			crashOstream.flush();        
			Log.e(TAG, finalinfo);
			//标记应用程序是否有崩溃
			MobileSignHelper.updateKeyValue("iscrash", "1");
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void printCrux(String log) {
    	if(crashOstream == null){
    		Log.e(TAG, "crashFile is nil");
    		return ;
    	}
    	if(crashFile == null || crashFile.equals("")){
    		Log.e(TAG, "crashFile is nil");
    		return ;
    	}
        
        // No newline separates the log text from the markers, so the text shares their line unless
        // it carries its own line breaks.
        String info = "\nPACE=====================begin" + log +"PACE=====================end\n";
        try {
			crashOstream.write(info.getBytes());
			crashOstream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
