package org.alvinia.common.singeltons.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

import org.alvinia.common.utils.Utils;

/**
 * Dedication Manager handles the Download of a dedication file and keeps it in local storage.
 *
 */
public class DedicationDownloader extends AsyncTask<String, Void, String> {

    /**
     * The request URL is this path plus the lowercased extension given to Init.
     */
    private final String SERVER_PATH = Utils.serverUrl("https://dedication-host.example/dedication/");
    public static String DEBUG_TAG = "DedicationManager";
    public static final String ERROR_FILE = "ERROR";

    private Context mContext;
    private String sLocalFileName;
    private String sServerExtension;
    private static final String LOCAL_DIR = "dafs";

    /**
     * Init must be called before execute(), because doInBackground reads the fields it sets.
     */
    public DedicationDownloader() {}

    /**
     * Initialize the Params of the DedicationManager
     * @param aContext : Application Context
     * @param aFileName :  simple file name
     * @param aEx : simple file extension
     */
    public void Init(Context aContext, String aFileName, String aEx) {
        mContext = aContext;
        sLocalFileName = aFileName;
        sServerExtension = aEx.toLowerCase(Locale.US);
    }

    /**
     * Returns the local file path of the dedication file,
     * downloading it from the server first if it is not stored locally.
     */
    @Override
    protected String doInBackground(String... urls) {
        // get file path locally:
        String localPath = GetDafAbsoultPathFromLocalStorage();
        // A stored copy is returned without contacting the server, so once the file exists it is
        // never downloaded again.
        if (localPath == null) {
            //File does not exist locally yet
            return DownloadFromServer();
        }
        return localPath;
    }

    /**
     * MAIN METHOD
     * This method will download the REQUESTED DAF, according to file name and extension
     * And write it into the local storage
     *
     * @return the local file path if the download was successful, otherwise null
     */
    private String DownloadFromServer() {
        try {
            // The server file is chosen only by extension, but it is saved under the local file
            // name.
            URL fileUrl = new URL(SERVER_PATH + sServerExtension);

            File Dir = new File(mContext.getFilesDir(), LOCAL_DIR);
            Dir.mkdirs();
            File file = new File(Dir, sLocalFileName);
            file.exists();

            long startTime = System.currentTimeMillis();
            Log.d("httpManager", "download begining");
            Log.d("httpManager", "download url:" + fileUrl);
            Log.d("httpManager", "downloaded file name:" + Dir + sLocalFileName);
			/* Open a connection to that URL. */
            URLConnection ucon = fileUrl.openConnection();
			/*
			 * Define InputStreams to read from the URLConnection.
			 */
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            // The whole file is read into memory before the output file is opened. A read failure
            // therefore returns null without creating the file, and the next call tries the
            // download again.
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
			/* Write the bytes read to the local file. */
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baf.toByteArray());
            fos.flush();
            fos.close();
            Log.d("httpManager", "download ready in" + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
            return "file:///" + file.getAbsolutePath();

        } catch (IOException e) {
            // On any I/O failure the task result is null.
            Log.d("httpManager", "Error: " + e);
            return null;
        }

    }

    /**
     * this method will check if the daf is downloaded from network and found under the InternalDir of Application
     *
     * @return the local file path if the file is found as described, otherwise null
     */
    private String GetDafAbsoultPathFromLocalStorage() {
        File Dir = new File(mContext.getFilesDir(), LOCAL_DIR);
        Dir.mkdirs();
        File file = new File(Dir, sLocalFileName);
        if (file.exists()) {
            return "file:///" + file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * The server's last-modified lookup is not implemented.
     *
     * @return always -1
     */
    public static long UrlLastModified(String url) {
        return -1;
    }

    /**
     * The argument is treated as a file-system path. Returns the modification time in
     * milliseconds, or 1 when the file does not exist.
     */
    public static long LocalLastModified(String path) {
        // get local file last modified date
        File file = new File(path);
        if (file.exists()) {
            Date d = new Date(file.lastModified());
            return d.getTime();
        }
        return 1;
    }


    /**
     * Deletes the whole "dafs" folder with a shell "rm -r". exec does not wait for it to finish,
     * and all errors are ignored.
     */
    public static void DeleteCacheFiles(Context context) {
        try {
            File dir = new File(context.getFilesDir(), LOCAL_DIR);
            if (dir.exists()) {
                String deleteCmd = "rm -r " + dir.getAbsolutePath();
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(deleteCmd);
                } catch (IOException e) {
                }
            }
        } catch (Exception e) {
        }
    }

}
