package org.alvinia.common.singeltons.data;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.alvinia.R;
import org.alvinia.common.entitys.CachedDaf;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.utils.Decompress;
import org.alvinia.common.utils.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CacheManager keeps track of, and allows file-management of, the locally cached
 * media files.
 */
public class CacheManager {

    /**
     * Has two %s slots; getDafImageUrlFormat returns it with the slots still unfilled, so the
     * caller must supply both values.
     */
    private final String IMAGE_URL_FORMAT = "%s%s_1376.png";
    public static String SERVER_MEDIA_URL = "https://s3.amazonaws.com/com.dafapp.audio/";
    public static String SERVER_ZIP_URL = "https://s3.amazonaws.com/packages-test/";
    private static final String DEBUG_TAG = "CacheManager";
    private static final String EXT_INTRODUCTION = ".intro_720.mp4";
    private static final String EXT_SHIUR = ".shiur.zip";
    private static final String EXT_REVIEW = ".review_720.mp4";
    private static final String EXT_ALL = ".zip";
    private static final String FILE_TIMEPOINTS = "timepoints.json";
    private static final String LOCAL_SHIUR_VIDEO = "shiur.mp4";
    public static final String DAFS = "/dafs/";
    /**
     * Keyed by download title, e.g. "succah_2_shiur". An entry exists while a file is downloading
     * or waiting to be unzipped, and GetUriFromCache returns "" for it meanwhile.
     */
    private static Hashtable<String, DownloadInfo> mDownloads = new Hashtable<>();
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built instance.
     */
    private static volatile CacheManager instance = null;

