package com.sydalia.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pages.log.SizeUtils;
import com.pages.ussd.UssdRequests;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.file.FileItem;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static helpers shared by the screens: sizes, layout parameters, input fields, assets, the
 * router's requests and replies, MAC and IP checks.
 */
public class UiUtils {

    /** The router family: prod_LTE serves its forms under wxml/, prod_6600 at the top. */
    public enum AppMode {
        prod_LTE, prod_6600
    }

    /** Set by the theme at start (MetroTheme, StyleHelper). */
    public static AppMode appMode;

    /** The phone's own storage, the root of the local file browser. */
    public static String localRoot = Environment.getExternalStorageDirectory().getPath();
    /** The root path of the file browser shown last. */
    public static String currentRoot = "/";
    /** Width to height of the 3D view; x coordinates are stretched by it. */
    public static float aspectRatio = 1f;

    // ------------------------------------------------------------------ sizes

    /** dp to pixels by the screen density, rounded. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** sp to pixels, with the user's font scale. */
    public static int spToPx(Context context, float sp) {
        return SizeUtils.dpToPx(context, sp);
    }

    // ------------------------------------------------------------------ layout

    /**
     * Gives view new LinearLayout.LayoutParams, as wide as the parent and as high as its content,
     * and returns them for margins and the like.
     */
    public static LinearLayout.LayoutParams applyLinearLayoutParams(View view) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return lp;
    }

    /** Width 0 and the parent's height, with weight: a column of a horizontal LinearLayout. */
    public static LinearLayout.LayoutParams horizontalWeightParams(View view, float weight) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, weight);
        view.setLayoutParams(lp);
        return lp;
    }

    /** The parent's width and height 0, with weight: a row of a vertical LinearLayout. */
    public static LinearLayout.LayoutParams verticalWeightParams(View view, float weight) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, weight);
        view.setLayoutParams(lp);
        return lp;
    }

    public static void setWrapContent(View view) {
        LinearLayout.LayoutParams lp = linearParams(view);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(lp);
    }

    /** A fixed width in pixels, as LinearLayout.LayoutParams. */
    public static void setFixedWidth(View view, int width) {
        LinearLayout.LayoutParams lp = linearParams(view);
        lp.width = width;
        view.setLayoutParams(lp);
    }

    public static void setFixedHeight(View view, int height) {
        LinearLayout.LayoutParams lp = linearParams(view);
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public static void setWeight(View view, float weight) {
        LinearLayout.LayoutParams lp = linearParams(view);
        lp.weight = weight;
        view.setLayoutParams(lp);
    }

    public static void setImageSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams() != null ? view.getLayoutParams() : linearParams(view);
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /** The view's LinearLayout.LayoutParams, or new ones as applyLinearLayoutParams gives. */
    private static LinearLayout.LayoutParams linearParams(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            return (LinearLayout.LayoutParams) lp;
        }
        return applyLinearLayoutParams(view);
    }

    // ------------------------------------------------------------------ input fields

    /** A new EditText that takes the rest of row, added to it. */
    public static EditText createInput(LinearLayout row) {
        EditText input = new EditText(row.getContext());
        row.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return input;
    }

    /** At most max characters; other input filters stay. */
    public static void setMaxLength(EditText editText, int max) {
        ArrayList<InputFilter> filters = otherFilters(editText, InputFilter.LengthFilter.class);
        filters.add(new InputFilter.LengthFilter(max));
        editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    /** Only hexadecimal digits can be typed, as a MAC without separators. */
    public static void applyMacInputFilter(EditText editText) {
        ArrayList<InputFilter> filters = otherFilters(editText, HexFilter.class);
        filters.add(new HexFilter());
        editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    private static ArrayList<InputFilter> otherFilters(EditText editText, Class<?> replaced) {
        ArrayList<InputFilter> filters = new ArrayList<InputFilter>();
        for (InputFilter f : editText.getFilters()) {
            if (!replaced.isInstance(f)) {
                filters.add(f);
            }
        }
        return filters;
    }

    private static class HexFilter implements InputFilter {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.digit(c, 16) != -1) {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept;
        }
    }

    /** The setting pages' input field: white with a thin grey border and 5 dp padding. */
    public static void applyInputStyle(EditText editText) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xffffffff);
        background.setStroke(1, 0xffaaaaaa);
        background.setCornerRadius(dpToPx(editText.getContext(), 2));
        editText.setBackground(background);
        int padding = dpToPx(editText.getContext(), 5);
        editText.setPadding(padding, padding, padding, padding);
    }

    /** A field that is not editable still shows its text but takes no focus and no keyboard. */
    public static void setEditable(EditText editText, boolean editable) {
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
        editText.setLongClickable(editable);
    }

    public static void setPasswordVisible(EditText editText, boolean visible) {
        editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        editText.setSelection(editText.getText().length());
    }

    /** A null text shows as empty. */
    public static void setText(TextView view, String text) {
        view.setText(text == null ? "" : text);
    }

    public static void setBold(TextView view) {
        view.setTypeface(view.getTypeface(), Typeface.BOLD);
    }

    /** Characters in text; 0 for null. */
    public static int textLength(String text) {
        return text == null ? 0 : text.length();
    }

    /** UTF-8 bytes in text, which is what the router counts; 0 for null. */
    public static int getByteLength(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            return text.length();
        }
    }

    // ------------------------------------------------------------------ images and backgrounds

    /** An image from the assets, or null when it cannot be read. */
    public static Bitmap loadBitmap(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** An image from the drawable resources. */
    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** An image from the assets scaled to width by height pixels, or null. */
    public static Bitmap loadAsset(Context context, String assetPath, int width, int height) {
        Bitmap bitmap = loadBitmap(context, assetPath);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** An asset image as a drawable, or null. */
    public static BitmapDrawable loadDrawable(Context context, String assetPath) {
        Bitmap bitmap = loadBitmap(context, assetPath);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /** An asset image scaled to width pixels, keeping its proportions, or null. */
    public static BitmapDrawable loadDrawable(Context context, String assetPath, int width) {
        Bitmap bitmap = loadBitmap(context, assetPath);
        if (bitmap == null) {
            return null;
        }
        if (width > 0 && bitmap.getWidth() > 0) {
            int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundBitmap(View view, Bitmap bitmap) {
        view.setBackground(bitmap == null ? null : new BitmapDrawable(view.getResources(), bitmap));
    }

    /** The image of an ImageView, or the background of any other view. */
    public static void applyBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            setBackgroundBitmap(view, bitmap);
        }
    }

    public static void setDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    /** The alpha (0 to 255) chosen for the Smartfren background; 255 when none was chosen. */
    public static int getSmartBgAlpha(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("smart_bg_alpha", 255);
    }

    // ------------------------------------------------------------------ screens

    /** Makes the action bar's home button clickable (it leads back). A null bar is left alone. */
    public static void styleActionBar(ActionBar bar) {
        if (bar != null) {
            bar.setHomeButtonEnabled(true);
        }
    }

    /** The file browser's path bar over the screen's background: background, or none. */
    public static void applyNavigationBarStyle(LinearLayout bar, Drawable background) {
        if (bar != null) {
            bar.setBackground(background);
        }
    }

    /** Keeps the screen on while the activity (a transfer) lasts; see releaseActivity. */
    public static void prepareActivity(Activity activity) {
        configureWindow(activity.getWindow(), true);
    }

    public static void releaseActivity(Activity activity) {
        configureWindow(activity.getWindow(), false);
    }

    /** Whether the window keeps the screen on. */
    public static void configureWindow(Window window, boolean keepScreenOn) {
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Runs r on the main thread, after what is already queued there. */
    public static void runOnUiThread(Context context, Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ------------------------------------------------------------------ files

    /** Where pictures from the cameras are kept. */
    public static String getCameraCachePath() {
        return localRoot + File.separator + "camera_cache";
    }

    /** The router configuration file in the app's files, or null when there is none. */
    public static String getConfigPath(Context context) {
        File file = new File(context.getFilesDir(), "config.xml");
        return file.isFile() ? file.getPath() : null;
    }

    /** The size of the content behind uri in bytes, or -1 when unknown. */
    public static long getUriSize(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.SIZE},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            // not a content provider that knows sizes
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        AssetFileDescriptor fd = null;
        try {
            fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            return fd == null ? -1 : fd.getLength();
        } catch (IOException e) {
            return -1;
        } finally {
            close(fd);
        }
    }

    /** The content behind uri, or null when it cannot be opened. The caller closes it. */
    public static InputStream openUriStream(Uri uri, Context context) {
        try {
            return context.getContentResolver().openInputStream(uri);
        } catch (IOException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The entries of a listing of the router's disk: a files element holding one file element
     * per entry, each with path (the folder holding it), name and size (-1 for a folder). null
     * when the reply holds no list.
     */
    public static FileItem[] parseFiles(String reply) {
        if (reply == null || reply.indexOf("<files") == -1) {
            return null;
        }
        ResponseHolder holder = new ResponseHolder();
        holder.text = reply;
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        String block;
        while ((block = extractBetween(holder, "<file>", "</file>")) != null) {
            FileItem item = new FileItem();
            item.path = XmlTextUtils.extractTag(block, "path");
            item.name = XmlTextUtils.extractTag(block, "name");
            try {
                item.size = Long.parseLong(XmlTextUtils.extractTag(block, "size").trim());
            } catch (RuntimeException e) {
                item.size = 0;
            }
            items.add(item);
        }
        return items.toArray(new FileItem[items.size()]);
    }

    // ------------------------------------------------------------------ the router

    /** A GET of url, as UssdRequests builds it. */
    public static HttpGet createGet(String url) {
        return UssdRequests.buildGetRequest(url);
    }

    /** A POST to url, as UssdRequests builds it. */
    public static HttpPost createPost(String url) {
        return UssdRequests.buildPostRequest(url);
    }

    /** A new client whose connect and read timeouts are both ms. */
    public static DefaultHttpClient createHttpClient(int ms) {
        return UssdRequests.createClient(ms, ms);
    }

    /** A new client with 20 s timeouts. */
    public static DefaultHttpClient getHttpClient() {
        return createHttpClient(20000);
    }

    /** True when the reply is the router's login page, that is the session has ended. */
    public static boolean isAuthLost(String reply) {
        return reply != null && !XmlTextUtils.isNotLoginPage(reply);
    }

    /**
     * The text between the next open and close in holder.text, from where the last call on this
     * holder ended, unescaped as XmlTextUtils does. null, and the holder does not move, when
     * there is no further pair.
     */
    public static String extractBetween(ResponseHolder holder, String open, String close) {
        if (holder.text == null) {
            return null;
        }
        int start = holder.text.indexOf(open, holder.offset);
        if (start == -1) {
            return null;
        }
        start += open.length();
        int end = holder.text.indexOf(close, start);
        if (end == -1) {
            return null;
        }
        holder.offset = end + close.length();
        return XmlTextUtils.unescapeXml(holder.text.substring(start, end));
    }

    /** text made safe for a form body: URL-encoded as UTF-8. null for null. */
    public static String encodeValue(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** The MD5 of text's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String hashString(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The prod_LTE routers name the admin login fields username and password. */
    public static boolean isNewApi() {
        return appMode == AppMode.prod_LTE;
    }

    /** The prod_6600 routers name them user and pwd. */
    public static boolean isLegacyApi() {
        return appMode == AppMode.prod_6600;
    }

    /** Whether the phone has a connected network. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ------------------------------------------------------------------ MAC and IP

    /**
     * A MAC of 12 hex digits, with or without ':' or '-', in the router's form "AA-BB-CC-DD-EE-FF".
     * Anything else, such as the "-" of an empty slot, comes back unchanged.
     */
    public static String normalizeMac(String mac) {
        if (mac == null) {
            return null;
        }
        String digits = mac.replace(":", "").replace("-", "");
        if (!isHex12(digits)) {
            return mac;
        }
        digits = digits.toUpperCase(Locale.ENGLISH);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append('-');
            }
            sb.append(digits, i, i + 2);
        }
        return sb.toString();
    }

    /** Whether two MACs are the same address, whatever their separators and case. */
    public static boolean isSameMac(String a, String b) {
        return a != null && b != null && normalizeMac(a).equalsIgnoreCase(normalizeMac(b));
    }

    /** 12 hex digits, with or without separators, and not all zero. */
    public static boolean isValidMac(String mac) {
        if (mac == null) {
            return false;
        }
        String digits = mac.replace(":", "").replace("-", "");
        return isHex12(digits) && !digits.equals("000000000000");
    }

    private static boolean isHex12(String s) {
        if (s.length() != 12) {
            return false;
        }
        for (int i = 0; i < 12; i++) {
            if (Character.digit(s.charAt(i), 16) == -1) {
                return false;
            }
        }
        return true;
    }

    /** An IPv4 address, or "" or "-" for an empty slot. */
    public static boolean isValidIp(String ip) {
        return ip != null && (ip.length() == 0 || ip.equals("-") || isValidDns(ip));
    }

    /** A complete IPv4 address a.b.c.d, each part 0 to 255, other than 0.0.0.0. */
    public static boolean isValidDns(String ip) {
        int[] parts = ipParts(ip);
        return parts != null && !(parts[0] == 0 && parts[1] == 0 && parts[2] == 0 && parts[3] == 0);
    }

    /** An address a host can have: first part 1 to 223, last part 1 to 254. */
    public static boolean isValidServerIp(String ip) {
        int[] parts = ipParts(ip);
        return parts != null && parts[0] >= 1 && parts[0] <= 223 && parts[3] >= 1 && parts[3] <= 254;
    }

    /** The four parts of a.b.c.d, or null when ip is not one. */
    private static int[] ipParts(String ip) {
        if (ip == null) {
            return null;
        }
        String[] texts = ip.trim().split("\\.", -1);
        if (texts.length != 4) {
            return null;
        }
        int[] parts = new int[4];
        for (int i = 0; i < 4; i++) {
            String t = texts[i];
            if (t.length() == 0 || t.length() > 3) {
                return null;
            }
            for (int j = 0; j < t.length(); j++) {
                if (!Character.isDigit(t.charAt(j))) {
                    return null;
                }
            }
            parts[i] = Integer.parseInt(t);
            if (parts[i] > 255) {
                return null;
            }
        }
        return parts;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
