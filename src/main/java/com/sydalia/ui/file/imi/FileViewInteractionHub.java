package com.sydalia.ui.file.imi;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.download.DownloadCallback;
import com.sydalia.ui.file.download.DownloadDialog;
import com.sydalia.ui.file.download.FileDownloader;
import com.sydalia.ui.file.download.FileUploader;
import com.sydalia.ui.file.download.TransferListener;
import com.sydalia.ui.file.download.UploadDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import zallaVel.MetroMainAct;

import net.miStudy.fexplorer.FileBrowser;
import net.miStudy.fexplorer.FileEntry;

/**
 * Browser of the router's disk. Paths are disk folders ("/" is the disk's top) or the category
 * and search pseudo-paths of App; a file is read at FileAct_Imi.currentUrl + "sd" + its path.
 *
 * A tapped file is downloaded (FileDownloader) into the device's download folder.
 * Uploads go to the current folder: FileUploader posts each file (multipart: path = "sd" +
 * folder, [upload_file_id], files) to currentUrl + "[wxml/]sd_upload.xml", and a reply containing
 * "OK" is a success; folders are first made with sd_new.xml.
 */
class FileViewInteractionHub extends FileBrowser {
    /** False until the first listing has been shown. */
    boolean loaded;
    /** The category pseudo-paths, with the filter mask HttpFileLoader sends for each. */
    final HashMap<String, Integer> httpFilePaths = new HashMap<String, Integer>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    FileViewInteractionHub(FileViewActivity_HTTP view) {
        super(view);
        httpFilePaths.put(App.allImagesLabel, 1);
        httpFilePaths.put(App.allVideosLabel, 2);
        httpFilePaths.put(App.allAudiosLabel, 4);
        httpFilePaths.put(App.allPackagesLabel, 8);
        httpFilePaths.put(App.allDocumentsLabel, 16);
        bindPathBar(view.rootView.findViewById(R.id.current_path_pane),
                view.rootView.findViewById(R.id.path_pane_up_level));
    }

    /**
     * A file URL is host + "/sd" + disk path. The host may be the router's or an HTTP share's, so
     * only the part after it is kept: "http://router.example/sd/DCIM/" goes to "/DCIM/".
     */
    @Override
    public void navigateTo(String url) {
        if (url.startsWith("http://")) {
            int slash = url.indexOf('/', "http://".length());
            url = slash < 0 ? "/" : url.substring(slash);
            if (url.startsWith("/sd/")) url = url.substring("/sd".length());
        }
        super.navigateTo(url);
    }

    @Override
    public Uri fileUri(FileEntry entry) {
        return Uri.parse(FileAct_Imi.currentUrl + "sd" + Uri.encode(entry.path + entry.name, "/"));
    }

    /** A tapped file is downloaded into FileDownloader.downloadDir with a DownloadDialog. */
    @Override
    public void openFile(FileEntry entry) {
        final ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
        entries.add(entry);
        final Download download = new Download();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileDownloader.downloadAll(entries, download);
            }
        }).start();
    }

    @Override
    public void uploadFiles(final ArrayList<String> paths) {
        if (currentPath.startsWith("<")) return;
        final String folder = currentPath;
        final Upload upload = new Upload();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUploader.uploadFileList(uploadUrl(), paths, folder, upload);
            }
        }).start();
    }

    @Override
    public void uploadFromUri(final Uri uri) {
        if (currentPath.startsWith("<")) return;
        final String folder = currentPath;
        final Upload upload = new Upload();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = MetroMainAct.getPathFromUri(context, uri);
                LinkedHashMap<String, Uri> files = new LinkedHashMap<String, Uri>();
                files.put(path != null ? new File(path).getName() : String.valueOf(uri.getLastPathSegment()), uri);
                FileUploader.uploadWithParams(uploadUrl(), files, folder, upload);
            }
        }).start();
    }

    static String uploadUrl() {
        return FileAct_Imi.currentUrl
                + (UiUtils.appMode == UiUtils.AppMode.prod_LTE ? "wxml/sd_upload.xml" : "sd_upload.xml");
    }

    /** Shows a download's progress; cancelling the dialog stops it and deletes the part. */
    private class Download implements DownloadCallback {
        final DownloadDialog dialog;
        volatile boolean cancelled;

        Download() {
            dialog = new DownloadDialog(context);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    cancelled = true;
                }
            });
            dialog.show();
        }

        /** 0 done, 1 cancelled, -1 failed. */
        @Override
        public void onStatus(final int status) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) dialog.dismiss();
                    if (status == 0) {
                        Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                    } else if (status != 1) {
                        Toast.makeText(context, R.string.operationfailed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onFinish(int canceled, int downloaded) {
        }

        @Override
        public void onProgress(final int percent, final String message) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.updateProgress(percent, message);
                }
            });
        }

        @Override
        public boolean isCancelled2() {
            return cancelled;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public void onFileStart2(final String fileName) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.updateTitle(fileName);
                }
            });
        }
    }

    /** Shows an upload's progress; cancelling the dialog stops the upload. */
    private class Upload implements TransferListener {
        final UploadDialog dialog;
        volatile boolean cancelled;

        Upload() {
            dialog = new UploadDialog(context);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    cancelled = true;
                }
            });
            dialog.show();
        }

        @Override
        public void onStatusText(final int percent, final String statusText) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.updateProgress(percent, statusText);
                }
            });
        }

        /** The end of the upload: 0 done, 1 cancelled, anything else failed. */
        @Override
        public void onProgress(final int result) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) dialog.dismiss();
                    if (result == 0) {
                        Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                    } else if (result != 1) {
                        Toast.makeText(context, R.string.operationfailed, Toast.LENGTH_SHORT).show();
                    }
                    reloadFiles();
                }
            });
        }

        @Override
        public void onFileStart(final String fileName) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.resetTitle(fileName);
                }
            });
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
