/*
 * Copies files and folders from a remote file server into a local download folder on external
 * storage, and reports file starts, progress, failures and the final tally through a
 * DownloadCallback. downloadAll walks a list of entries and hands each one to downloadEntry.
 * downloadEntry recurses into folders by fetching their paged listings over HTTP POST, and streams
 * plain files over HttpURLConnection. Two shared ResultHolder objects carry state through the
 * recursion: canceled holds 0 while work goes on, 1 after a user cancel and -1 after a failure,
 * and downloaded counts finished files. A false return from downloadEntry always comes with a
 * nonzero canceled value, and it stops every enclosing loop.
 */
package com.sydalia.ui.file.download;

import android.net.Uri;
import android.os.Environment;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.ResultHolder;
import com.sydalia.ui.file.FileItem;
import com.sydalia.ui.file.imi.FileAct_Imi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.miStudy.fexplorer.FileEntry;
import net.miStudy.fexplorer.FileEntryUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class FileDownloader {
    /**
     * Set once when the class loads, from the external storage root plus "/download"; every
     * download lands in it or in folders created below it.
     */
    public static final String downloadDir = Environment.getExternalStorageDirectory().toString() + "/download";

    /**
     * Picks the largest unit among B, KB, MB and GB that the size reaches, divides by that power
     * of 1024 in float and prints two decimals in the default locale; in an English locale 1536
     * gives "1.50 KB" and 500 gives "500.00 B".
     */
    private static String formatSize(long size) {
        if (size >= 1024) {
            if (size >= 1048576) {
                if (size >= 1073741824) {
                    return String.format(Locale.getDefault(), "%1$.2f GB", size * 1.0f / 1073741824);
                } else {
                    return String.format(Locale.getDefault(), "%1$.2f MB", size * 1.0f / 1048576);
                }
            } else {
                return String.format(Locale.getDefault(), "%1$.2f KB", size * 1.0f / 1024);
            }
        }
        return String.format(Locale.getDefault(), "%1$.2f B", size * 1.0f);
    }

    /**
     * Only the last dot counts, so "archive.tar.gz" gives "archive.tar", and a name whose only dot
     * is its first character, such as ".profile", gives an empty string.
     */
    public static String stripExtension (String str) {
        // Get position of last '.'.
        int pos = str.lastIndexOf(".");

        // If there wasn't any '.' just return the string as is.
        if (pos == -1) return str;

        // Otherwise return the string, up to the dot.
        return str.substring(0, pos);
    }

    /**
     * Counterpart of stripExtension: "archive.tar.gz" gives "gz", and a name ending in a dot gives
     * an empty string.
     */
    public static String getExtension (String str) {
        // Get position of last '.'.
        int pos = str.lastIndexOf(".");

        // If there wasn't any '.' there is no extension.
        if (pos == -1) return "";

        // Otherwise return the part after the dot.
        return str.substring(pos+1, str.length());
    }

    /**
     * Returns the number of files written. If every entry succeeds, it reports status 0 and calls
     * onFinish. After a cancel or failure it calls neither, because downloadEntry has already
     * passed the nonzero status to onStatus.
     */
    public static int downloadAll(ArrayList<FileEntry> fileEntries,
                                  DownloadCallback callback) {
        ensureDownloadDir();
        ResultHolder canceled = new ResultHolder();
        ResultHolder downloaded = new ResultHolder();
        canceled.value = 0;
        downloaded.value = 0;
        for (int i = 0; i < fileEntries.size(); i++) {
            FileEntry fileEntry = fileEntries.get(i);
            // Every top-level entry goes straight into the download folder; only folder entries
            // add subfolders below it.
            String dir = downloadDir + File.separator;
            File dirF=new File(dir);
            if(!dirF.exists())
            {
                dirF.mkdirs();
            }
            // A false result means canceled is already nonzero, so the remaining entries are
            // skipped.
            if (!downloadEntry(fileEntry, dir, callback, canceled, downloaded))
                break;
        }
        if(canceled.value ==0)
        {
            callback.onStatus(canceled.value);
            callback.onFinish(canceled.value, downloaded.value);
        }
        return downloaded.value;
    }

    /**
     * Downloads one entry into dir, which must end with a separator because names are appended to
     * it directly. Returns true to let the caller go on, and false once canceled holds a nonzero
     * status, by which time onStatus has been called. The holders are shared across the whole
     * recursion, so a failure deep in a subfolder stops every level above it.
     */
    public static boolean downloadEntry(FileEntry fileEntry, String dir,
                                        DownloadCallback callback,
                                        ResultHolder canceled, ResultHolder downloaded) {
        ensureDownloadDir();
        // A name that resolves outside dir, or to dir itself, fails the entry with -1 before
        // anything is created.
        if (!isWithinDir(dir, fileEntry.name)) {
            canceled.value = -1;
            callback.onStatus(canceled.value);
            return false;
        }
        if (fileEntry.isDirectory) {
            // Directory: download its content into dir/name/
            String subDir = dir + fileEntry.name + File.separator;
            File subDirF = new File(subDir);
            if (!subDirF.exists()) {
                subDirF.mkdirs();
            }
            // The server-side folder path for the listing request is the entry path plus its name
            // plus a trailing separator, mirroring the local subDir.
            String httpUrlAccess = fileEntry.path + fileEntry.name + File.separator;
            ArrayList<FileItem[]> fileItemArrays = null;
            int page = 0;
            try {
                // the listing comes in pages of 100 entries
                while (true) {
                    // The listing script sits under "wxml/" only in the prod_LTE app mode.
                    HttpPost httpPost = UiUtils.appMode== UiUtils.AppMode.prod_LTE?
                            UiUtils.createPost(FileAct_Imi.currentUrl + "wxml/sd_show_curr.xml"):
                            UiUtils.createPost(FileAct_Imi.currentUrl + "sd_show_curr.xml");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("path", httpUrlAccess));
                    nameValuePairs.add(new BasicNameValuePair("page", Integer.toString(page)));
                    nameValuePairs.add(new BasicNameValuePair("filter", "255"));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    HttpResponse httpResponse = UiUtils.getHttpClient().execute(httpPost);
                    int status = httpResponse.getStatusLine().getStatusCode();
                    if (status == HttpStatus.SC_OK) {
                        String html = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                        FileItem[] fileItems = UiUtils.parseFiles(html);
                        // A listing that cannot be parsed ends paging; if that happens on the
                        // first page, fileItemArrays stays null and the folder fails below.
                        if(fileItems==null)
                            break;
                        if (fileItemArrays == null) {
                            fileItemArrays = new ArrayList<FileItem[]>();
                        }
                        fileItemArrays.add(fileItems);
                        // Exactly 100 items means more may follow, so the next page is requested;
                        // a shorter page, including an empty one, is the last. For 250 entries
                        // that is pages 0, 1 and 2, holding 100, 100 and 50.
                        if(fileItems.length!=100) {
                            break;
                        }
                    } else {
                        // A refused page fails the whole directory, so drop what was collected.
                        if (httpResponse.getEntity() != null)
                            httpResponse.getEntity().consumeContent();
                        fileItemArrays = null;
                        break;
                    }
                    page++;
                }
            } catch (Exception ex) {
                // Any exception, such as a network error, fails the folder; any pages already
                // collected are not used, because canceled is no longer 0.
                canceled.value = -1;
                callback.onStatus(canceled.value);
                ex.printStackTrace();
            }
            // null here means no page was collected or a page was refused.
            if (fileItemArrays == null) {
                canceled.value = -1;
                callback.onStatus(canceled.value);
            } else if ((canceled.value == 0)) {
                // The outer loop rechecks canceled, so after a failed child breaks the inner loop,
                // the remaining pages are skipped too.
                for (int i = 0; i < fileItemArrays.size() && canceled.value == 0; i++) {
                    FileItem[] fileItems = fileItemArrays.get(i);
                    for (int j = 0; j < fileItems.length; j++) {
                        FileItem fileItem = fileItems[j];
                        FileEntry subEntry = FileEntryUtils.toFileEntry(fileItem,null,false);
                        // Children go into subDir, so each nested folder recurses one level deeper
                        // on disk.
                        if (!downloadEntry(subEntry, subDir, callback, canceled, downloaded))
                            break;
                    }
                }
            }
            // Covers failures of this folder's own listing as well as failures passed up from its
            // children.
            if (canceled.value != 0)
                return false;
        } else {
            // The start is announced under the server's name; if that name is already taken
            // locally, it is announced again below with the indexed name.
            callback.onFileStart2(fileEntry.name);
            callback.onProgress(0, callback.getContext().getString(R.string.please_wait));
            HttpURLConnection urlConnection = null;
            BufferedInputStream bis = null;
            FileOutputStream outputStream = null;
            File outFile = null;
            // 0 = done, 1 = cancelled, -1 = failed
            int status = -1;
            try {
                // Uri.encode escapes the whole path, slashes included, and the file is fetched
                // from the server base URL plus "sd" plus that escaped path.
                String encodedPath = Uri.encode(fileEntry.path + fileEntry.name);
                String httpUrlAccess = FileAct_Imi.currentUrl + "sd" + encodedPath;
                URL url = new URL(httpUrlAccess);
                urlConnection = (HttpURLConnection) url.openConnection();

                //see if file exists, add index if it does
                String fn = dir + fileEntry.name;
                outFile = new File(fn);
                // A clash is resolved by adding " 1", " 2" and so on before the extension: with
                // "photo.jpg" and "photo 1.jpg" present, the file becomes "photo 2.jpg", and
                // "notes" becomes "notes 1". createNewFile reserves the chosen name.
                if (outFile.exists()) {
                    String noExt = FileDownloader.stripExtension(fileEntry.name);
                    String ext = FileDownloader.getExtension(fileEntry.name);
                    int index = 1;
                    while (true) {
                        fn = ext.equals("") ? dir + noExt + " " + index : dir + noExt + " " + index + "." + ext;
                        outFile = new File(fn);
                        if (outFile.exists()) {
                            index++;
                            continue;
                        }
                        outFile.createNewFile();
                        callback.onFileStart2(outFile.getName());
                        break;
                    }
                }

                // Nothing has been written to outFile before this point, so a failure to connect
                // leaves at most an empty reserved file, which the cleanup below deletes.
                InputStream inputStream = urlConnection.getInputStream();
                bis = new BufferedInputStream(inputStream);
                outputStream = new FileOutputStream(outFile);
                byte[] buffer = new byte[100*1024];
                int transferred;
                // The expected size comes from the listing entry, not from the response.
                long length = fileEntry.size;
                long total = 0;
                int progress=0;
                String totalString = FileDownloader.formatSize(length);
                while ((transferred = inputStream.read(buffer)) != -1) {
                    // Cancel is polled before each chunk is written, so the chunk just read is
                    // dropped.
                    if (callback.isCancelled2()) {
                        status = 1;
                        break;
                    }
                    outputStream.write(buffer, 0, transferred);
                    total += transferred;
                    // Multiplying before dividing keeps the percent whole in long arithmetic:
                    // 512000 of 2048000 bytes gives 25 and the text "500.00 KB/1.95 MB".
                    progress = (int) (total * 100L / length);
                    callback.onProgress(progress, formatSize(total) + "/" + totalString);
                }

                // Checked once more so that a cancel arriving after the last read still counts as
                // cancelled.
                status = callback.isCancelled2() ? 1 : 0;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Only cancels and failures are reported here; success is reported once for the
                // whole batch by downloadAll.
                if (status != 0) {
                    callback.onStatus(status);
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (urlConnection != null)
                    urlConnection.disconnect();
                // A nonzero status is copied into the shared canceled holder and the partly
                // written file is removed, so only complete files remain; a success raises the
                // shared count.
                if (status != 0) {
                    canceled.value = status;
                    //remove the incomplete file
                    if (outFile != null) {
                        outFile.delete();
                    }
                } else {
                    downloaded.value++;
                }
            }
            if (status != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares canonical paths, which resolve "." and ".." parts, and requires the target to lie
     * strictly below dir: with dir "/sdcard/download/", both "../x" and "." give false. A null
     * name, or a path that cannot be resolved, also gives false.
     */
    private static boolean isWithinDir(String dir, String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            // The trailing separator stops a sibling such as "/sdcard/downloads" from passing as
            // lying below "/sdcard/download".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Creates the download folder and any missing parents, and does nothing when the folder
     * already exists.
     */
    public final static void ensureDownloadDir() {
        File dirF = new File(downloadDir);
        if (!dirF.exists()) {
            dirF.mkdirs();
        }
    }

}