    /**
     * Private constructor
     */
    private CacheManager(Context c) {
        mContext = c;
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    // The extra defaults to 0 when absent, and the check below ignores that value.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    if (downloadId > 0) {
                        DownloadManager dm = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        Uri uri = dm.getUriForDownloadedFile(downloadId);
                        // A null Uri is treated as a cancelled download.
                        if (uri == null) {
                            // Download is cancelled.
                            Toast.makeText(mContext, "Download Aborted", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String sPath = uri.getPath();
                        // Splits the path into its directory (keeping the trailing separator) and
                        // file name. For example, ".../dafs/succah_2/succah_2.shiur.zip" gives
                        // ".../dafs/succah_2/" and "succah_2.shiur.zip".
                        int nLastIndex = sPath.lastIndexOf(File.separator);
                        String sLocalDirPath = sPath.substring(0,nLastIndex+1);
                        String sFileName = sPath.substring(nLastIndex+1,sPath.length());
                        String[] arrFileNameParts = sFileName.split("\\.");
                        String sExt = arrFileNameParts[arrFileNameParts.length - 1];
                        String sDafName = arrFileNameParts[0]; //eg, succah

                        // Only archives are handled here. Plain mp4 downloads are removed from
                        // mDownloads in DafCacheDownloadAsyncTask.onProgressUpdate.
                        if (sExt.equals("zip")) {
                            // Shiur Downloaded. Unzip it.
                            DownloadInfo dlInfo = null;
                            // The table is keyed by title, not path, so the entry has to be found
                            // by comparing LocalFilePath with the downloaded path.
                            Enumeration e = mDownloads.elements();
                            while (e.hasMoreElements()) {
                                DownloadInfo dl = (DownloadInfo)e.nextElement();
                                if (dl.LocalFilePath.equals(sPath)) {
                                    dlInfo = dl;
                                    break;
                                }
                            }

                            Toast.makeText(mContext, mContext.getString(R.string.unzipping), Toast.LENGTH_SHORT).show();
                            // dlInfo is null when no entry matches, for example after a cancel.
                            // The unzip still runs, but no status text is updated.
                            if (dlInfo != null) {
                                dlInfo.StatusText.setText(mContext.getString(R.string.unzipping));
                            }
                            // The receiver runs on the main thread, so the unzip runs on a worker
                            // thread and what follows it back on the main thread.
                            final DownloadInfo dlUnzipped = dlInfo;
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    Decompress.unzip(sLocalDirPath, sFileName);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    if (dlUnzipped != null) {
                                        dlUnzipped.StatusText.setText("Done");
                                        dlUnzipped.StatusText.requestLayout();
                                    }

                                    try {
                                        if (dlUnzipped != null) {
                                            // Removing the entry makes GetUriFromCache return paths
                                            // for this daf again.
                                            RemoveDownloadingDaf(dlUnzipped.DownloadTitle);
                                        }
                                        File f = new File(sPath);
                                        f.delete();

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Log.e(DEBUG_TAG, "Can't delete the file after unzipping: " + ex.toString());
                                    }
                                    Toast.makeText(mContext, "Unzipping Complete", Toast.LENGTH_SHORT).show();
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        };

        // This receives every completed DownloadManager download, including ones not started here.
        // Any completed zip is unzipped into its own directory.
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public static CacheManager getInstance() {
        // Only works after getInstance(Context) has created the instance. Otherwise the
        // constructor gets a null context and registerReceiver fails.
        return getInstance(null);
    }

    /**
     * Obtain a singleton instance of CacheManager.
     * @param context Context
     * @return Instance of this class.
     */
    public static CacheManager getInstance(Context context) {
        // The context is used only on first creation; on later calls it is ignored.
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * If the daf is in the middle of a download, cancel it. If it is not, then download it.
     * @param DafMasechta Daf masechta
     * @param DafIndex dafindex
     * @param dType Download type
     * @param progressBar Progres bar
     * @param imgAction Img Action
     * @param tv Status text view
     * @return always true (since the above operations are async, hard to
     *                       know wether it really succeed)
     */
    public boolean DownloadDaf(String DafMasechta, int DafIndex, DownloadType dType,
                               ProgressBar progressBar, ImageView imgAction, TextView tv) {
        // For "Succah", 2, SHIUR this gives the file name "Succah_2" plus ".shiur.zip" and the
        // title "succah_2_shiur".
        String sDafName = DafMasechta + "_" + Integer.toString(DafIndex);
        String sDownloadTitle = DafMasechta.toLowerCase() + "_" + Integer.toString(DafIndex) + "_" + dType.toString().toLowerCase();

        // First, check if this is in the middle of an download
        DownloadInfo dlInfo = DafDownloading(sDownloadTitle);
        // Calling this while the same title is downloading cancels it, so the method toggles
        // between start and cancel.
        if (dlInfo != null) {
            // If downloading is started, cancel it.
            dlInfo.DownloadAsyncObject.CancelDownload();
            mDownloads.remove(sDownloadTitle);

            try {
                File f = new File(dlInfo.LocalFilePath);
                f.delete();
            } catch (Exception e) {
                Log.e(DEBUG_TAG, "Failed to delete canceled download");
            }

            progressBar.setVisibility(View.GONE);
            imgAction.setVisibility(View.VISIBLE);
            imgAction.setImageResource(android.R.drawable.arrow_down_float);
            tv.setText(mContext.getString(R.string.download));
            return true;
        }

        String sServerURL = SERVER_MEDIA_URL;
        // DEDICATION matches no case, so it keeps the bare name without an extension and uses the
        // media URL.
        switch (dType) {
            case INTRODUCTION:
                sDafName += EXT_INTRODUCTION;
                break;
            case SHIUR:
                sDafName += EXT_SHIUR;
                sServerURL = SERVER_ZIP_URL;
                break;
            case REVIEW:
                sDafName += EXT_REVIEW;
                break;
            case ALL:
                sDafName += EXT_ALL;
                sServerURL = SERVER_ZIP_URL;
        }

        // The folder is the daf's lowercase name, where GetUriFromCache looks: "succah", 2 gives
        // "succah_2".
        String dirName = DafMasechta.toLowerCase() + "_" + Integer.toString(DafIndex);
        String sDescription = "Daf Hachaim - " + DafMasechta + " " + Integer.toString(DafIndex) + " " + dType.toString();

        DafCacheDownloadAsyncTask dta = new DafCacheDownloadAsyncTask(mContext, sDafName,
                Utils.serverUrl(sServerURL), sDownloadTitle, dirName, sDescription, progressBar, tv, imgAction);

        // Add to downloads hashtable
        DownloadInfo info = new DownloadInfo();
        info.DownloadTitle = sDownloadTitle;
        info.FileName = sDafName;
        info.DafIndex = DafIndex;
        info.MasechtaName = DafMasechta;
        info.DownloadAsyncObject = dta;
        info.ProgressB = progressBar;
        info.imgAction = imgAction;
        info.StatusText = tv;
        info.dType = dType;
        // The receiver matches completed downloads by this path, so it must equal the path
        // DownloadManager reports.
        info.LocalFilePath = dta.GetLocalFileUrl();
        // Stored before execute so the entry already exists when progress or completion arrives.
        mDownloads.put(sDownloadTitle, info);

        dta.execute();

        return true;
    }

    /**
     * Returns the Uri for a video file, or empty string if it doesnt exist.
     * @param DafMasechta Daf masechta
     * @param DafIndex Daf index
     * @param videoType Desired video type
     * @return Uri of video file, or empty string if non-existant
     */
    public String GetUriFromCache(String DafMasechta, int DafIndex, VideoType videoType) {

        // Stored names join the words of a masechta with "_" ("Rosh hashana" is rosh_hashana).
        DafMasechta = DafMasechta.replace(" ", "_");
        String sDafName = DafMasechta + "_" + Integer.toString(DafIndex);
        String sDownloadTitle = DafMasechta.toLowerCase() + "_" + Integer.toString(DafIndex) + "_" + videoType.toString().toLowerCase();

        // The title is built from the VideoType name. It matches a DownloadDaf title only when
        // that name equals the DownloadType name.
        if (mDownloads.containsKey(sDownloadTitle)) {
            // If downloading/unzipping, there is no uri for play.
            return "";
        }

        // The directory is looked up with the lowercased daf name.
        String sPath = mContext.getExternalFilesDir(null) + DAFS + sDafName.toLowerCase();
        if (videoType == VideoType.INTRODUCTION) {
            // Test if file exists. If so, return it.
            File InFile = new File(sPath + "/" + sDafName.toLowerCase() + EXT_INTRODUCTION);
            if (InFile.exists()) {
                return sPath + "/" + sDafName.toLowerCase() + EXT_INTRODUCTION;

            }
        } else if (videoType == VideoType.SHIUR) {
            // A shiur archive unpacks its video under the fixed name shiur.mp4.
            File InFile = new File(sPath + "/" + LOCAL_SHIUR_VIDEO);
            if (InFile.exists()) {
                return sPath + "/" + LOCAL_SHIUR_VIDEO;
            }
        } else if (videoType == VideoType.REVIEW) {
            // Test if file exists. If so, return it.
            File ReviewFile = new File(sPath + "/" + sDafName.toLowerCase() + EXT_REVIEW);
            if (ReviewFile.exists()) {
                return sPath + "/" + sDafName.toLowerCase() + EXT_REVIEW;
            }
        }

        return "";
    }

    /**
     * Every subdirectory of dafs becomes a CachedDaf, even one with no media. Missing files get an
     * empty path and size 0.
     */
    public ArrayList<CachedDaf> GetListOfAvilableDafs() {

        ArrayList<CachedDaf> listResult = new ArrayList<>();
        //This is the /Android/data/package_name/files/ directory
        String sDefaultDirSystem = mContext.getExternalFilesDir(null) + DAFS;
        File DirInput = new File(sDefaultDirSystem);
        // listFiles returns null when the dafs directory does not exist yet.
        if (DirInput.listFiles() == null) {
            return listResult;
        }

        File[] files = DirInput.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                String sFileName = file.getName();
                String sMasechtaName = DafMashetaFromName(sFileName);
                int nIndex = DafIndexFromName(sFileName);
                String sPath = file.getPath();

                File introFile = new File(sPath + "/" + file.getName() + ".intro_720.mp4");
                String sIntroFilePath = "";
                long lIntroSize = 0;
                if (introFile.exists()) {
                    sIntroFilePath = sPath + "/" + file.getName() + ".intro_720.mp4";
                    lIntroSize = introFile.length();
                }

                File mainFile = new File(sPath + "/" + "shiur.mp4");
                String sMainFilePath = "";
                long lShiurSize = 0;
                if (mainFile.exists()) {
                    sMainFilePath = sPath + "/" + "shiur.mp4";
                    lShiurSize = mainFile.length();
                }

                File reviewFile = new File(sPath + "/" + file.getName() + ".review_720.mp4");
                String sReviewFilePath = "";
                long lReviewSize = 0;
                if (reviewFile.exists()) {
                    sReviewFilePath = sPath + "/" + file.getName() + ".review_720.mp4";
                    lReviewSize = reviewFile.length();
                }

                CachedDaf cd = new CachedDaf(sMasechtaName, nIndex, sIntroFilePath, sMainFilePath, sReviewFilePath);
                cd.SetSize(lIntroSize, lShiurSize, lReviewSize);
                listResult.add(cd);
                Log.i(DEBUG_TAG, file.getName());
            }
        }

        return listResult;
    }

    /**
     * Get a hashtable from the avilable dafs list.
     * @param list ArrayList of CachedDaf
     * @return Hashtable which maps from string to CachedDaf
     */
    public Hashtable<String, CachedDaf> GetHashTableFromAvilableDafs(ArrayList<CachedDaf> list) {
        Hashtable<String, CachedDaf> h = new Hashtable<>();
        for (CachedDaf d : list) {
            h.put(d.ToKeyName(),d);
        }
        return h;
    }

    /**
     * "Rosh_Hashana_5" gives "Rosh_Hashana", and "Succah_2" gives "Succah". Returns "ERROR" only
     * when splitting throws.
     */
    private String DafMashetaFromName(String name) {
        String sResult = "ERROR";

        try {
            String[] ar = name.split("_");
            if (ar.length == 3) {
                // For 2 part masechtas.
                sResult = ar[0] + "_" + ar[1];
            } else {
                sResult = ar[0];
            }
        } catch (Exception e) {
        }

        return sResult;
    }

    /**
     * "Rosh_Hashana_5" gives 5, and "Succah_2" gives 2. A missing or non-numeric part gives 0.
     */
    private int DafIndexFromName(String name) {
        int nIndex = 0;

        try {
            String[] ar = name.split("_");
            if (ar.length == 3) {
                // For 2 part masechtas.
                nIndex = Integer.parseInt(ar[2]);
            } else {
                nIndex = Integer.parseInt(ar[1]);
            }
        } catch (Exception e) {
        }

        return nIndex;
    }

    private String DafNameFromDirectory(String dirName) {
        String sResult = "ERROR";

        try {
            String[] ar = dirName.split("_");
            if (ar.length == 3) {
                // For 2 part masechtas.
                sResult = ar[0] + "_" + ar[1];
            } else {
                sResult = ar[0];
            }
        } catch (Exception e) {
        }

        return sResult;
    }

    public DownloadInfo DafDownloading(String downloadTitle) {
        return mDownloads.get(downloadTitle);
    }

    public JSONObject getDafTimepointsInfo(String dafName) {
        // The directory name is lowercased here, unlike in getDafImageUrlFormat and getAmudInfo.
        String sPath = mContext.getExternalFilesDir(null) + DAFS + dafName.toLowerCase() + "/";
        File timepointsFile = new File(sPath + FILE_TIMEPOINTS);
        JSONObject json = null;
        if (timepointsFile.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(timepointsFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (is != null) {
                json = Utils.inputStreamToJsonObject(is);
            }
        }
        return json;
    }

    public String getDafImageUrlFormat(String dafName) {
        String sPath = mContext.getExternalFilesDir(null) + DAFS + dafName + "/";
        return sPath + IMAGE_URL_FORMAT;
    }

    /**
     *
     * @param masechta masechta
     * @param dirDaf daf index of the directory
     * @param daf daf index in the json file name
     * @param amud Amud suffix of the json file name.
     * @return JSONArray with the amud's details.
     */
    public JSONArray getAmudInfo(String masechta, String dirDaf, String daf, String amud) {
        // Reads masechta_dirDaf/<daf><amud>.json. Returns null when the file is missing or
        // cannot be opened.
        String sPath = mContext.getExternalFilesDir(null) + DAFS + masechta + "_" + dirDaf + "/" + daf + amud + ".json";
        File amudFile = new File(sPath);
        JSONArray json = null;
        if (amudFile.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(amudFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (is != null) {
                json = Utils.inputStreamToJSON(is);
            }
        }
        return json;
    }

    public void RemoveDownloadingDaf(String downloadTitle) {
        try {
            mDownloads.remove(downloadTitle);
        } catch (Exception e) {
        }
    }

    public void DeleteCachedDafs(ArrayList<CachedDaf> list) {

        for (CachedDaf d : list) {
            String sDirPath = mContext.getExternalFilesDir(null) + DAFS;
            // The directory and the file names inside use the lowercase name, e.g.
            // "succah_2/succah_2.intro_720.mp4".
            String sDafName = d.GetMasechta().toLowerCase() + "_" + Integer.toString(d.GetIndex());
            sDirPath = sDirPath + sDafName + "/";

            if (d.GetAllChecked()) {
                // Remove the whole directory
                DeleteDafDir(sDirPath);
            } else {
                if (d.GetChecked(VideoType.INTRODUCTION)) {
                    // Remove introduction.
                    DeleteDafFile(sDirPath + sDafName.toLowerCase() + EXT_INTRODUCTION);
                }

                if (d.GetChecked(VideoType.SHIUR)) {
                    // Remove only the shiur files. The introduction and review can remain.
                    DeleteShiurFiles(sDirPath);
                }

                if (d.GetChecked(VideoType.REVIEW)) {
                    // Remove review
                    DeleteDafFile(sDirPath + sDafName.toLowerCase() + EXT_REVIEW);
                }
            }
        }

        // Remove empty directories
        GetListOfAvilableDafs();
        // Emptiness is read from the CachedDaf objects passed in. The break means at most one
        // directory is removed per call.
        for (CachedDaf cf : list) {
            String sDirPath = mContext.getExternalFilesDir(null) + DAFS;
            String sDafName = cf.GetMasechta().toLowerCase() + "_" + Integer.toString(cf.GetIndex());
            sDirPath = sDirPath + sDafName + "/";

            if (cf.IsEmptyCachedDaf()) {
                // Remove the whole directory
                DeleteDafDir(sDirPath);
                break;
            }
        }
    }

    /**
     * Deletes only direct children; a subdirectory that is not empty survives, and then so does
     * this directory. A missing directory makes list() null, and the error is only logged.
     */
    private void DeleteDafDir(String sDirPath) {
        try {
            File fd = new File(sDirPath);
            String[] files = fd.list();
            for (int i = 0; i < files.length; i++) {
                // Delete each file
                File f = new File(fd, files[i]);
                f.delete();
            }
            fd.delete();
        } catch (Exception e) {
            Log.e(DEBUG_TAG,"Delete Dir Error: " + sDirPath);
        }
    }

    private void DeleteDafFile(String sFilePath) {
        try {
            File f = new File(sFilePath);
            f.delete();
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Delete File Error: " + sFilePath);
        }
    }

    /**
     * Deletes shiur.mp4 and every png, json, jpeg and jpg file. The final delete succeeds only
     * when nothing else is left, so the directory stays while the intro or review mp4 exists.
     */
    private void DeleteShiurFiles(String sDirPath) {

        try {
            // Remove the shiur video and its image and data files, keeping the introduction and review mp4 files.
            String sMp4Path = sDirPath + LOCAL_SHIUR_VIDEO;
            DeleteDafFile(sMp4Path);

            File fd = new File(sDirPath);
            String[] files = fd.list();
            for (int i = 0; i < files.length; i++) {
                // Delete each image and data file
                File f = new File(fd, files[i]);
                if (f.getName().endsWith("png") || f.getName().endsWith("json") ||
                        f.getName().endsWith("jpeg") || f.getName().endsWith("jpg"))
                    f.delete();
            }
            fd.delete();
        } catch (Exception e) {
            Log.e(DEBUG_TAG,"Delete Shiur Error: " + sDirPath);
        }
    }

    public boolean ExtractDaf(String DafMasechta, String DafIndex) {
        return true;
    }

    public boolean DafExists(String DafMasechta, int DafIndex) {
        return true;
    }

    /**
     * Static and set once by the singleton's constructor; all paths and system services come from
     * this context.
     */
    private static Context mContext;
    private static BroadcastReceiver receiver;

    // Maintains the state of a current download or unzipping
    public class DownloadInfo {
        public String DownloadTitle;
        public String FileName;
        public int DafIndex;
        public String MasechtaName;
        public DafCacheDownloadAsyncTask DownloadAsyncObject;
        public ProgressBar ProgressB;
        public ImageView imgAction;
        public TextView StatusText;
        public DownloadType dType;
        public String LocalFilePath;
    }

    /**
     * The lowercase name forms the last part of the download title.
     */
    public enum DownloadType {
        DEDICATION, INTRODUCTION, SHIUR, REVIEW, ALL
    }
}
