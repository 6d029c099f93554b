package net.miStudy.fexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Stand-in for the outside file-explorer library (net.miStudy.fexplorer), which no registry
 * serves: the members the app calls, doing the real work.
 *
 * A fragment that lists one folder, driven by a FileBrowser. On its own it browses the device's
 * files; a subclass brings its own layout, browser and loadDirectory. Tapping a folder opens it,
 * tapping a file opens it (or, in Pick mode, selects it). The options menu offers Up, Refresh and
 * Upload; Upload asks the system for a file and the host activity gets it with request code 0.
 */
public class FileViewActivity extends Fragment implements AdapterView.OnItemClickListener {
    static final int MENU_UP = 1, MENU_REFRESH = 2, MENU_UPLOAD = 3;

    protected Activity activity;
    public View rootView;
    protected FileHelper fileHelper;
    protected FileBrowser browser;
    protected ListView listView;
    protected IconHelper iconHelper;
    protected BaseAdapter adapter;
    protected final ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
    protected boolean navigationLocked;

    private final HashMap<String, Integer> scrollPositions = new HashMap<String, Integer>();
    private FileManager fileManager;
    private View emptyView;

    /** The location a browser path stands for; the stand-in's own view uses the path as it is. */
    public String toFullPath(String path) {
        return path;
    }

    /** Turns a URL given to FileBrowser.navigateTo into a browser path. */
    public String resolveUrl(String url) {
        return url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView pathText = new TextView(activity);
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        pathText.setPadding(pad, pad, pad, pad);
        layout.addView(pathText);
        layout.addView(newEmptyView());
        listView = new ListView(activity);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        rootView = layout;

        fileHelper = new FileHelper(activity);
        iconHelper = new IconHelper(activity);
        browser = new FileBrowser(this);
        browser.bindPathBar(pathText, null);
        adapter = new ArrayAdapter<FileEntry>(activity, android.R.layout.simple_list_item_1, fileList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                FileEntry fe = getItem(position);
                row.setText(fe.isDirectory ? fe.name + "/" : fe.name + "  (" + FileEntryUtils.formatSize(fe.size) + ")");
                return row;
            }
        };
        listView.setAdapter(adapter);

        String last = FileEntryUtils.getLastPath();
        browser.setRootPath("/");
        browser.restorePath(last != null ? last : Environment.getExternalStorageDirectory().getPath());
        browser.reloadFiles();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(android.R.id.empty);
        if (emptyView == null && listView != null && listView.getParent() instanceof ViewGroup) {
            // The layout has no empty view: one is put just above the list.
            ViewGroup parent = (ViewGroup) listView.getParent();
            emptyView = newEmptyView();
            parent.addView(emptyView, parent.indexOfChild(listView));
        }
        if (listView != null) listView.setOnItemClickListener(this);
    }

    private TextView newEmptyView() {
        TextView empty = new TextView(getActivity());
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        empty.setId(android.R.id.empty);
        empty.setText("Empty folder");
        empty.setPadding(pad, pad, pad, pad);
        empty.setVisibility(View.GONE);
        return empty;
    }

    /** Lists a local folder on a worker thread and shows it. */
    public boolean loadDirectory(final String path, LoadOptions options) {
        onLoadingChanged(true);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File[] files = new File(path).listFiles();
                if (files != null) sortFiles(files);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadingChanged(false);
                        if (files == null) {
                            browser.onLoadFailed();
                            return;
                        }
                        fileList.clear();
                        for (File f : files) {
                            FileEntry fe = FileEntryUtils.toFileEntry(f, path, false);
                            if (fe != null) fileList.add(fe);
                        }
                        FileEntryUtils.setLastPath(path);
                        adapter.notifyDataSetChanged();
                        showEmptyView(fileList.isEmpty());
                        browser.refreshPathBar();
                        listView.setSelection(getScrollPosition(path));
                    }
                });
            }
        }).start();
        return true;
    }

    /** Folders first, then by name ignoring case. */
    public static void sortFiles(File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
    }

    public boolean canGoUp() {
        return !navigationLocked && browser.isNavigable();
    }

    /** Dims the list while a load runs. */
    public void onLoadingChanged(boolean isLoading) {
        if (listView != null) {
            listView.setEnabled(!isLoading);
            listView.setAlpha(isLoading ? 0.5f : 1f);
        }
    }

    /** Called when a row's selection changed. */
    public void onSelectionChanged() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
        if (navigationLocked || position >= fileList.size()) return;
        FileEntry fe = fileList.get(position);
        if (fe.isDirectory) {
            browser.openDirectory(fe);
        } else if (browser.isSelectionMode()) {
            fe.selected = !fe.selected;
            if (!browser.onItemChecked(fe, row)) fe.selected = !fe.selected;
            adapter.notifyDataSetChanged();
        } else {
            browser.openFile(fe);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, MENU_UP, Menu.NONE, "Up");
        menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, "Refresh");
        menu.add(Menu.NONE, MENU_UPLOAD, Menu.NONE, "Upload");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem up = menu.findItem(MENU_UP);
        if (up != null) up.setEnabled(canGoUp());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_UP:
            if (canGoUp()) browser.goUp();
            return true;
        case MENU_REFRESH:
            browser.reloadFiles();
            return true;
        case MENU_UPLOAD:
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("*/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            // Started from the activity, so the host's onActivityResult gets request code 0.
            getActivity().startActivityForResult(pick, 0);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /** The first visible row the list had when the browser last left path; 0 if none. */
    public int getScrollPosition(String path) {
        Integer p = scrollPositions.get(path);
        return p != null ? p : 0;
    }

    void saveScrollPosition(String path) {
        if (listView != null) scrollPositions.put(path, listView.getFirstVisiblePosition());
    }

    /** Shows the view with id android.R.id.empty (made when the layout lacks one) while empty. */
    public void showEmptyView(boolean empty) {
        if (emptyView != null) emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** Frees what the view holds. */
    public void releaseResources() {
        fileList.clear();
        scrollPositions.clear();
        emptyView = null;
    }

    @Override
    public void onDestroyView() {
        releaseResources();
        super.onDestroyView();
    }

    public FileManager getFileManager() {
        if (fileManager == null) fileManager = new FileManager(this);
        return fileManager;
    }

    /** A disabled view ignores taps and navigation. */
    public void setViewEnabled(boolean enable) {
        navigationLocked = !enable;
        if (listView != null) listView.setEnabled(enable);
    }

    /** Goes up a folder if it can; false when the back press is not used. */
    public boolean handleBackPressed() {
        if (browser != null && canGoUp()) {
            browser.goUp();
            return true;
        }
        return false;
    }
}
