/*
 * Wraps a local file, a network share file, a file on an HTTP device, or one of three virtual
 * folders behind one set of file operations, with a FileKind tag that every method switches on.
 * The String constructor turns a path into a kind and a target, so entries are usually made by
 * path, and listings then produce child entries with the File or SmbFile constructors or with the
 * two-argument constructor for HTTP items. Local and share operations go to java.io.File and jcifs
 * SmbFile and turn errors into false, zero or null. HTTP listings are fetched by posting to the
 * device on a worker thread, either awaited with join or reported through a ListingCallback.
 */
package com.sydalia.ui.file;

import android.net.Uri;
import android.util.Log;

import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.smb.Lister;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class FileEntry {
	
	/**
	 * Holds a File for LOCAL_FILE, an SmbFile for NET_FILE, and a FileItem for HTTP_FILE and for
	 * the VIRTUAL_CLOUDS entry built from a path; it stays null for VIRTUAL_ROOT, VIRTUAL_LOCAL
	 * and failed lookups. Methods cast it according to type, so an object that does not match its
	 * kind throws ClassCastException on first use.
	 */
	public Object target;

	/**
	 * The virtual kinds form a tree: "~" has the children "~/Local" and "~/MIFI". DEFAULT marks a
	 * path that no rule in the String constructor resolved.
	 */
	public enum FileKind {
		LOCAL_FILE,
		NET_FILE,
		HTTP_FILE,
		
		VIRTUAL_ROOT,
		VIRTUAL_LOCAL,
		VIRTUAL_CLOUDS,
		DEFAULT,
	};
	
	/**
	 * An entry left as DEFAULT answers false, zero or null from most methods, and loadListing does
	 * nothing for it.
	 */
	FileKind type = FileKind.DEFAULT;
	
	public FileKind getType()
	{
		return type;
	}
	
	/**
	 * Nothing checks that target fits kind; listing code uses this constructor to wrap parsed
	 * FileItem objects as HTTP_FILE.
	 */
	public FileEntry(FileKind kind, Object target)
	{
		type  = kind;
		this.target = target;
	}
	
	public FileEntry(File file)
	{
		target = file;
		type = FileKind.LOCAL_FILE;
	}
	
	/**
	 * The exact virtual names are tested before the "~/" prefix, so "~/Local" becomes
	 * VIRTUAL_LOCAL and not a local file. A "~/" path that starts with neither Local nor MIFI
	 * matches no inner branch and stays DEFAULT with a null target.
	 */
	public FileEntry(String path)
	{
		if (path.equals("~"))
		{
			type = FileKind.VIRTUAL_ROOT;
		}
		else if (path.equals("~"+File.separator+"Local"))
		{
			type = FileKind.VIRTUAL_LOCAL;
		}
		else if (path.equals("~"+File.separator+"MIFI"))
		{
			FileItem fi = new FileItem();
			fi.path = "sd";
			fi.size = -1;
			target = fi;
			type = FileKind.VIRTUAL_CLOUDS;
		}
		else if (path.startsWith("~"+File.separator))
		{
			// For "~/Local/Music" the first strip gives "Local/Music" and the second gives
			// "Music", so the target is localRoot + "/Music".
			String subStr = path.substring(("~"+File.separator).length());
			if (subStr.startsWith("Local"))
			{
				subStr = subStr.substring(("Local"+File.separator).length());
				String localPath = UiUtils.localRoot+File.separator + subStr;
				target = new File(localPath);
				type = FileKind.LOCAL_FILE;
			}
			else if (subStr.startsWith("MIFI"))
			{
				// Only "MIFI" is removed, so "~/MIFI/docs/" gives the FileItem path "/docs/" with
				// its leading separator kept.
				subStr = subStr.substring(("MIFI").length());
				FileItem fi = new FileItem();
				fi.path = subStr;
				target = fi;
				type = FileKind.HTTP_FILE;
			}
		}
		
		else if (path.startsWith(UiUtils.localRoot))
		{
			// A path already under the local root is wrapped as it stands, with no "~/Local"
			// mapping.
			target = new File(path);
			type = FileKind.LOCAL_FILE;
		}
        else if (path.startsWith("http://192.168.1.1/")) {
			// The full address is kept as the FileItem path; listing code later strips the base
			// URL plus "sd" from it to recover the disk path.
			FileItem fi = new FileItem();
			fi.path = path;
			target = fi;
			type = FileKind.HTTP_FILE;
		}
		else if (path.startsWith("smb://192.168.1.8/"))
		{
			// This sets a process-wide jcifs property on every construction of this kind, so it
			// affects all later jcifs name lookups, not just this entry.
			Config.setProperty( "jcifs.netbios.wins", "192.168.1.8");
			NtlmPasswordAuthentication npp =
					new NtlmPasswordAuthentication("", "demo-user", "PASSWORD_PLACEHOLDER");
			try {
				target = new SmbFile(path, npp);
				type = FileKind.NET_FILE;
			} catch (Exception e) {
				String s = "EXCEPTION" + e.getMessage();
				e.printStackTrace();
				// When SmbFile construction throws, target stays null and the entry is left
				// unresolved.
				type = FileKind.DEFAULT;
			}
			finally
			{
			}
			
		}
		else
		{
			// Any other path is treated as relative to the device's shared storage
			FileItem fi = new FileItem();
            // When offline, fi.path is left at whatever FileItem sets by default, while the entry
            // is still tagged HTTP_FILE.
            if (!MainActivity.isOffline()) {
                fi.path = MainActivity.getBaseUrl() + "sd" + path;
            }
			target = fi;
			type = FileKind.HTTP_FILE;
		}
	}
	
	public FileEntry(SmbFile file)
	{
		target = file;
		type = FileKind.NET_FILE;
	}
	
	/**
	 * Only local and share entries can report readable; every other kind returns false, and a
	 * jcifs exception is printed and also gives false.
	 */
	public boolean canRead2()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				return file.canRead();
			}
		}
		else if (type == FileKind.NET_FILE)
		{
			SmbFile file = (SmbFile)target;
			try {
				return file.canRead();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
			}
		}
		
		return false;
	}
	
	/**
	 * Uses the same rules as canRead2, but checks write access.
	 */
	public boolean canWrite2()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				return file.canWrite();
			}
		}
		else if (type == FileKind.NET_FILE)
		{
			SmbFile file = (SmbFile)target;
			try {
				return file.canWrite();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
			}
		}
		
		return false;
	}
	
	/**
	 * HTTP and virtual entries report true without contacting any server, so true here does not
	 * prove that a device file exists.
	 */
	public boolean exists2()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				return file.exists();
			}
		}
		else if (type == FileKind.HTTP_FILE)
		{
			return true;
		}
		else if (type == FileKind.NET_FILE)
		{
			SmbFile file = (SmbFile)target;
			try {
				return file.exists();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
			}
		}
		else if (type == FileKind.VIRTUAL_ROOT)
		{
			return true;
		}
		else if (type == FileKind.VIRTUAL_LOCAL)
		{
			return true;
		}
		else if (type == FileKind.VIRTUAL_CLOUDS)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * HTTP entries derive the answer from the item size, so the same -1 marker decides both this
	 * and isDirectory2.
	 */
	public boolean isFile2()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				return file.isFile();
			}
		}
		else if (type == FileKind.HTTP_FILE)
		{
			if (target != null)
			{
				FileItem fi = (FileItem)target;
				return fi.size != -1;
			}
		}
		else if (type == FileKind.NET_FILE)
		{
			SmbFile file = (SmbFile)target;
			try {
				return file.isFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
			}
		}
		
		return false;
	}
	
	/**
	 * Both entries must be of the same kind, because dest.target is cast to this entry's type. The
	 * share branch returns true whenever renameTo does not throw.
	 */
	public boolean renameTo2(FileEntry dest)
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				File destFile = (File)dest.target;
				return file.renameTo(destFile);
			}
		}
		else if (type == FileKind.NET_FILE)
		{
			SmbFile file = (SmbFile)target;
			try 
			{
				SmbFile destFile = (SmbFile)dest.target;
				file.renameTo(destFile);
				return true;
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
			}
		}
		
		return false;
	}
	
	/**
	 * jcifs mkdir returns nothing, so on a share, success means only that no exception was raised.
	 */
	public boolean mkdir2()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				return file.mkdir();
			}
		}
		else if (type == FileKind.NET_FILE)
		{
			SmbFile file = (SmbFile)target;
			try 
			{
				file.mkdir();
				return true;
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
			}
		}
		
		return false;
	}
	
	/**
	 * Every virtual kind counts as a directory, which lets the UI step into "~", Local and MIFI.
	 */
	public boolean isDirectory2()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				return file.isDirectory();
			}
		}
		else if (type == FileKind.HTTP_FILE)
		{
			// A size of -1 marks a directory on the device
			FileItem fi = (FileItem)target;
			return fi.size == -1;
		}
		else if (type == FileKind.NET_FILE)
		{
			SmbFile file = (SmbFile)target;
			try {
				return file.isDirectory();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
			}
		}
		else if (type == FileKind.VIRTUAL_ROOT)
		{
			return true;
		}
		else if (type == FileKind.VIRTUAL_LOCAL)
		{
			return true;
		}
		else if (type == FileKind.VIRTUAL_CLOUDS)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns an empty array for an empty folder and null when listing fails or the kind cannot be
	 * listed. HTTP and VIRTUAL_CLOUDS listings block the calling thread until the network request
	 * ends.
	 */
	public FileEntry []listFiles2()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				// File.listFiles gives null when the path is not a directory or cannot be read,
				// and that null is passed on to the caller.
				File [] files = file.listFiles();
				if (files == null) {
					return null;
				}

				FileEntry [] fes = null;
				if (files.length > 0) {
					fes = new FileEntry[files.length];
					for (int i = 0; i < files.length; ++i)
					{
						fes[i] = new FileEntry(files[i]);
					}
				} else {
					fes = new FileEntry[0];
				}
				return fes;
			}
		}
		else
		{
			// The two children are built through the String constructor, so their kinds come from
			// its exact-match rules for "~/Local" and "~/MIFI".
			if (type == FileKind.VIRTUAL_ROOT)
			{
				FileEntry [] fes = null;
				
				fes = new FileEntry[2];
				
				fes[0] = new FileEntry("~"+File.separator+"Local");
				fes[1] = new FileEntry("~"+File.separator+"MIFI");
				
				return fes;
			}
			else if (type == FileKind.VIRTUAL_LOCAL)
			{
				// If the local root is missing or is not a directory, this branch falls through to
				// the final return null.
				FileEntry file = new FileEntry(UiUtils.localRoot);
				if (file.exists2() && file.isDirectory2())
				{
					return file.listFiles2();
				}
			}
			else if (type == FileKind.VIRTUAL_CLOUDS || type == FileKind.HTTP_FILE)
			{
				// The listing is fetched on a worker thread and awaited here;
				// a "Fail" marker in the result means the request failed.
				final ArrayList<Object> result = new ArrayList<Object>();
				final FileItem item = (FileItem)target;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        String requestUrl = null;
                        // When UiUtils.appMode equals AppMode.prod_LTE, the listing is
                        // requested under the wxml/ prefix.
                        if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
                            requestUrl = MainActivity.getBaseUrl() + "wxml/sd_show_curr.xml";
                        } else {
                            requestUrl = MainActivity.getBaseUrl() + "sd_show_curr.xml";
                        }
                        try {
                            HttpPost request =
                                    UiUtils.createPost(requestUrl);

                            List<NameValuePair> list = new ArrayList<NameValuePair>();
                            String orginalFilePath = null;
                            // If getBaseUrl() returns B and the item path is B + "sd/docs", the
                            // substring is "/docs" and the separator step makes it "/docs/". A
                            // parsed item with path "/music/" and name "rock" gives
                            // "/music/rock/".
                            if (item.path.startsWith("http://")) {
                                String baseUrlOfLocal = MainActivity.getBaseUrl() + "sd";
                                orginalFilePath = item.path.substring(baseUrlOfLocal.length());
                            } else {
                                orginalFilePath = item.path + item.name;
                            }
                            // A trailing separator is always added, so the request path ends in
                            // "/" whether or not the item path did.
                            if (!orginalFilePath.endsWith(File.separator)) {
                                orginalFilePath = orginalFilePath + File.separator;
                            }
                            list.add(new BasicNameValuePair("path", orginalFilePath));
                            list.add(new BasicNameValuePair("page", "0"));
                            list.add(new BasicNameValuePair("filter", "" + 255));

                            request.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
                            HttpResponse httpResp = UiUtils.getHttpClient().execute(request);
                            // Any status other than 200 leaves result empty, so the caller gets an
                            // empty array, not null.
                            if(httpResp.getStatusLine().getStatusCode() == 200){
                                String json = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
                                FileItem[] items = UiUtils.parseFiles(json);
                                for (int i = 0; i < items.length; ++i) {
                                    FileEntry fileEntry = new FileEntry(FileEntry.FileKind.HTTP_FILE, items[i]);
                                    result.add(fileEntry);
                                }
                            }
                        }
                        catch (Exception e) {
                            // The String marker is appended after any entries already added, so it
                            // may not be the first element.
                            result.add("Fail");
                            e.printStackTrace();
                        }

                    }
                };
                Thread thread = new Thread(r);
                thread.start();
                try {
                    // Joining right away makes this branch synchronous. It also guarantees that
                    // the worker's writes to result are visible before they are read.
                    thread.join();
                    // An empty list gives an empty array, and a list that starts with an entry
                    // gives all entries. If "Fail" comes first, the result is null.
                    if (!(result != null && result.size() > 0)) {
                        return result.toArray(new FileEntry[result.size()]);
                    } else if (result.get(0) instanceof FileEntry) {
                        return result.toArray(new FileEntry[result.size()]);
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    return null;
                }
			}
		}
        // For a share entry, control arrives here because no earlier branch returned. The Lister
        // gets mode 2 and no filter, and a null file list from it becomes a null result.
        if (type == FileKind.VIRTUAL_CLOUDS || type == FileKind.NET_FILE) {
            SmbFile file = (SmbFile)target;

            Lister lister = new Lister(2, file, null);
            lister.load();
            SmbFile[] dirFiles = lister.getFiles();


            if (dirFiles == null) {
                return null;
            }
            FileEntry[] fileEntries = null;
            if (dirFiles.length > 0) {
                fileEntries = new FileEntry[dirFiles.length];
                for (int i = 0; i < dirFiles.length; ++i) {
                    fileEntries[i] = new FileEntry(dirFiles[i]);
                }
            } else {
                fileEntries = new FileEntry[0];
            }
            return fileEntries;
        }
		
		return null;
	}
	
	/**
	 * Follows the same steps as listFiles2, but passes the filter to each back end: to
	 * File.listFiles for local entries, per item for HTTP entries, and to the Lister built with
	 * mode 1 for shares. The HTTP request is posted to "sd_show_curr.xml" exactly as given,
	 * without the base URL or the mode prefix that listFiles2 builds.
	 */
	public FileEntry []listFilesWithFilter(final FilterConfig filter)
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				File [] files = file.listFiles(filter);
				if (files == null) {
					return null;
				}

				FileEntry [] fes = null;
				if (files.length > 0) {
					fes = new FileEntry[files.length];
					for (int i = 0; i < files.length; ++i)
					{
						fes[i] = new FileEntry(files[i]);
					}
				} else {
					fes = new FileEntry[0];
				}
				return fes;
			}
		}
		else
		{
			if (type == FileKind.VIRTUAL_ROOT)
			{
				FileEntry [] fes = null;
				
				fes = new FileEntry[2];
				
				fes[0] = new FileEntry("~"+File.separator+"Local");
				fes[1] = new FileEntry("~"+File.separator+"MIFI");
				
				return fes;
			}
			else if (type == FileKind.VIRTUAL_LOCAL)
			{
				FileEntry file = new FileEntry(UiUtils.localRoot);
				if (file.exists2() && file.isDirectory2())
				{
					return file.listFilesWithFilter(filter);
				}
			}
			else if (type == FileKind.VIRTUAL_CLOUDS || type == FileKind.HTTP_FILE)
			{
				final ArrayList<Object> result = new ArrayList<Object>();
				final FileItem item = (FileItem)target;
                Runnable r = new Runnable() {
					@Override
					public void run() {
                        try {
                            HttpPost request =
                                    UiUtils.createPost("sd_show_curr.xml");

                            List<NameValuePair> list = new ArrayList<NameValuePair>();
                            String orginalFilePath = null;
                            if (item.path.startsWith("http://")) {
                                String baseUrlOfLocal = MainActivity.getBaseUrl() + "sd";
                                orginalFilePath = item.path.substring(baseUrlOfLocal.length());
                            } else {
                                orginalFilePath = item.path + item.name;
                            }
                            if (!orginalFilePath.endsWith(File.separator)) {
                                orginalFilePath = orginalFilePath + File.separator;
                            }
                            list.add(new BasicNameValuePair("path", orginalFilePath));
                            list.add(new BasicNameValuePair("page", "0"));
                            list.add(new BasicNameValuePair("filter", "" + 255));

                            request.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
                            HttpResponse httpResp = UiUtils.getHttpClient().execute(request);
                            if(httpResp.getStatusLine().getStatusCode() == 200){
                                String json = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
                                FileItem[] items = UiUtils.parseFiles(json);
                                for (int i = 0; i < items.length; ++i) {
                                    // A folder's size is -1; a name starting with "." is hidden.
                                    if (filter != null && !filter.accept(items[i].name, items[i].size < 0, items[i].name.startsWith("."))) continue;
                                    FileEntry fileEntry = new FileEntry(FileEntry.FileKind.HTTP_FILE, items[i]);
                                    result.add(fileEntry);
                                }
                            }
                        }
                        catch (Exception e) {
                            result.add("Fail");
                            e.printStackTrace();
                        }
					}
				};
                Thread thread = new Thread(r);
                thread.start();
                try {
                    thread.join();
                    // The same return rules as in listFiles2 apply: empty gives an empty array,
                    // and a leading "Fail" or a mixed list gives null.
                    if (!(result != null && result.size() > 0)) {
                        return result.toArray(new FileEntry[result.size()]);
                    } else if (result.get(0) instanceof FileEntry) {
                        return result.toArray(new FileEntry[result.size()]);
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    return null;
                }
			}
		}
        if (type == FileKind.VIRTUAL_CLOUDS || type == FileKind.NET_FILE) {
            SmbFile file = (SmbFile)target;

            Lister lister = new Lister(1, file, filter);
            lister.load();
            SmbFile[] dirFiles = lister.getFiles();

            if (dirFiles == null) {
                return null;
            }
            FileEntry[] fileEntries = null;
            if (dirFiles.length > 0) {
                fileEntries = new FileEntry[dirFiles.length];
                for (int i = 0; i < dirFiles.length; ++i) {
                    fileEntries[i] = new FileEntry(dirFiles[i]);
                }
            } else {
                fileEntries = new FileEntry[0];
            }
            return fileEntries;
        }
		
		return null;
	}
	
	/**
	 * HTTP entries join the item path and name, so "/music/" and "a.mp3" give "/music/a.mp3", and
	 * an item that holds a full address gives that address plus its name.
	 */
	public String getPath2()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				return file.getPath();
			}
		}
		else if (type == FileKind.HTTP_FILE)
		{
			if (target != null)
			{
				FileItem fi = (FileItem)target;
				return fi.path+fi.name;					
			}
		}
		else if (type == FileKind.NET_FILE)
		{
			if (target != null)
			{
				SmbFile file = (SmbFile)target;
				return file.getPath();
			}
		}
		else if (type == FileKind.VIRTUAL_ROOT)
		{
			return "~";
		}
		else if (type == FileKind.VIRTUAL_LOCAL)
		{
			return "~"+File.separator+"Local";
		}
		else if (type == FileKind.VIRTUAL_CLOUDS)
		{
			return "~"+File.separator+"MIFI";
		}
		
		return null;		
		
	}
	
	/**
	 * Differs from getPath2 only for local files, which are resolved to an absolute path.
	 */
	public String getAbsolutePath2()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				return file.getAbsolutePath();
			}
		}
		else if (type == FileKind.HTTP_FILE)
		{
			if (target != null)
			{
				FileItem fi = (FileItem)target;
				return fi.path+fi.name;					
			}
		}
		else if (type == FileKind.NET_FILE)
		{
			if (target != null)
			{
				SmbFile file = (SmbFile)target;
				return file.getPath();
			}
		}
		else if (type == FileKind.VIRTUAL_ROOT)
		{
			return "~";
		}
		else if (type == FileKind.VIRTUAL_LOCAL)
		{
			return "~"+File.separator+"Local";
		}
		else if (type == FileKind.VIRTUAL_CLOUDS)
		{
			return "~"+File.separator+"MIFI";
		}
		
		return null;		
		
	}
	
	/**
	 * Virtual entries return fixed display names, and HTTP entries return the parsed item name as
	 * is.
	 */
	public String getName2()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				return file.getName();
			}
		}
		else if (type == FileKind.HTTP_FILE)
		{
			if (target != null)
			{
				FileItem fi = (FileItem)target;
				return fi.name;					
			}
		}
		else if (type == FileKind.NET_FILE)
		{
			if (target != null)
			{
				SmbFile file = (SmbFile)target;
				String path = file.getName();
				// jcifs names of share directories end with "/", so "docs/" is shown as "docs".
				// File.separator is "/" on Android, so the check matches.
				if (path.endsWith(File.separator))
				{
					return path.substring(0, path.length()-1);
				}
				return path;
			}
		}
		else if (type == FileKind.VIRTUAL_ROOT)
		{
			return "~";
		}
		else if (type == FileKind.VIRTUAL_LOCAL)
		{
			return "Local";
		}
		else if (type == FileKind.VIRTUAL_CLOUDS)
		{
			return "MIFI";
		}
		
		return null;		
		
	}
	
	/**
	 * As with mkdir2, a share reports true whenever mkdirs does not throw.
	 */
	public boolean mkdirs2()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				return file.mkdirs();
			}
		}
		else if (type == FileKind.NET_FILE)
		{
			SmbFile file = (SmbFile)target;
			try {
				file.mkdirs();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
			}
		}
		
		return false;
	}

	/**
	 * File.delete gives false on failure without throwing. The share branch returns true unless
	 * jcifs throws, and HTTP and virtual entries cannot be deleted.
	 */
	public boolean delete()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				try {
					return file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
				}
			}
		}
		else if (type == FileKind.NET_FILE)
		{
			SmbFile file = (SmbFile)target;
			try {
				file.delete();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
			}
		}
		return false;
	}
	
	/**
	 * A local file that already exists gives false from createNewFile. On a share, createNewFile
	 * returns nothing, so true means only that no exception was raised.
	 */
	public boolean createFile()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				try {
					return file.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
				}
			}
		}
		else if (type == FileKind.NET_FILE)
		{
			SmbFile file = (SmbFile)target;
			try {
				file.createNewFile();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
			}
		}
		return false;
	}
	
	/**
	 * HTTP entries are never reported hidden here; the filtered listing treats names starting with
	 * "." as hidden instead.
	 */
	public boolean isHidden2()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				return file.isHidden();
			}
		}
		else if (type == FileKind.HTTP_FILE)
		{
			return false;
		}
		else if (type == FileKind.NET_FILE)
		{
			SmbFile file = (SmbFile)target;
			try {
				return file.isHidden();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
			}
		}
		
		return false;
	}
	
	// Ordering rank of the entry's source: virtual entries first, local files last
	public int getSourceRank()
	{
		if (type == FileKind.VIRTUAL_ROOT)
		{
			return -1;
		}
		else if (type == FileKind.VIRTUAL_LOCAL)
		{
			return -1;
		}
		else if (type == FileKind.VIRTUAL_CLOUDS)
		{
			return -1;
		}
		else if (type == FileKind.NET_FILE)
		{
			return 1;
		}
		else if (type == FileKind.HTTP_FILE)
		{
			return 2;
		}
		return 255;
	}
	
	/**
	 * Unlike most methods here, the local branch does not check target for null. Shares give 0 on
	 * error, and every other kind gives 0.
	 */
	public long lastModified2()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			File file = (File)target;
			return file.lastModified();
		}
		else if (type == FileKind.NET_FILE)
		{
			SmbFile file = (SmbFile)target;
			try {
				return file.lastModified();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
			}
		}
		return 0;
	}
	
	
	/**
	 * HTTP items return 0 even when their parsed size is known, because only local and share
	 * entries are measured.
	 */
	public long length2()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			File file = (File)target;
			return file.length();
		}
		else if (type == FileKind.NET_FILE)
		{
			SmbFile file = (SmbFile)target;
			try {
				return file.length();
		
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
			}
		}
		return 0;
	}
	
	/**
	 * The caller owns the returned stream and must close it. Every failure gives null instead of
	 * an exception, and local streams are not buffered.
	 */
	public InputStream openInputStream()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				FileInputStream fileInput;
				try {
					try {
						fileInput = new FileInputStream(file);
					} catch (Exception e) {
						fileInput = null;
						e.printStackTrace();
					}
					return fileInput;
				} finally {
				}
			}
		}
		else if (type == FileKind.HTTP_FILE)
		{
            // Offline mode returns null before any URL is built.
            if (MainActivity.isOffline()) {
                return null;
            }
			FileItem fi = (FileItem)target;
			// A disk path plus name is encoded before the connection is opened; a full address is kept.
			String path = fi.path+fi.name;
            if (!path.startsWith("http://")) {
                // Uri.encode percent-escapes separators and spaces too, so "/music/" plus "a
                // b.mp3" becomes the base URL + "sd%2Fmusic%2Fa%20b.mp3".
                path = MainActivity.getBaseUrl() + "sd" + Uri.encode(path);
            }
			InputStream inputStream = null;
			try {
				URL url = new URL(path);
				URLConnection conn = url.openConnection();
				if (!(conn instanceof HttpURLConnection))
					throw new IOException("Not an HTTP connection");

				try {
					HttpURLConnection httpConn = (HttpURLConnection) conn;
					httpConn.setAllowUserInteraction(false);
					httpConn.setInstanceFollowRedirects(true);
					httpConn.setRequestMethod("GET");
					httpConn.connect();

					int response = httpConn.getResponseCode();
					// Any status other than 200 leaves inputStream null, so the caller sees the
					// same null as for a failed connection.
					if (response == HttpURLConnection.HTTP_OK)
						inputStream = httpConn.getInputStream();
				} catch (Exception ex) {
					Log.d("Networking", ex.getLocalizedMessage());
					// The inner failure is logged and rethrown, then caught by the outer handler,
					// which also ends in a null return.
					throw new IOException("Error connecting");
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			finally
			{
			}
			
			return inputStream;
		}
		else if (type == FileKind.NET_FILE)
		{
			SmbFile file = (SmbFile)target;
			
			BufferedInputStream fileInput;
			try {
				try {
					// A failed open is printed and returned as null; successful share streams are
					// wrapped in a buffer.
					fileInput = new BufferedInputStream(new SmbFileInputStream(file));
				} catch (Exception e) {
					fileInput = null;
					e.printStackTrace();
					
				}
				return fileInput;
			} finally {
			}
		}
		
		return null;
	}
	
	/**
	 * FileOutputStream truncates an existing local file. HTTP and virtual entries have no write
	 * path and return null, and the caller must close any stream it gets.
	 */
	public OutputStream openOutputStream()
	{
		if (type == FileKind.LOCAL_FILE)
		{
			if (target != null)
			{
				File file = (File)target;
				FileOutputStream fileOutput;
				
				try {
					try {
						fileOutput = new FileOutputStream(file);
					} catch (Exception e) {
						fileOutput = null;
						e.printStackTrace();
					}
					return fileOutput;
				} finally {
				}
			}
		}
		else if (type == FileKind.NET_FILE)
		{
			if (target != null)
			{
				SmbFile file = (SmbFile)target;
				BufferedOutputStream fileOutput;
				
				try {
					try {
						fileOutput = new BufferedOutputStream(new SmbFileOutputStream(file));
					} catch (Exception e) {
						fileOutput = null;
						e.printStackTrace();
					}
					return fileOutput;
				} finally {
				}
			}
		}
		
		return null;
	}


	// Fetches the listing asynchronously into files and notifies the callback when done
	public void loadListing(final ListingCallback callback, final ArrayList<Object> files)
	{
		if (type == FileKind.HTTP_FILE)
		{
			final FileItem item = (FileItem)target;

			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						HttpPost request =
								UiUtils.createPost("sd_show_curr.xml");

						List<NameValuePair> list = new ArrayList<NameValuePair>();
						String orginalFilePath = null;
						if (item.path.startsWith("http://")) {
							String baseUrlOfLocal = MainActivity.getBaseUrl() + "sd";
							orginalFilePath = item.path.substring(baseUrlOfLocal.length());
						} else {
							// For a parsed item, the path and name are joined, so "/music/" and
							// "rock" become "/music/rock", and a trailing separator is then added
							// below.
							orginalFilePath = item.path + item.name;
						}
						if (!orginalFilePath.endsWith(File.separator)) {
							orginalFilePath = orginalFilePath + File.separator;
						}
						list.add(new BasicNameValuePair("path", orginalFilePath));
						list.add(new BasicNameValuePair("page", "0"));
						list.add(new BasicNameValuePair("filter", "" + 255));

						request.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
						HttpResponse httpResp = UiUtils.getHttpClient().execute(request);
						// On a non-200 reply or an exception, the "Fail" marker is added to files
						// and the callback is still invoked.
						if(httpResp.getStatusLine().getStatusCode() == 200){
							String json = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
							FileItem[] items = UiUtils.parseFiles(json);
							if (items== null) {
								files.add("Fail");
							} else {
								for (int i = 0; i < items.length; ++i) {
									files.add(items[i]);
								}
							}
						} else {
							files.add("Fail");
						}
					}
					catch (Exception e) {
						files.add("Fail");
						e.printStackTrace();
					}
					// The callback runs on the worker thread after files is filled, so UI updates
					// made from it must be posted back to the main thread.
					if (callback != null) {
						callback.onComplete();
					}
				}
			};
			// The thread is neither kept nor joined, so files should be read only after onComplete
			// fires.
			new Thread(r).start();
		}
	}
	
}
