/*
 * Shows a listing of files fetched over HTTP inside the shared file-view fragment. When no fixed
 * starting path is given, it also offers a second segment with a category grid that opens new
 * FileAct_Imi screens for images, videos, audio, packages, documents or a keyword search.
 * onCreateView starts a background HttpFileLoader thread, builds the views and a
 * FileViewInteractionHub that becomes the inherited browser, then asks it to reload. Each
 * loadDirectory call shows a wait dialog and queues a FileLoadTask on the loader's queue. The
 * task's completion turns the result into FileEntry rows or an error dialog, posting its view
 * updates through uiHandler.
 */
package com.sydalia.ui.file.imi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pakistan.mobilink.jazzwifi.R;
import com.pages.other.FileSorter;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;
import com.sydalia.ui.common.MyGridView;
import com.sydalia.ui.common.SegmentView;
import com.sydalia.ui.file.FileItem;
import com.sydalia.ui.theme.StyleHelper;
import com.sydalia.ui.theme.ThemeBase;

import java.util.ArrayList;

import zallaVel.MetroMainAct;

import net.miStudy.fexplorer.FileBrowser;
import net.miStudy.fexplorer.FileEntry;
import net.miStudy.fexplorer.FileEntryUtils;
import net.miStudy.fexplorer.FileHelper;
import net.miStudy.fexplorer.FileViewActivity;
import net.miStudy.fexplorer.IconHelper;
import net.miStudy.fexplorer.InputDialog;
import net.miStudy.fexplorer.LoadOptions;

public class FileViewActivity_HTTP extends FileViewActivity
{
	/**
	 * Filled from string resources in onCreateView before the grid is built; both the grid items
	 * and the click dispatch compare against these exact strings.
	 */
	public static String allImagesLabel;
	public static String allVideosLabel;
	public static String allAudiosLabel;
	public static String allPackagesLabel;
	public static String allDocumentsLabel;
	public static String searchLabel;
	/**
	 * Item id checked in onOptionsItemSelected to recognise the added upload entry.
	 */
	static final int MENU_UPLOAD_MULTI = 101;
	
	/**
	 * When non-null, the fragment restores this path, builds no category grid, keeps the options
	 * menu off, and canGoUp always answers false.
	 */
	public String            initialPath;
	
	/**
	 * Background thread that takes FileLoadTask objects from its queue; it is started in
	 * onCreateView and interrupted in onDestroyView.
	 */
	HttpFileLoader           httpLoader;
    Handler                  uiHandler;
    
    /**
     * The same object is also stored in the inherited browser field; its loaded flag chooses
     * between the first-load dialog and the shared LoadingDialog.
     */
    FileViewInteractionHub   httpBrowser;
    
    MyGridView   categoryGrid;
    SegmentView  segmentView;
    LinearLayout browseFrame;
    
    AnimationHelper animHelper = new AnimationHelper();
    
    @Override
    public String toFullPath(String path )
    {
		// Paths starting with "<" pass through unchanged; any other path is appended to
		// FileAct_Imi.currentUrl, so "/Music" becomes currentUrl + "/Music".
		return path.startsWith("<") ? path : FileAct_Imi.currentUrl + path;
    }
    
    /**
     * Used only until the first listing appears; it is created lazily and set back to null 500 ms
     * after the adapter is first attached.
     */
    AlertDialog progressDialog;
    
    @Override
    public String resolveUrl( String url )
    {
    	// replace the default router address with the configured host
    	if (url.indexOf( "192.168.1.1" ) != -1)
    	{
    	    url = url.replace("192.168.1.1", ResourceUtils.getRouterHost());
    	}
    	
    	// For http URLs, drops the first FileAct_Imi.currentUrlLength characters, so for a URL
    	// that begins with currentUrl the result is the relative path that toFullPath would turn
    	// back into it.
    	return url.startsWith("http://") ? url.substring( FileAct_Imi.currentUrlLength ) : url;
    }
    
