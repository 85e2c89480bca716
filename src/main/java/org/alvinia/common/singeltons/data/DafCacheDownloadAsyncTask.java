package org.alvinia.common.singeltons.data;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.alvinia.R;
import org.alvinia.common.utils.Utils;

/**
 * Async task used for downloading a daf file through the download manager.
 */
public class DafCacheDownloadAsyncTask extends AsyncTask<String, Integer, String> {
    /**
     * Separate from CacheManager's tag, so this task's log lines can be filtered on their own.
     */
    private static final String DEBUG_TAG = "DafDownloader";    // Tag for logging errors

    private String sFileName;       // File name for local file when downloaded
    private String sFileUrl;        // Full URL of the remote file. For ex http:.../sh101_1.mp4 or
                                    // http:.../sh101_1.zip
    private String sDescription;    // Download manager description.
    private String sTitle;          // Download manager title
    private String sDirTitle;       // The directory title when unzipped.
    private boolean bDownloadCanceled = false;  // Indicate if download canceled or failed.
    /**
     * Stays 0 if enqueue fails. Querying id 0 then finds no row, so the polling loop ends at once.
     */
    private long nDownloadId = 0;   // DownloadId from download manager
    private String sLocalDirPath;   // Path of dir for local download and extract
    /**
     * Doubles so the division below yields a fraction rather than an integer quotient.
     */
    private double bytes_downloaded;
    private double total_size;

    private Context mContext;
    private ProgressBar mProgressBar = null;
    private TextView tvStatus = null;
    private ImageView mImgAction = null;

    public DafCacheDownloadAsyncTask(Context context,String sFileName, String sURL, String sTitle,
                                    String sDirTitle, String sDescription,
                                     ProgressBar ProgressB, TextView tv,
                                     ImageView img_action) {
        this.sFileName = sFileName;
        // Plain concatenation, so sURL must end with a slash.
        this.sFileUrl = sURL + sFileName;
        this.sDescription = sDescription;
        this.sTitle = sTitle;
        this.sDirTitle = sDirTitle;
        mContext = context;
        mProgressBar = ProgressB;
        tvStatus = tv;
        mImgAction = img_action;

        // Make sure we have an extract dir
        sLocalDirPath = EnsureFilePath();
    }

    /**
     * Later progress updates go to these views instead of the ones given to the constructor.
     */
    public void SetNewViews(ImageView imgAction, ProgressBar progressBar,
                            TextView status) {
        mProgressBar = progressBar;
        tvStatus = status;
        mImgAction = imgAction;
    }

    /**
     * Make sure the directory for outputting files exists.
     * @return directory for resulting files & media.
     */
    private String EnsureFilePath() {

        String sPath = mContext.getExternalFilesDir(null) + CacheManager.DAFS;

        sPath = sPath + sDirTitle + "/";
        File folderTarget = new File(sPath);
        // The result is ignored; mkdirs returns false both when the directory already exists and
        // when creation fails.
        folderTarget.mkdirs();

        return sPath;
    }

