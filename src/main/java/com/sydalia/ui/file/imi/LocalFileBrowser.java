package com.sydalia.ui.file.imi;

import android.os.Handler;
import android.os.Looper;

import com.pakistan.mobilink.jazzwifi.R;

import net.miStudy.fexplorer.FileBrowser;

/**
 * Browser of the phone's own files, for FileViewActivity_Local and its subclasses.
 */
class LocalFileBrowser extends FileBrowser {
    /** False until the first listing has been shown. */
    boolean loaded;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** Passes the loader's busy state to the view, on the UI thread. */
    final LocalFileLoader.Callback uiCallback = new LocalFileLoader.Callback() {
        @Override
        public void onLoadingChanged(final boolean loading) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.onLoadingChanged(loading);
                }
            });
        }
    };

    LocalFileBrowser(FileViewActivity_Local view) {
        super(view);
        bindPathBar(view.rootView.findViewById(R.id.current_path_pane),
                view.rootView.findViewById(R.id.path_pane_up_level));
    }

    /** After a folder was shown. */
    void refresh() {
        refreshPathBar();
    }
}
