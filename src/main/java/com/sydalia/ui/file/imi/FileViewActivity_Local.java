/*
 * Shows the device's local file system in the shared file-view fragment, with the category segment
 * hidden. onCreateView starts a LocalFileLoader thread, makes a LocalFileBrowser the inherited
 * browser, passes its uiCallback to the loader, picks the last used path or "/" as root, and asks
 * for a reload. loadDirectory disables the path pane and up button, then queues a FileLoadTask.
 * The task's completion fills fileList from the returned File array and re-enables both controls
 * before each return. onDestroyView interrupts the loader thread.
 */
package com.sydalia.ui.file.imi;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.SegmentView;
import com.sydalia.ui.theme.StyleHelper;
import com.sydalia.ui.theme.ThemeBase;

import java.io.File;

import zallaVel.MetroMainAct;

import net.miStudy.fexplorer.FileBrowser;
import net.miStudy.fexplorer.FileEntry;
import net.miStudy.fexplorer.FileEntryUtils;
import net.miStudy.fexplorer.FileHelper;
import net.miStudy.fexplorer.FileViewActivity;
import net.miStudy.fexplorer.IconHelper;
import net.miStudy.fexplorer.LoadOptions;

public class FileViewActivity_Local extends FileViewActivity
{
    LocalFileLoader          localLoader;
    Handler                  uiHandler;
    
    LocalFileBrowser         localBrowser;
    
    View currentPathPane;
    View upLevelButton;

    SegmentView  segmentView;
    LinearLayout browseFrame;
    
    AnimationHelper animHelper = new AnimationHelper();
    
    @Override
    public String toFullPath( String path )
    {
    	// Paths starting with "<" pass through; any other path is appended to
    	// FileAct_Imi.currentUrl.
    	return path.startsWith("<") ? path : FileAct_Imi.currentUrl + path;
    }
    
    @Override
    public String resolveUrl( String url )
    {
    	// replace the default router address with the configured host
    	if (url.indexOf( "192.168.1.1" ) != -1)
    	{
    	    url = url.replace("192.168.1.1", ResourceUtils.getRouterHost());
    	}
    	
    	// Drops the currentUrl prefix length from http URLs, undoing toFullPath for URLs built
    	// from currentUrl.
    	return url.startsWith("http://") ? url.substring( FileAct_Imi.currentUrlLength ) : url;
    }
    
    @Override
    public boolean loadDirectory( final String path, LoadOptions options)
    {	
    	// Both controls stay disabled while a load is in flight; each completion branch turns them
    	// back on.
    	currentPathPane.setEnabled( false );
    	upLevelButton.setEnabled( false );
    	
        final FileLoadTask task = new FileLoadTask(1, path, this.uiHandler);

        // Paths beginning with "<Search>" run as type 2 tasks.
        if ( path.startsWith( "<Search>" ) ) task.type = 2;
        task.setCompletion(new Runnable()
        {
			@Override
			public void run()
			{
                final int currentSelection = getScrollPosition( path );
				
	    		// A null result counts as access denied and is passed to browser.onLoadFailed.
	    		if (task.result == null)
	    		{
			    		com.sydalia.ui.LoadingDialog.showMessage(getActivity(), getActivity().getResources().getString(R.string.access_denied ));
	    			browser.onLoadFailed();
	    			currentPathPane.setEnabled( true );
	    			upLevelButton.setEnabled( true );
	    			return;
	    		}
		
	    		// Any other non-File[] result is ignored and the previous list stays on screen.
	    		if ( (task.result instanceof File[]) == false) 
	    		{
	    			currentPathPane.setEnabled( true );
	    			upLevelButton.setEnabled( true );
	    			return;
	    		}
		
	    		File[] files = ( File[] ) task.result;
	    		// Rows keep the order of the returned array, and files that toFileEntry maps to
	    		// null are left out.
	    		fileList.clear();
		
	    		for ( int i = 0; i < files.length; ++i )
	    		{
	    			File one = files[ i ];
					FileEntry fe = FileEntryUtils.toFileEntry(one, null, false);
					if (fe != null)
						fileList.add(fe);
				}
	    		
	    		showEmptyView( fileList.size() == 0 );
				localBrowser.refresh();
				
				// The first load attaches the adapter and sets loaded; later loads only notify it.
				if (localBrowser.loaded)
				{
					adapter.notifyDataSetChanged();
				}
				else
				{
					listView.setAdapter( adapter );
					localBrowser.loaded = true;
				}
				
	    		listView.setSelection( currentSelection );
	    		
	    		currentPathPane.setEnabled( true );
	    		upLevelButton.setEnabled( true );
			}
        });
        
    	// notify must run under the queue's monitor to wake the loader thread.
    	synchronized( localLoader.queue ) 
        {
    		localLoader.queue.enqueue( task );
    		localLoader.queue.notify();
    	}
        
        return true;
    }
    
