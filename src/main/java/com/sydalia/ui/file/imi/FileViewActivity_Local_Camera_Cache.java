package com.sydalia.ui.file.imi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pakistan.mobilink.jazzwifi.R;

/**
 * Local browser of a camera's cache folder: the photos kept on the phone when their upload
 * failed. The folder comes in the extra "PATH" and is the top the user can go up to; the extra
 * "src" (a CacheSource ordinal) names the camera in the title.
 */
public class FileViewActivity_Local_Camera_Cache extends FileViewActivity_Local {
    public enum CacheSource {
        src_lan_camera,
        src_wan_camera
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Intent intent = getActivity().getIntent();
        String path = intent.getStringExtra("PATH");
        if (path != null) {
            browser.setRootPath(path);
        }
        int src = intent.getIntExtra("src", CacheSource.src_lan_camera.ordinal());
        getActivity().setTitle(src == CacheSource.src_wan_camera.ordinal()
                ? R.string.components_item_wancamera : R.string.components_item_lancamera);
        return view;
    }
}
