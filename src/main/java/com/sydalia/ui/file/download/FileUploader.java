/*
 * Uploads local files and folders, or the content behind a content Uri, to a device's HTTP
 * endpoint as hand-built multipart/form-data POSTs, and reports progress and a result code through
 * a TransferListener. The list methods call uploadFile once per path and stop at the first
 * non-zero code, which they pass to onProgress. uploadFile asks the server to create each folder,
 * recurses into its children, and writes every file's code into the caller's ResultHolder. Both
 * upload paths fix the body length before writing, so the bytes they write must match the count
 * they compute. uploadWithParams sends only the first map entry and gathers a diagnostic trail
 * that it passes to writeErrorLog.
 */
package com.sydalia.ui.file.download;

import android.content.Context;
import android.net.Uri;
import android.os.storage.StorageManager;

import com.pakistan.mobilink.jazzwifi.R;
import com.pages.ussd.UssdRequests;
import com.sydalia.ui.ResultHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.imi.FileAct_Imi;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import zallaVel.MetroMainAct;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FileUploader {
    /**
     * Picks the largest binary unit the value reaches and prints two decimals in the default
     * locale. For example, 1536 is at least 1024 but below 1024 * 1024, so it gives 1536 / 1024 =
     * "1.50 KB"; 500 stays "500.00 B". In a locale with a comma as decimal separator the text
     * reads "1,50 KB".
     */
    private static String formatSize(long l) {
        String s;
        if (l >= 1024) {
            if (l >= 1024 * 1024) {
                if (l >= 1024 * 1024 * 1024) {
                    s = String.format(Locale.getDefault(), "%1$.2f GB", ((float) l) / (1024 * 1024 * 1024));
                } else {
                    s = String.format(Locale.getDefault(), "%1$.2f MB", ((float) l) / (1024 * 1024));
                }
            } else {
                s = String.format(Locale.getDefault(), "%1$.2f KB", ((float) l) / (1024));
            }
        } else {
            s = String.format(Locale.getDefault(), "%1$.2f B", ((float) l));
        }
        return s;
    }

    /**
     * Uploads the paths in order and appends each path that ends with code 0 to requeuList and its
     * position i to outdatedFileList. The first non-zero code stops the loop, so later paths are
     * neither tried nor recorded, and that code goes to onProgress. An empty list reports 0.
     */
    @SuppressWarnings("ConstantConditions")
    public static void uploadAllFiles(String strUrl, ArrayList<String> fileList, String localPath,
                                      final TransferListener ul, ArrayList<String> requeuList,
                                      ArrayList<Integer> outdatedFileList) {

        ResultHolder rh = new ResultHolder();
        rh.value = 0;
        for (int i = 0; i < fileList.size(); i++) {
            uploadFile(strUrl, fileList.get(i), localPath, ul, rh);
            if (rh.value == 0) {
                requeuList.add(fileList.get(i));
                outdatedFileList.add(i);
            } else {
                break;
            }
        }
        ul.onProgress(rh.value);
    }

    /**
     * Same loop as uploadAllFiles, except that it copies outdatedFileList.get(i) rather than i
     * into outdatedFileListResult. outdatedFileList must therefore hold at least as many entries
     * as the loop reaches. With codes 0, 0, 1, the first two mapped values are copied and
     * onProgress receives 1.
     */
    @SuppressWarnings("ConstantConditions")
    public static void uploadFileList(String strUrl, ArrayList<String> fileList, String localPath,
                                      final TransferListener ul, ArrayList<String> requeuList,
                                      ArrayList<Integer> outdatedFileList, ArrayList<Integer> outdatedFileListResult) {
        ResultHolder rh = new ResultHolder();
        rh.value = 0;
        for (int i = 0; i < fileList.size(); i++) {
            uploadFile(strUrl, fileList.get(i), localPath, ul, rh);
            if (rh.value == 0) {
                requeuList.add(fileList.get(i));
                outdatedFileListResult.add(outdatedFileList.get(i));
            } else {
                break;
            }
        }
        ul.onProgress(rh.value);
    }

    /**
     * Reports only the final code: the first non-zero result stops the loop and is passed on. If
     * every path succeeds, or the list is empty, onProgress receives 0.
     */
    @SuppressWarnings("ConstantConditions")
    public static void uploadFileList(String strUrl, ArrayList<String> fileList, String localPath,
                                      final TransferListener ul) {
        ResultHolder rh = new ResultHolder();
        rh.value = 0;
        for (int i = 0; i < fileList.size(); i++) {
            uploadFile(strUrl, fileList.get(i), localPath, ul, rh);
            if (rh.value != 0) {
                break;
            }
        }
        ul.onProgress(rh.value);
    }


    /**
     * Codes written to rh.value: -1 when the folder could not be created, the file could not be
     * opened, or the reply was not a 200 whose body contains OK; 0 for such a reply; 1 when the
     * listener reports cancellation; 2 when reading the response code throws.
     */
    public static void uploadFile(String strUrl, String localFilePath, String localPath,
                                  final TransferListener ul, ResultHolder rh) {
        // A UUID string is always 36 characters, and the fixed byte count in totalSendByte relies
        // on that length.
        String BOUNDARY = UUID.randomUUID().toString();  // 边界标识   随机生成
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";   // 内容类型
        HttpURLConnection conn = null;
        BufferedOutputStream dos = null;
        InputStream is;
        BufferedReader br = null;
        InputStreamReader isr = null;
        int rescode = -1;
        // The finally block of the file try copies result into rh.value, so any return or
        // exception in that try that does not set result reports -1.
        int result = -1;
        File f = new File(localFilePath);
        try {
            writeErrorLog("-------\r\nupload file path: " + localFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A missing path returns before the try whose finally sets rh.value, so rh.value keeps its
        // previous value. In the list loops, a missing file after a success therefore counts as
        // another success.
        if (!f.exists()) {
            return;
        }
        // A folder sends no multipart body. The server is first asked to create it, and only then
        // are its children uploaded one by one.
        if (f.isDirectory()) {
            ul.onStatusText(0, ul.getContext().getString(R.string.operation_upload_try_to_mkdir));
            boolean fileB = false;
            String url;
            // The folder-creation endpoint depends on the app mode: prod_LTE uses the wxml/
            // subpath, and every other mode uses the root.
            if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
                url = FileAct_Imi.currentUrl + "wxml/sd_new.xml";
            } else {
                url = FileAct_Imi.currentUrl + "sd_new.xml";
            }
            try {
                HttpPost methodPost = UiUtils.createPost(url);
                List<NameValuePair> nvps = new ArrayList<>();
                nvps.add(new BasicNameValuePair("path", localPath));
                nvps.add(new BasicNameValuePair("name", f.getName()));
                methodPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                HttpResponse response = UiUtils.getHttpClient().execute(methodPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    String reS = EntityUtils.toString(response.getEntity());
                    // Either tag in the reply is accepted, so a folder that already exists counts
                    // the same as one just created.
                    if (reS.indexOf("<new>1</new>") != -1 || reS.indexOf("<exist>1</exist>") != -1) {
                        fileB = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-200 status, a reply without either tag, or any exception in the request all
            // leave fileB false. The whole walk then reports -1.
            if (!fileB) {
                rh.value = -1;
                return;
            }
            // Children are uploaded with localPath extended by this folder's name and a separator,
            // so the server tree mirrors the local one. The first non-zero code stops the walk,
            // and an empty folder leaves rh.value unchanged.
            File[] fileList = f.listFiles();
            for (File aFileList : fileList) {
                uploadFile(strUrl, aFileList.getPath(), localPath + f.getName() + File.separator, ul, rh);  //递归上传,直至最后一层文件结束
                if (rh.value != 0) {
                    return;
                }
            }
            return;
        }

        try {
            int TIME_OUT = 30000;   // 超时时间
            String CHARSET = "UTF-8"; // 设置编码
            String fileName = f.getName();
            // The listener hears about the file before the connection opens, so onFileStart fires
            // even when the connection later fails.
            ul.onFileStart(fileName);  //回调，文件开始上传
            long fileSize = f.length();
            //发起请求到服务器,localUrl
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            // The products are done in long arithmetic and divide before multiplying by 100. A
            // 1048576-byte file gives 30000 * 1048576 / 605103556 = 51, which becomes 5100 ms.
            // Files below 1008506 bytes produce a quotient under 50 and are raised to the 5000 ms
            // floor.
            int s = (int) (TIME_OUT * fileSize / 605103556L * 100L);
            if (s < 5000) {
                s = 5000;
            }
            conn.setReadTimeout(s);
            String editLabelStr = "";
            // Fixed length streaming requires this count to equal the bytes written. 256 + 44 - 1
            // - 8 leaves 291 fixed bytes: 247 for the two part headers around the path and file
            // name (with a 36-character boundary), 2 for the CRLF after the file, and 42 for the
            // closing boundary. The path and name add their UTF-8 lengths, which match the header
            // bytes when the default charset is UTF-8, as on Android.
            int totalSendByte = (int) fileSize
                    + 256 + 44 //头尾
                    + localPath.getBytes("UTF-8").length - "/".length()
                    //uft-8编码字节数
                    + fileName.getBytes("UTF-8").length - "1134.txt".length();
            // In prod_LTE mode an extra form field is placed between the path part and the file
            // part. Its bytes are added to the declared length here and written at the matching
            // point below.
            if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
                String sizeStr = "--" + BOUNDARY + LINE_END +
                        "Content-Disposition: form-data; name=\"upload_file_id\"" + LINE_END + LINE_END + "55555" + LINE_END;
                totalSendByte += sizeStr.getBytes().length;
                editLabelStr = sizeStr;
            }
            // The HttpURLConnection sends exactly totalSendByte body bytes and expects that many
            // to be written.
            conn.setFixedLengthStreamingMode(totalSendByte);// select use setContentLength or setChunkedStreamingMode or setFixedLengthStreamingMode
            conn.setDoInput(true);   // 允许输入流
            conn.setDoOutput(true);   // 允许输出流
            conn.setUseCaches(false);   // 不允许使用缓存
            conn.setRequestMethod("POST");   // 请求方式
            conn.setRequestProperty("Host", "router.example");
            conn.setRequestProperty("Referer", UssdRequests.getBaseUrl());
            conn.setRequestProperty("connection", "keep-alive");//打开长链接
            conn.setRequestProperty("Charsert", "UTF-8");      // 设置编码
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary=" + BOUNDARY);
            // Requesting the output stream opens the connection, so every request property must be
            // set before this line.
            dos = new BufferedOutputStream(conn.getOutputStream());
            StringBuilder sb = new StringBuilder();
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"path\"" + LINE_END);
            sb.append(LINE_END);
            sb.append("sd" + localPath + LINE_END);/*需要添加sd*/
            if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
                sb.append(editLabelStr);
            }
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"files\"; filename=\"" + fileName + "\"" + LINE_END);
            sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
            sb.append(LINE_END);
            // The header is encoded with the platform default charset, which is the same encoding
            // the UTF-8 byte counts above assume.
            dos.write(sb.toString().getBytes());
            is = null;
            try {
                is = new FileInputStream(f);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return still passes through the finally below, so a file that cannot be opened
            // reports -1.
            if (is == null) {
                return;
            }

            byte[] bytes = new byte[1024 * 100];
            int len;
            long total = 0;
            String size = formatSize(fileSize);
            boolean cancelled = false;
            // 读取出错时只记录异常，继续发送结尾
            try {
                // Cancellation is checked before each 100 KB chunk is written. Each chunk is
                // flushed at once, so progress follows what has actually been sent.
                while ((len = is.read(bytes)) != -1) {
                    if (ul.isCancelled()) {
                        result = 1;
                        break;
                    }
                    dos.write(bytes, 0, len);
                    dos.flush();
                    total += len;
                    // An empty file never enters this loop, so the division by fileSize never sees
                    // zero. For example, after 204800 bytes of a 409600-byte file, progress is 50
                    // and the text reads "200.00 KB/400.00 KB".
                    int progress = (int) (total * 100 / fileSize);
                    String currSize = formatSize(total);
                    if (ul != null) {
                        ul.onStatusText(progress, currSize + "/" + size);
                    }
                }
                // Reading the flag again after the loop also catches a cancellation that came
                // after the last chunk had been sent.
                cancelled = ul.isCancelled();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning skips the trailer and the response. The finally then closes the streams,
            // disconnects and records code 1.
            if (cancelled) {
                result = 1;
                return;
            }
            // The CRLF ends the file part and the closing boundary ends the body; these are the 2
            // and 42 bytes counted in totalSendByte.
            dos.write(LINE_END.getBytes());
            if (ul.isCancelled()) {
                result = 1;
                return;
            }
            dos.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
            dos.flush();
            if (ul.isCancelled()) {
                result = 1;
                return;
            }
            if (ul != null) {
                ul.onStatusText(100, ul.getContext().getString(R.string.operation_upload_wait_confirm));
            }
            try {
                // Reading the response code is what makes the connection wait for the reply. If
                // that throws, the file is recorded as 2 rather than -1.
                rescode = conn.getResponseCode();   // 获得响应码
            } catch (Exception e) {
                e.printStackTrace();
                result = 2;
                return;
            }

            if (ul.isCancelled()) {
                result = 1;
                return;
            }
            // HttpURLConnection throws an IOException here for error statuses of 400 and above.
            // The outer catch handles it and the code stays -1.
            InputStream inputStream = conn.getInputStream();
            br = null;
            isr = new InputStreamReader(inputStream);
            String res = "";
            br = new BufferedReader(isr);
            // Matching is case-insensitive and by substring, so a 200 body containing "ok" or even
            // "TOKEN" counts as success.
            if (rescode == 200) {
                String line;
                while ((line = br.readLine()) != null) {
                    res += line;
                    if (ul.isCancelled()) {
                        result = 1;
                        break;
                    }
                }
                String response = res.toUpperCase(Locale.getDefault());
                if (response.indexOf("OK") != -1) {
                    result = 0; // success
                }
            }

            // A cancellation that arrives while the reply is being read replaces a success with 1.
            if (ul.isCancelled()) {
                result = 1;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(br!=null){
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(isr!=null){
                try {
                    isr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            // This runs on every exit from the file try, including the returns above, so each
            // visited file records its code. The same ResultHolder is shared across the whole
            // recursive walk and the list loops.
            rh.value = result;
        }
    }

    /**
     * 获取外存设备（通过隐藏API getVolumePaths）
     */
    public static List<String> listStorageVolumes(Context context) {
        StorageManager sm;
        List<String> list = null;
        try {
            //noinspection all
            sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            list = new ArrayList<>();
            //noinspection all
            Method method = StorageManager.class.getMethod("getVolumePaths");
            method.setAccessible(true);
            //noinspection all
            Object result = method.invoke(sm);
            for (int i = 0; i < ((String[]) result).length; i++) {
                System.out.println(((String[]) result)[i]);
                list.add(((String[]) result)[i]);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Only the MEDIA_MOUNTED state yields the absolute path. Every other state, including
     * read-only, returns null.
     */
    public static String getExternalStoragePath() {
        //获取SdCard状态
        String state = android.os.Environment.getExternalStorageState();
        //判断SdCard是否存在并且是可用的
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void appendToFile(String fileName, String content) {
        BufferedWriter bw = null;
        try {
            // 打开一个写文件器，构造函数中的第二个参数true表示以追加形式写文件
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, true)));
            bw.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭文件
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void writeErrorLog(String eString) throws IOException {
        // Returns early for any non-null message
        if (eString != null){
            return;
        }
        String notePath; //手机存储卡位置
        FileOutputStream fos;
        File note;

        notePath = getExternalStoragePath();
        String name = notePath + "/m3ErrorTxt.txt";
        note = new File(name);
        // The first message creates the file and is written without a leading break. Later
        // messages go through appendToFile, each preceded by CRLF.
        if (!note.exists()) {
            note.createNewFile();  //创建文件
            fos = new FileOutputStream(note);
            fos.write(eString.getBytes());
            fos.close();
        } else {
            appendToFile(name, "\r\n" + eString);
        }
    }


    /**
     * Uploads only the first Uri in params, using the same body layout, timeout rule and result
     * codes as uploadFile. It reports exactly one code through onProgress and logs a text trail of
     * how far it got.
     */
    public static void uploadWithParams(String actionUrl, Map<String, Uri> params, String localPath, TransferListener ul) {
        String errorStr = "";
        errorStr += "actionUrl=" + actionUrl + "\r\n";
        // The action URL, every storage volume path and every param name with its Uri go into the
        // text passed to writeErrorLog.
        List<String> strList = listStorageVolumes(ul.getContext());
        if (strList != null) {
            for (int i = 0; i < strList.size(); i++) {
                errorStr += strList.get(i) + "\r\n";
            }
        }
        for (Map.Entry<String, Uri> item : params.entrySet()) {
            errorStr += "name:" + item.getKey() + ">|||<uri:" + item.getValue().toString() + "\r\n";
        }
        try {
            writeErrorLog("+++++++\r\nupload file path: " + errorStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // rstStr collects markers as the upload proceeds. Cancel and failure points overwrite it
        // with codes such as "10" to "16", while later stages append text, and the final trail is
        // logged together with bOK.
        String rstStr = errorStr;
        //new line
        final String newLine = "\r\n";
        final String boundaryPrefix = "--";
        // 定义数据分隔线
        String BOUNDARY;
        HttpURLConnection conn = null;
        BufferedOutputStream dos = null;
        int bOK = -1;
        // The label lets any stage leave the whole try with break transfer. The finally still
        // closes the stream and disconnects, and the code then logs and reports bOK.
        transfer:
        try {
            // An empty map makes next() throw NoSuchElementException. The outer catch handles it,
            // so bOK stays -1 and onProgress receives -1.
            Map.Entry<String, Uri> item = params.entrySet().iterator().next();
            Uri data = item.getValue();
            String data1name = item.getKey();
            // This size drives the timeout, the declared length and the progress percentage, so it
            // must equal the bytes the Uri stream actually yields.
            long fileSize = UiUtils.getUriSize(data, ul.getContext());

            int s;
            int TIME_OUT = 30000;
            UUID uuid = UUID.randomUUID();
            BOUNDARY = uuid.toString();  // 边界标识   随机生成
            URL url = new URL(actionUrl);
            conn = (HttpURLConnection) url.openConnection();
            s = (int) (TIME_OUT * fileSize / 605103556L * 100L);
            if (s < 5000) {
                s = 5000;
            }
            conn.setReadTimeout(s);
            /* 允许Input、Output，不使用Cache*/
            int totalSendByte = (int) fileSize
                    + 256
                    + 44//头尾
                    //uft-8编码字节数
                    + localPath.getBytes("UTF-8").length - "/".length()
                    + data1name.getBytes("UTF-8").length - "1134.txt".length();
            String editLabelStr = "";
            if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
                String sizeStr = "--" + BOUNDARY + newLine +
                        "Content-Disposition: form-data; name=\"upload_file_id\"" + newLine + newLine + "55555" + newLine;
                totalSendByte += sizeStr.getBytes().length;
                editLabelStr = sizeStr;
            }

            conn.setFixedLengthStreamingMode(totalSendByte);// select use setContentLength or setChunkedStreamingMode or setFixedLengthStreamingMode
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Host", "router.example");
            conn.setRequestProperty("Referer", UssdRequests.getBaseUrl());
            conn.setRequestProperty("connection", "keep-alive");//打开长链接
            conn.setRequestProperty("Charsert", "UTF-8");      // 设置编码
            /* 设置内容类型 */
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            /* 设置输出流 */
            dos = new BufferedOutputStream(conn.getOutputStream());
            /* 这里重点注意：
             * name里面的值为服务器端需要key；
             * filename是文件的名字，包含后缀名
             * 比如:abc.png
             */

            if (params != null) {
                rstStr = "\r\n< file not null>";
            }
            try {
                writeErrorLog(rstStr);
            } catch (IOException e) {
                e.printStackTrace();
            }
            rstStr = "";

            // 只上传第一项的 Uri 内容，长度按一个文件计算
            for (Map.Entry<String, Uri> item1 : params.entrySet()) {
                StringBuilder sb = new StringBuilder();
                sb.append(boundaryPrefix);
                sb.append(BOUNDARY);
                sb.append(newLine);
                sb.append("Content-Disposition: form-data; name=\"path\"" + newLine);
                sb.append(newLine);
                sb.append("sd" + localPath + newLine);
                if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
                    sb.append(editLabelStr);
                }
                sb.append(boundaryPrefix);
                sb.append(BOUNDARY);
                sb.append(newLine);
                String fileFullName = MetroMainAct.getPathFromUri(ul.getContext(), data);
                String fileName = new File(fileFullName).getName();
                sb.append("Content-Disposition: form-data; name=\"" + "files" + "\"; filename=\"" +
                        fileName + "\"" + newLine);
                sb.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + newLine);
                sb.append(newLine);
                rstStr += sb.toString();
                // 将参数头和file字段名后的换行和值发送到服务器

                dos.write(sb.toString().getBytes());
                // 开始读取之前设置的文件内容,localUrl file路径;判断URI 是为是文件传输
                // 还是流传输
                InputStream is = null;
                try {
                    is = UiUtils.openUriStream(data, ul.getContext());
                    // A null stream leaves the loop at once, before the CRLF at the end of the
                    // loop body. Execution then continues at the cancellation check and the
                    // closing boundary.
                    if (is == null) {
                        rstStr += "\r\n<input stream is null>";
                        try {
                            writeErrorLog(rstStr);
                        } catch (IOException eTp) {
                            eTp.printStackTrace();
                        }
                        break;
                    }
                    byte[] bytes = new byte[1024 * 100];
                    int len;
                    long total = 0;
                    String size = formatSize(fileSize);
                    while ((len = is.read(bytes)) != -1) {
                        // A cancellation during the copy sets bOK to 1. This break only leaves the
                        // while loop; the check after it leaves the for loop.
                        if (ul.isCancelled()) {
                            rstStr = "10";
                            bOK = 1;
                            break;
                        }
                        dos.write(bytes, 0, len);
                        dos.flush();
                        total += len;
                        int progress = (int) (total * 100 / fileSize);
                        String currSize = formatSize(total);
                        if (ul != null) {
                            ul.onStatusText(progress, currSize + "/" + size);
                        }
                    }
                    if (ul.isCancelled()) {
                        rstStr = "11";
                        bOK = 1;
                        break;
                    }
                } catch (Exception e) {
                    rstStr = "201";
                } finally {
                    // 关闭流，写入的资源
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                dos.write(newLine.getBytes());
                break;
            }
            // Cancelling at this point skips the closing boundary and the response entirely.
            if (ul.isCancelled()) {
                rstStr = "12";
                bOK = 1;
                break transfer;
            }
            // 请求结束标志
            String end_data = boundaryPrefix + BOUNDARY + boundaryPrefix + newLine;
            dos.write(end_data.getBytes());
            dos.flush();
            rstStr += "writeok ";
            if (ul.isCancelled()) {
                rstStr = "13";
                bOK = 1;
                break transfer;
            }
            if (ul != null) {
                rstStr += "tifisnotnull ";
                ul.onStatusText(100, ul.getContext().getString(R.string.operation_upload_wait_confirm));
            }
            int res = 0;
            try {
                // As in uploadFile, failing to read the response code gives code 2.
                res = conn.getResponseCode();   // 获得响应码
            } catch (Exception e) {
                e.printStackTrace();
                rstStr = "14";
                bOK = 2;
                break transfer;
            }
            BufferedReader br;
            InputStreamReader isr;
            InputStream inputStream;
            br = null;
            isr = null;
            try {
                if (ul.isCancelled()) {
                    rstStr = "15";
                    bOK = 1;
                    break transfer;
                }
                inputStream = conn.getInputStream();
                isr = new InputStreamReader(inputStream);
                String res2 = "";
                br = new BufferedReader(isr);
                String line;
                rstStr += "rescode=" + res + " ";
                // The same case-insensitive substring test for OK as in uploadFile decides
                // success. Any other status leaves bOK at -1.
                if (res == 200) {
                    while ((line = br.readLine()) != null) {
                        res2 += line;
                        if (ul.isCancelled()) {
                            rstStr = "16";
                            bOK = 1;
                            break;
                        }
                    }
                    String response = res2.toUpperCase(Locale.getDefault());
                    rstStr += "upData=" + response;
                    if (response.indexOf("OK") != -1) {
                        rstStr += " 17";
                        bOK = 0; // success
                    }
                }

                // A cancellation while the reply is read overrides a success with 1.
                if (ul.isCancelled()) {
                    rstStr += " 18";
                    bOK = 1;
                    break transfer;
                }
            } catch (Exception e) {
                rstStr += " 19";
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                writeErrorLog("<out place>wrong msg:\r\n" + e.getMessage() +
                        "\r\ne-string:\r\n" + e.toString() + "\r\n");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The trail ends with the final code. onProgress is called once per upload, after the
        // connection has been closed.
        rstStr += "\r\nbOK=" + bOK;
        try {
            writeErrorLog(rstStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ul != null) {
            ul.onProgress(bOK);
        }
    }
}