    @Override
    public boolean canGoUp()
    {
    	// The segment view is hidden here, yet its first-segment state still gates going up.
    	return segmentView.isFirstSegmentSelected() && !navigationLocked && browser.isNavigable();
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState )
    {
    	Log.d("File ViewActivity onCreateView", "FileView" );
    	localLoader = new LocalFileLoader();
    	localLoader.start();
    	
    	uiHandler = new Handler();
    	
	    activity = getActivity();

	    rootView = inflater.inflate(R.layout.file_explorer_list_imi, container, false);
	    currentPathPane = rootView.findViewById(R.id.current_path_pane);
	    upLevelButton = rootView.findViewById(R.id.path_pane_up_level);
	    
	    browseFrame = (LinearLayout)rootView.findViewById(R.id.file_browse_frame);
	    segmentView = (SegmentView)rootView.findViewById(R.id.segment);
		segmentView.setVisibility(View.GONE);
		
		if (ThemeBase.currentType == ThemeBase.ThemeType.HAIER_SMARTFREN_METRO)
		{
			MetroMainAct.gloSetSmartBgAlpha(rootView);
			UiUtils.applyNavigationBarStyle((LinearLayout)rootView.findViewById(R.id.navigation_bar), null);
		}
		else if (StyleHelper.isZteMts())
		{
			StyleHelper.applyBackground(rootView);
			UiUtils.applyNavigationBarStyle((LinearLayout)rootView.findViewById(R.id.navigation_bar), null);
		}
		
	    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    rootView.setLayoutParams(params);
	
	    fileHelper = new FileHelper(activity);
	    
	    localBrowser = new LocalFileBrowser(this);
	    // The loader reports back through the browser's uiCallback.
	    localLoader.setCallback(localBrowser.uiCallback);
	    
	    browser = localBrowser;
	    browser.setViewMode( FileBrowser.ViewMode.View );
	    
	    listView = ( ListView ) rootView.findViewById(R.id.file_path_list);
	    iconHelper = new IconHelper(activity);
	    adapter = new FileListAdapter(activity, R.layout.file_browse_item_imi, fileList, browser, iconHelper );

	    String root = FileEntryUtils.getLastPath();
	    // Starts from the last used path when one is known, otherwise from "/".
	    root = root != null ? root : "/";
		browser.setRootPath(root);
		UiUtils.currentRoot = root;
		
		// An optional "PATH" extra is navigated to before the first reload.
		String path = getActivity().getIntent().getStringExtra("PATH");
	    if (path != null)
	    {
			browser.navigateTo(path);
	    }
	    
		navigationLocked = false;
	    
		browser.reloadFiles();
		
		setHasOptionsMenu( true );
		
		return rootView;
    }
   
    @Override
    public void onDestroyView()
    {
    	// Interrupts the loader thread before the inherited resources are released.
    	localLoader.interrupt();
    	releaseResources();
    	super.onDestroyView();
    }
}