    /**
     * Its only button finishes the hosting activity, so the user leaves the file screen after
     * confirming.
     */
    private void showNeedInternetDialog()
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		String message = this.getContext().getResources().getString(R.string.w_needinternetstorage) + "!";
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				FileViewActivity_HTTP.this.getActivity().finish();
			}
		});
		builder.create().show();
    }
    
    @Override
	public boolean loadDirectory( final String path, LoadOptions options)
    {
    	// Once a listing has been shown, later loads use the shared LoadingDialog; the first load
    	// uses a plain AlertDialog whose message is built at 15 dp.
    	if ( httpBrowser.loaded )
    	{
    		LoadingDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.please_wait));
    	}
    	else
    	{
    		if ( progressDialog == null )
    		{
        		progressDialog = new AlertDialog.Builder(this.activity).create();
        		
        		Spannable text = new SpannableString(this.getResources().getString(R.string.please_wait));
        		text.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        		text.setSpan(new AbsoluteSizeSpan(15, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        		progressDialog.setMessage(text);
    		}
    		
    		Window window = progressDialog.getWindow();
    		// Clearing the dim flag keeps the screen behind the wait dialog undimmed.
    		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    		progressDialog.show();
    	}
    		
    	// Tasks are type 1 by default; paths that begin with App.searchFileLabel become type 2.
    	final FileLoadTask task = new FileLoadTask(1, path, this.uiHandler);
    	
    	if ( path.startsWith( App.searchFileLabel ) ) task.type = 2;
        task.setCompletion(new Runnable()
        {
			@Override
			public void run()
			{
				// Read when the completion runs, then reapplied with setSelection after the list
				// is refreshed, so returning to a folder keeps its scroll position.
				final int currentSelection = getScrollPosition( path );
				
				// A String result is a status code from the loader; the two codes handled here
				// dismiss whichever wait dialog is up and end the load with a dialog that finishes
				// the activity.
				if ( (task.result instanceof String) )
				{
					String msg = ( String ) task.result;
	                
	                if ( msg.equals( "ADMIN_FROM_WAN_OK_BUT_INT_NO" ))
	                {
						FileViewActivity_HTTP.this.uiHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								LoadingDialog.dismiss();
								if (progressDialog != null) progressDialog.dismiss();
								showNeedInternetDialog();
							}
						});
	                    return;
	                }
	                else if ( msg.equals( "SD_NEED_LOGIN" ))
	                {
	                	//pop up and back
	                	FileViewActivity_HTTP.this.uiHandler.post(new Runnable()
	                	{
	                	    @Override
	                	    public void run()
	                	    {	
	                	    	LoadingDialog.dismiss();
	                	    	if (progressDialog != null) progressDialog.dismiss();

	                	    	Runnable completeRunnable = new Runnable()
	                	    	{
	                				@Override
	                				public void run()
	                				{
	                					FileViewActivity_HTTP.this.getActivity().finish();
	                				}
	                	    	};
	                				
	                	    	// CommonDialog shows the auth_lost text and runs completeRunnable
	                	    	// when done, which closes the activity.
	                	    	CommonDialog.show(FileViewActivity_HTTP.this.getContext().getString(R.string.auth_lost), 
	                	    			FileViewActivity_HTTP.this.getContext(), completeRunnable);
	                	    }                    		
	                	});
	                	
	                    return;
	                }
				}
				else if (task.result instanceof ArrayList )
	    		{
					// An ArrayList result holds FileItem[] groups; an empty list is reported as
					// access denied and handed to browser.onLoadFailed after dismissing the dialog
					// that matches the loaded flag.
					ArrayList fileItemArray = (ArrayList)task.result;
		    		if (fileItemArray.isEmpty() ) 
		    		{
		    			if ( httpBrowser.loaded )
		    			{
		    				LoadingDialog.dismiss();
		    			}
		    			else
		    			{
		    				if(progressDialog != null){
		    					progressDialog.dismiss();
		    				}
		    			}
		    			com.sydalia.ui.LoadingDialog.showMessage(getActivity(), getActivity().getResources().getString(R.string.access_denied ));
		    			browser.onLoadFailed();
		    			return;
		    		}
		    		
		    		// The list is rebuilt from scratch: each group is sorted on its own and
		    		// appended in order, so two groups of 3 and 2 items give 5 rows, with the
		    		// second group's rows all after the first's.
		    		fileList.clear();
		    		
		    		for (int j = 0; j < fileItemArray.size(); j++)
		    		{
		    			FileItem[] files = (FileItem[]) fileItemArray.get(j);
		    			
		    			FileSorter.sort(files);

		    			for ( int i = 0; i < files.length; ++i )
		    			{
		    				FileItem one = files[i];
		    				
		    				FileEntry fe = FileEntryUtils.toFileEntry(one, null, false);
		    				// Items that toFileEntry turns into null are skipped, so the row count
		    				// can be below the item count.
		    				if (fe != null)
		    					fileList.add( fe );
		    			}
		    		}
		    		
		    		// The empty view appears when every item was skipped, even though the loader
		    		// returned a non-empty list.
		    		showEmptyView( fileList.size() == 0);
		    		
	    			FileViewActivity_HTTP.this.uiHandler.post(new Runnable()
	    			{
	    				@Override
	    				public void run()
	    				{
		    				httpBrowser.refreshPathBar();
	    					
		    				// Later loads only notify the adapter; the first load attaches it to
		    				// the list and sets loaded, which switches future loads to the shared
		    				// LoadingDialog.
		    				if (httpBrowser.loaded)
	    					{
			    				adapter.notifyDataSetChanged();
			    				LoadingDialog.dismiss();
	    					}
		    				else 
		    				{
		    					listView.setAdapter( adapter );
			    				httpBrowser.loaded = true;
			    				
			    				// The first-load dialog is dismissed 500 ms after the adapter is
			    				// attached.
			    				uiHandler.postDelayed( new Runnable()
			    				{
									@Override
									public void run()
									{
										progressDialog.dismiss();
										progressDialog = null;
									}
			    				}, 500);
							}
		    				
		    				listView.setSelection( currentSelection );
	    				}
	    			});
				}
			}
        });
        
    	// notify must be called while holding the queue's monitor; it wakes the loader thread if
    	// it is waiting on the queue.
    	synchronized( httpLoader.queue ) 
        {
    		httpLoader.queue.enqueue( task );
    		httpLoader.queue.notify();
    	}
        
        // Always reports success; the real outcome arrives later through the task's completion.
        return true;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	super.onCreateOptionsMenu(menu, inflater);
    	menu.add(Menu.NONE, MENU_UPLOAD_MULTI, Menu.NONE, R.string.operation_upload_multi);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// The multi-choose picker (mode 2) returns its list to the host with request code 1.
    	if (item.getItemId() != MENU_UPLOAD_MULTI) return super.onOptionsItemSelected(item);
    	// Opens FileAct_Imi in mode 2 for a result with request code 1.
    	getActivity().startActivityForResult(new Intent(activity, FileAct_Imi.class).putExtra(FileAct_Imi.modeKey, (byte)2), 1);
    	return true;
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
    	super.onPrepareOptionsMenu(menu);
    }
    
    public boolean hasFixedPath()
    {
    	// True exactly when the fragment was given a starting path, in which case onCreateView
    	// skips the grid.
    	return initialPath != null;
    }
    
    @Override
    public boolean canGoUp()
    {
    	// With a fixed path, going up is never allowed; otherwise it needs the browse segment
    	// selected, navigation unlocked and a navigable browser.
    	return initialPath != null ? false : 
    			segmentView.isFirstSegmentSelected() && !navigationLocked && browser.isNavigable();
    }
    
    /**
     * Left empty because loadDirectory shows and dismisses its own dialogs.
     */
    @Override
    public void onLoadingChanged( boolean isLoading )
	{
	}
 
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState )
    {
    	// The loader is started before any view work, so the reload at the end of this method can
    	// already queue a task.
    	httpLoader = new HttpFileLoader();
    	httpLoader.start();
    	
    	uiHandler = new Handler();
    	
	    activity = getActivity();
	    
	    allAudiosLabel = activity.getResources().getString(R.string.w_allaudios);
	    searchLabel = activity.getResources().getString(R.string.w_searchfile);	    
	    allDocumentsLabel = activity.getResources().getString(R.string.w_alldocuments);
	    allImagesLabel = activity.getResources().getString(R.string.w_allimages);
	    allPackagesLabel = activity.getResources().getString(R.string.w_allpackages);
	    allVideosLabel = activity.getResources().getString(R.string.w_allvideos);
	    
	    rootView = inflater.inflate(R.layout.file_explorer_list_imi, container, false);
	    browseFrame = (LinearLayout)rootView.findViewById(R.id.file_browse_frame);
	    // The grid exists only in free-browse mode and stays hidden until the second segment is
	    // chosen.
	    if ( initialPath == null )
	    {
	    	categoryGrid = new MyGridView(this.getContext());
	    	categoryGrid.setItems(new String[] { allImagesLabel, allVideosLabel, allAudiosLabel, allPackagesLabel, allDocumentsLabel, searchLabel });
	    	categoryGrid.setVisibility(View.GONE);
	    	ViewGroup.LayoutParams layoutParameter = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    	categoryGrid.setLayoutParams(layoutParameter);
	    	categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    	{
	    	    @Override
	    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	    	    {
	    	    	// Each category opens FileAct_Imi in mode 1 with an "httpsrc" code (0 images,
	    	    	// 1 videos, 2 audio, 3 packages, 4 documents, 5 search) and the host from the
	    	    	// hosting activity, which must be a FileAct_Imi for the cast to succeed.
	    	    	String type = categoryGrid.items[position];
	    	    	if ( type.equals(allImagesLabel))
	    	    	{
	    	    		Intent intent = new Intent(activity, FileAct_Imi.class);
	    	    		intent.putExtra(FileAct_Imi.modeKey, (byte)1);
	    	    		intent.putExtra("httpsrc", (byte)0);
	    	    		String hostStr = ((FileAct_Imi)FileViewActivity_HTTP.this.getActivity()).getHost();
	    	    		intent.putExtra("url", hostStr);
	    	    		
	    	    		ThemeBase.getInstance().startActivity(activity, intent);
	    	    	}
	    	    	else if (type.endsWith(allVideosLabel) )
	    	    	{
	    	    		Intent intent = new Intent(activity, FileAct_Imi.class);
	    	    		intent.putExtra(FileAct_Imi.modeKey, (byte)1);
	    	    		intent.putExtra("httpsrc", (byte)1);
	    	    		String hostStr = ((FileAct_Imi)FileViewActivity_HTTP.this.getActivity()).getHost();
	    	    		intent.putExtra("url", hostStr);
	    	    		
	    	    		ThemeBase.getInstance().startActivity(activity, intent);
	    	    	}
	    	    	else if (type.equals(allAudiosLabel) )
	    	    	{
	    	    		Intent intent = new Intent(activity, FileAct_Imi.class);
	    	    		intent.putExtra(FileAct_Imi.modeKey, (byte)1);
	    	    		intent.putExtra("httpsrc", (byte)2);
	    	    		String hostStr = ((FileAct_Imi)FileViewActivity_HTTP.this.getActivity()).getHost();
	    	    		intent.putExtra("url", hostStr);
	    	    		
	    	    		ThemeBase.getInstance().startActivity(activity, intent);
	    	    	}
	    	    	else if (type.equals(allPackagesLabel) )
	    	    	{
	    	    		Intent intent = new Intent(activity, FileAct_Imi.class);
	    	    		intent.putExtra(FileAct_Imi.modeKey, (byte)1);
	    	    		intent.putExtra("httpsrc", (byte)3);
	    	    		String hostStr = ((FileAct_Imi)FileViewActivity_HTTP.this.getActivity()).getHost();
	    	    		intent.putExtra("url", hostStr);
	    	    		
	    	    		ThemeBase.getInstance().startActivity(activity, intent);
	    	    	}
	    	    	else if (type.equals(allDocumentsLabel) )
	    	    	{
	    	    		Intent intent = new Intent(activity, FileAct_Imi.class);
	    	    		intent.putExtra(FileAct_Imi.modeKey, (byte)1);
	    	    		intent.putExtra("httpsrc", (byte)4);
	    	    		String hostStr = ((FileAct_Imi)FileViewActivity_HTTP.this.getActivity()).getHost();
	    	    		intent.putExtra("url", hostStr);
	    	    		ThemeBase.getInstance().startActivity(activity, intent);
	    	    	}
	    	    	else if (type.equals(searchLabel))
	    	    	{
	    	    		InputDialog inpd = new InputDialog(FileViewActivity_HTTP.this.activity ,
									activity.getString( R.string.operation_search ),
									activity.getString( R.string.operation_search_input_key_word),
									"",
									new InputDialog.OnConfirmListener()
										{
											@Override
											public boolean onConfirm( String text )
											{
												
												// textLen acts as a flag: 0 rejects the keyword
												// (empty, not encodable, or over 32 UTF-8 bytes) and
												// 1 accepts it; for example, 11 characters of 3
												// bytes each make 33 bytes and are refused.
												int textLen = 1;
												if (text.isEmpty()) {
													Toast.makeText(activity, R.string.operation_name_empty, Toast.LENGTH_SHORT).show();
													textLen = 0;
												} else {
													try {
														textLen = text.getBytes("UTF-8").length;
													} catch (Exception ex) {
														ex.printStackTrace();
														textLen = -1;
													}
													if (textLen == -1) {
														Toast.makeText(activity, R.string.operation_name_invalid, Toast.LENGTH_SHORT).show();
														textLen = 0;
													} else if (textLen > 32) {
														Toast.makeText(activity, R.string.operation_name_too_long, Toast.LENGTH_SHORT).show();
														textLen = 0;
													} else {
														textLen = 1;
													}
												}
												    	    	
												if (textLen == 0)
												{
													// Returning false tells InputDialog the keyword was
													// rejected; a toast has already explained why.
													return false;
												}
												else
												{
													Intent intent = new Intent(activity, FileAct_Imi.class);
													intent.putExtra(FileAct_Imi.modeKey, (byte)1);
													intent.putExtra("httpsrc", (byte)5);
													// The keyword travels with "httpsrc" code 5 under
													// the "http_search" key.
													intent.putExtra("http_search", text);
													String hostStr = ((FileAct_Imi)FileViewActivity_HTTP.this.getActivity()).getHost();
													intent.putExtra("url", hostStr);
													
													ThemeBase.getInstance().startActivity(activity, intent);
													return true;
												}
											}
										} );
		
	    	    		 inpd.show();
	    	    	}
	    	    }
	    	});
	    	
	    	((ViewGroup)rootView).addView(categoryGrid);
	    }
	    
	    segmentView = (SegmentView)rootView.findViewById(R.id.segment);
		// The segment control is made visible only in free-browse mode.
		if (initialPath == null)
			segmentView.setVisibility(View.VISIBLE);
		
		segmentView.setOnSegmentViewClickListener(new SegmentView.OnSegmentViewClickListener()
		{
			@Override
			public void onSegmentClick(View v, final int segIndex)
			{
				// Segment 0 shows the file list and turns the menu on; any other segment closes
				// selection mode, removes the menu and brings in the category grid.
				if (segIndex == 0)//browse
				{
					setHasOptionsMenu(true);
					animHelper.fadeOut(categoryGrid, 500, 0);
					categoryGrid.setVisibility(View.GONE);
					browseFrame.setVisibility(View.VISIBLE);
					animHelper.fadeIn(browseFrame, 500, 0);
				}
				else
				{
					browser.closeSelectionMode();
					setHasOptionsMenu(false);
					animHelper.slideOut(browseFrame, 500, 0);
					browseFrame.setVisibility(View.GONE);
					categoryGrid.setVisibility(View.VISIBLE);
					animHelper.slideIn(categoryGrid, 500, 0);
				}
			}
		});
		
		// Two theme types get extra background and navigation-bar styling; other themes keep the
		// layout as inflated.
		if (ThemeBase.currentType == ThemeBase.ThemeType.HAIER_SMARTFREN_METRO)
		{
			MetroMainAct.gloSetSmartBgAlpha(rootView);
			UiUtils.applyNavigationBarStyle((LinearLayout)rootView.findViewById(R.id.navigation_bar), null);
		}
		else if(ThemeBase.currentType == ThemeBase.ThemeType.ZTE_MTS){
			StyleHelper.applyBackground(rootView);
			UiUtils.applyNavigationBarStyle((LinearLayout)rootView.findViewById(R.id.navigation_bar), null);
		}
		
	    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    rootView.setLayoutParams(params);
	    initLayout();
	
	    fileHelper = new FileHelper(activity);
	    
	    httpBrowser = new FileViewInteractionHub(this);
	    httpBrowser.setContext( getContext( ));
	    // The loader is handed the hub's httpFilePaths, so both work on the same collection.
	    httpLoader.setFilePaths(httpBrowser.httpFilePaths);
	    
	    // The inherited browsing code calls through browser, so the hub must be stored here before
	    // the adapter is built and before any navigation.
	    browser = httpBrowser;
	    browser.setViewMode( FileBrowser.ViewMode.View );
	    
	    listView = ( ListView ) rootView.findViewById(R.id.file_path_list);
	    iconHelper = new IconHelper(activity);
	    adapter = new FileListAdapter(activity, R.layout.file_browse_item_imi, fileList, browser, iconHelper );

		browser.setRootPath("/");
		// The root also goes into the global UiUtils.currentRoot.
		UiUtils.currentRoot = "/";
		
		if (initialPath != null)
		{
		    browser.restorePath( initialPath );
		}
		
		String path = getActivity().getIntent().getStringExtra("HTTP_PATH");
		if (path != null)
		{
			path = "http://" + ResourceUtils.getRouterHost() + "/sd" + path;
			browser.navigateTo(path);
		}
		
		navigationLocked = false;
	    
		// Starts the first listing after the root, any restored path and any requested path have
		// been applied.
		browser.reloadFiles();
		
		if ( initialPath != null )
		{
			// A fixed-path view shows no options menu; free browsing starts with it on, matching
			// segment 0.
			setHasOptionsMenu(false);
		} else 
		{
			setHasOptionsMenu(true);
		}
		
		return rootView;
    }
    
    @Override
    public void onDestroyView()
    {
    	// Interrupts the loader thread, which may be waiting on its queue, before the inherited
    	// resources are released.
    	httpLoader.interrupt();
    	releaseResources();
    	super.onDestroyView();
    }
    
    /**
     * Called from onCreateView but has no body.
     */
    private void initLayout()
    {
    }
}
