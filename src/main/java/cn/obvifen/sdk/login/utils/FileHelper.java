package cn.obvifen.sdk.login.utils;

import android.os.Environment;

import cn.obvifen.sdk.common.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * downloaded file handler
 */
public class FileHelper {
    /**
     * parse the file name of the url given
     *
     * @param url
     * @return the file name or null
     */
    public static String getFileNameFromUrl(String url) {
        // getFile keeps the query, so a path of /dl/app.apk gives app.apk, but /dl/app.apk?v=2
        // gives app.apk?v=2. Returns null for a malformed URL.
        try {
            URL mUrl = new URL(url);
            return new File(mUrl.getFile()).getName();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * query whether the file download is completed
     *
     * @param savePath the directory to save
     * @param fileName the name of your file
     * @return true, if the file has been downloaded; otherwise return false
     */
    public static boolean isFileSaved(String savePath, String fileName) {
        // savePath is joined to the storage root by plain string concatenation, so it must start
        // with a separator, as in "/Download". Only existence is checked, not size.
        File mFile = new File(Environment.getExternalStorageDirectory().toString() + savePath, fileName);
        return mFile.exists();
    }

    /**
     * save stream
     *
     * @param savePath saving directory path
     * @param fileName saving file name
     * @return @OutputStream
     */
    public static OutputStream getOutputStreamFromSdcard(String savePath, String fileName) {
        // Returns null when external storage is not mounted or the file cannot be created.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        OutputStream out;
        try {
            File mFile = new File(Environment.getExternalStorageDirectory().toString() + savePath, fileName);
            File parent = mFile.getParentFile();
            if (!parent.exists())
                parent.mkdirs();
            // Any old file is removed so the stream always starts empty. The caller must close the
            // returned stream.
            if (mFile.exists())
                mFile.delete();
            mFile.createNewFile();
            out = new BufferedOutputStream(new FileOutputStream(mFile));
        } catch (Exception e) {
            Logger.print_red(e.getLocalizedMessage());
            return null;
        }
        return out;
    }

    public static File saveFileToSdcard(InputStream input, String savePath, String fileName) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File mFile = new File(Environment.getExternalStorageDirectory().toString() + savePath, fileName);
        try {
            File parent = mFile.getParentFile();
            if (!parent.exists())
                parent.mkdirs();
            if (mFile.exists())
                mFile.delete();
            mFile.createNewFile();
            // Copies in 4 KB chunks, then closes both streams, including the caller's input.
            byte[] buf = new byte[1024 * 4];
            int n = 0;
            try (BufferedInputStream in = new BufferedInputStream(input);
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(mFile))) {
                while ((n = in.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, n);
                }
                out.flush();
            }
        } catch (Exception e) {
            Logger.print_red(e.getLocalizedMessage());
            // A partly written file is removed, so a saved file is only ever left behind after a
            // full copy.
            if (mFile.exists())
                mFile.delete();
            return null;
        }
        return mFile;
    }

}