    @Override
    protected String doInBackground(String... sUrl) {

        // Covers a cancel that arrives before the task starts running.
        if (bDownloadCanceled) {
            Log.i(DEBUG_TAG, "Download Canceled - " + sTitle);
            return "Canceled";
        }

        DownloadManager mgr = (DownloadManager) mContext.getSystemService(
                Context.DOWNLOAD_SERVICE);
        Uri file_uri = Uri.parse(sFileUrl);

        //create request object
        DownloadManager.Request request = new DownloadManager.Request(file_uri);
        request.setTitle(sTitle);
        request.setDescription(sDescription);
        //set the destination directory, filename
        request.setDestinationUri(Uri.fromFile(new File(sLocalDirPath + sFileName)));

        try {
            nDownloadId = mgr.enqueue(request);
            Log.i(DEBUG_TAG,"Download Queued- " + Long.toString(nDownloadId));
        } catch (Exception e) {
            Log.e(DEBUG_TAG, e.toString());
        }

        int progress=0;
        //set the progress of status bar progressBar
        while (progress < 100 && bDownloadCanceled == false) {
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(nDownloadId);

            Cursor cursor = mgr.query(q);
            if (cursor.moveToFirst()) {
                // A failed download never reaches 100: it ends as a cancel does, and a tap on
                // its row starts it again.
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    bDownloadCanceled = true;
                    CacheManager.getInstance().RemoveDownloadingDaf(sTitle);
                    cursor.close();
                    break;
                }
                //col_index indicate total and downloaded size
                int col_index = cursor.getColumnIndex(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                this.bytes_downloaded = cursor.getDouble(col_index);

                col_index = cursor.getColumnIndex(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                this.total_size = cursor.getDouble(col_index);
                // DownloadManager reports -1 while the total size is unknown.
                if (total_size < 0) {
                    Log.e(DEBUG_TAG, "total_downloaded < 0");
                    progress = 0;
                } else {
                    // For example, 2,500,000 of 10,000,000 bytes gives 25.
                    progress = (int) Math.floor((bytes_downloaded / total_size) * 100.0);
                }
                Log.i(DEBUG_TAG, "Progress = " + Integer.toString(progress));
                publishProgress(progress);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // No row means the download was removed or never queued.
                break;
            }
            cursor.close();
        }
        // Sent even after a cancel. onProgressUpdate tells the two cases apart by
        // bDownloadCanceled.
        publishProgress(100);
        Log.i(DEBUG_TAG, "Download Done - " + sTitle);

        return "Good";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        Log.i(DEBUG_TAG, "Progress Publish= " + progress[0].toString());

        // 100 is the end signal that this task itself sends.
        if (progress[0] == 100) {
            if (bDownloadCanceled == false) {
                tvStatus.setText(Utils.humanReadableByteCount((long)total_size, true));
                mProgressBar.setVisibility(View.GONE);
                mImgAction.setImageDrawable(mContext.getResources().getDrawable(android.R.drawable.ic_media_play));
                mImgAction.setVisibility(View.VISIBLE);

                CacheManager cm = CacheManager.getInstance();
                String[] arrFileParts = sFileName.split("\\.");
                String sExt = arrFileParts[arrFileParts.length - 1];
                String sDafName = arrFileParts[0]; //eg, succah
                // An archive stays in CacheManager's downloads until the completion receiver has
                // unzipped it; when the receiver came first, the row keeps the size.
                if (sExt.equals("zip") && cm.DafDownloading(sTitle) != null) {
                    // Done downloading. Now needs to be unzipped.
                    tvStatus.setText(mContext.getString(R.string.unzipping));
                } else {
                    // Done, no more need to maintain this class in an list of downloads
                    cm.RemoveDownloadingDaf(sTitle);
                }
            } else {
                // Canceled or failed. Inforom UI.
                tvStatus.setText(mContext.getString(R.string.download));
                mProgressBar.setVisibility(View.GONE);
                mImgAction.setImageDrawable(mContext.getResources().getDrawable(android.R.drawable.arrow_down_float));
                mImgAction.setVisibility(View.VISIBLE);
            }
        } else {
            // Not finished yet.
            mProgressBar.setProgress(progress[0]);
            String sVal = progress[0].toString();
            if (progress[0] < 10) {
                sVal = "0" + sVal;
            }
            tvStatus.setText(progress[0] + " %");
            mProgressBar.invalidate();
            tvStatus.invalidate();
        }
    }

    /**
     * The source is deleted only when the copy and every close succeed; any exception leaves it in
     * place.
     */
    public static void moveFile(File sourceFile, File destFile) throws IOException {
        FileInputStream fIn = new FileInputStream(sourceFile);
        FileOutputStream fOut = new FileOutputStream(destFile);
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = fIn.getChannel();
            destination = fOut.getChannel();
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
            fIn.close();
            fOut.close();
        }

        // Now we need to delete the orig if all is succed
        sourceFile.delete();
    }

    public void CancelDownload() {
        // Set first so the polling loop stops, even if the removal below throws.
        bDownloadCanceled = true;
        DownloadManager dm = (DownloadManager) mContext.getSystemService(
                Context.DOWNLOAD_SERVICE);
        try {
            dm.remove(nDownloadId);
        } catch (Exception e) {
            Log.e(DEBUG_TAG, e.toString());
        }
    }

    /**
     * Must equal the path of the completed download for CacheManager's receiver to find this
     * entry.
     */
    public String GetLocalFileUrl() {
        return sLocalDirPath + sFileName;
    }
}
