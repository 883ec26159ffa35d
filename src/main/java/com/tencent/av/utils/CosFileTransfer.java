/*
 * Moves files between local storage and a remote HTTP service on background threads: uploadFile
 * sends a multipart POST and downloadFile sends a GET, and both put the caller's sign string in
 * the Authorization header. Each call starts its own thread and returns at once, so the caller
 * learns the outcome only through its listener, which runs on that worker thread. The listener
 * gets an integer error code and the caller's param object handed back as given. Upload checks the
 * file with openFile, builds its form fields with getParamString and the shared boundary constant,
 * then reads a source URL from the JSON reply. Both workers use a do/while(false) block so that
 * any failure can break to one shared cleanup, which closes streams, disconnects and then notifies
 * the listener.
 */
package com.tencent.av.utils;

import android.text.TextUtils;

import com.tencent.av.ptt.SHA1Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cos文件上传、下载
 *
 */

public class CosFileTransfer {
    /**
     * Log tag passed to every QLog.i call in this class.
     */
    public static final String TAG = "CosFileTransfer";

    /**
     * 上传文件
     * @param srcPath 文件路径
     * @param strUrl
     * @param sign 签名串
     * @param maxSize 支持的最大文件大小
     * @param param 透传参数
     * @param listener
     */
    public static void uploadFile(final String srcPath,final String strUrl,final String sign,final int maxSize,final Object param,final UploadCosFileListener listener)
    {
        // Each upload call starts a fresh thread, and the result comes back only through
        // listener.onCompleted on that thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Holds the value handed to the listener; each exit path sets it before breaking
                // out of the loop.
                int errorCode = 0;
                String sourceUrl = null;
                HttpURLConnection urlConnection = null;
                OutputStream dos = null;
                BufferedReader in = null;
                FileInputStream fis = null;
                // do/while(false) lets every check and catch break straight to the cleanup below
                // without nesting.
                do
                {
                    // 获取文件句柄
                    File file = openFile(srcPath);
                    // openFile returns null for a null, empty or nonexistent path; that case ends
                    // with 8193 before any stream or connection is opened.
                    if(file == null)
                    {
                        errorCode = 8193;
                        break;
                    }
                    // The SHA-1 of the file is computed before it is streamed and is sent as the
                    // "sha" form field.
                    String fileSha = SHA1Utils.getFileSHA1(srcPath);
                    // Default for failures inside the try that set no code of their own; a
                    // JSONException, for example, leaves 8195.
                    errorCode = 8195;
                    // Declared outside the try so the JSON catch can log the raw reply text.
                    String result = "";
                    try {
                        fis = new FileInputStream(file);
                        int size = fis.available();
                        // Size comes from available() on the newly opened stream. An empty file,
                        // or one above maxSize bytes, is rejected before connecting: with maxSize
                        // 1048576, a 2000000-byte file gives 8193.
                        if((size <= 0) || (size > maxSize))
                        {
                            QLog.i(TAG,"uploadFileImpl| file size is invalid. path="+srcPath+", size="+size);
                            errorCode = 8193;
                            break;
                        }
                        // 创建http连接
                        URL url = new URL(strUrl);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        //设置连接超时为5秒
                        urlConnection.setConnectTimeout(5000);
                        // Allows 5 s to connect and 30 s between reads of the reply.
                        urlConnection.setReadTimeout(30000);
                        //设置输入输出流
                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);
                        //不使用缓存
                        urlConnection.setUseCaches(false);
                        //设置请求为POST
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Connection","Keep-Alive");
                        //上传所需HTTP头部信息
                        urlConnection.setRequestProperty("Authorization",sign);
                        // The boundary in this header must match the delimiters written in the
                        // body, so both take it from MULTIPART_FORM_DATA_BOUDARY.
                        urlConnection.setRequestProperty("Content-Type",
                                "multipart/form-data; boundary=" + MULTIPART_FORM_DATA_BOUDARY);

                        dos = new DataOutputStream(urlConnection.getOutputStream());

                        // 传输参数
                        Map<String,String> paramsMap = new HashMap<String, String>(3);
                        paramsMap.put("op","upload");
                        paramsMap.put("sha",fileSha);
                        paramsMap.put("biz_attr","");
                        String multipart_form_data = getParamString(paramsMap,MULTIPART_FORM_DATA_BOUDARY);
                        // The file part comes after the text fields and uses the full srcPath as
                        // its filename. The empty line after Content-Type separates the part
                        // headers from the raw bytes.
                        multipart_form_data += "--" + MULTIPART_FORM_DATA_BOUDARY + "\r\n";
                        multipart_form_data += "Content-Disposition: form-data; name=\"filecontent\"; filename=\"" + srcPath
                                + "\"" + "\r\n";
                        multipart_form_data += "Content-Type: application/octet-stream\r\n";
                        multipart_form_data += "\r\n";
                        // getBytes() uses the platform default charset, so any non-ASCII
                        // characters in srcPath are encoded that way.
                        dos.write(multipart_form_data.getBytes());

                        // 传文件
                        byte bt[] = new byte[1024];
                        int readSize = 0;
                        // Copies the file in 1024-byte chunks and writes only readSize bytes, so
                        // the last partial chunk is not padded.
                        while ((readSize = fis.read(bt)) != -1) {
                            dos.write(bt, 0, readSize);
                        }

                        // 封闭链接，结束传文件
                        String end_data = "\r\n--" + MULTIPART_FORM_DATA_BOUDARY + "--\r\n";
                        dos.write(end_data.getBytes());
                        dos.flush();
                        // getResponseCode completes the request and waits for the status line;
                        // only 200 goes on to parse the body, and any other status gives 8195.
                        int rcode = urlConnection.getResponseCode();
                        QLog.i(TAG,"uploadFileImpl|rcode="+rcode);
                        if(rcode != HttpURLConnection.HTTP_OK)
                        {
                            QLog.i(TAG,"uploadFileImpl|upload file failed. http response code ="+rcode);
                            errorCode = 8195;
                            break;
                        }
                        in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line = "";
                        while ((line = in.readLine()) != null) {
                            result += line;
                        }
                        QLog.i(TAG,"uploadFileImpl|upload result="+result);
                        // 分析上传结果
                        JSONObject resultJson = new JSONObject(result);
                        // getInt throws JSONException if "code" is missing or not numeric, which
                        // ends in the JSON catch with 8195.
                        int code = resultJson.getInt("code");
                        errorCode = 8195;
                        // Only code 0 counts as success. If data or source_url is missing,
                        // getString throws before errorCode is set to 0, so the listener then gets
                        // 8195 and a null URL.
                        if(code == 0)
                        {
                            JSONObject dataJson = resultJson.getJSONObject("data");
                            sourceUrl = dataJson.getString("source_url");
                            errorCode = 0;
                            break;
                        }
                        else
                        {
                            QLog.i(TAG,"uploadFileImpl|upload failed. code ="+code+", message="+resultJson.getString("message"));
                            break;
                        }
                    }
                    catch (UnknownHostException | SocketException | SocketTimeoutException e)
                    {
                        QLog.i(TAG,"uploadFileImpl|upload file failed. neteork is invalid.");
                        e.printStackTrace();
                        errorCode = 8195;
                        break;
                    }
                    catch (IOException e) {
                        QLog.i(TAG,"uploadFileImpl|upload file failed. io exception. path="+srcPath);
                        errorCode = 8193;
                        e.printStackTrace();
                        break;
                    } catch (JSONException e)
                    {
                        QLog.i(TAG,"uploadFileImpl|upload file failed. response josn is invalid. result="+result);
                        e.printStackTrace();
                        break;
                    }
                } while (false);
                // Cleanup runs on every path out of the loop. Each resource is null-checked
                // because a failure can occur before it is created, and close errors are only
                // printed so the remaining resources are still released.
                if(fis != null)
                {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(dos != null)
                {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(in != null)
                {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(urlConnection != null)
                    urlConnection.disconnect();
                // The listener is optional. sourceUrl is non-null only when errorCode is 0, and
                // param is passed back unchanged.
                if(listener != null)
                {
                    listener.onCompleted(errorCode,sourceUrl,param);
                }
            }
        });
        thread.start();
    }

    /**
     * 下载文件
     * @param downloadUrl
     * @param savePath 文件路径
     * @param sign
     * @param param
     * @param listener
     */
    public static void downloadFile(final String downloadUrl,final String savePath,final String sign,
                             final Object param,final DownloadCosFileListener listener)
    {
        // Each download call runs on its own new thread, the same way as upload.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int errorCode = 0;
                HttpURLConnection urlConnection = null;
                InputStream is = null;
                FileOutputStream fos = null;
                do
                {
                    // Both inputs are checked before any network work. An empty URL gives 12292
                    // (the same code as a 404), and an empty save path gives 12289.
                    if(TextUtils.isEmpty(downloadUrl))
                    {
                        QLog.i(TAG,"downloadFileImpl| file url is empty.");
                        errorCode = 12292;
                        break;
                    }
                    if(TextUtils.isEmpty(savePath))
                    {
                        QLog.i(TAG,"downloadFileImpl| save path is empty.");
                        errorCode = 12289;
                        break;
                    }
                    // Default for the try block. The MalformedURLException catch sets no code, so
                    // an unparsable URL reports 12292.
                    errorCode = 12292;
                    try {
                        URL url = new URL(downloadUrl);
                        //通过远程url连接对象打开连接
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setConnectTimeout(5000);
                        urlConnection.setReadTimeout(30000);
                        //设置连接请求方式
                        urlConnection.setRequestMethod("GET");
                        //设置通用的请求属性
                        urlConnection.setRequestProperty("Authorization",sign);
                        urlConnection.setRequestProperty("Connection","Keep-Alive");
                        urlConnection.setRequestProperty("Accept","*/*");

                        // getResponseCode performs the GET, and its status picks the switch
                        // branch.
                        int responseCode = urlConnection.getResponseCode();
                        switch (responseCode)
                        {
                            case HttpURLConnection.HTTP_OK:
                                // createNewFile runs only when the file is absent. Opening the
                                // FileOutputStream then replaces any earlier content, and an
                                // IOException here ends in the outer catch with 12289.
                                File file=new File(savePath);//根据指定的文件路径创建文件
                                if(!file.exists())//如果文件不存在
                                {
                                    file.createNewFile();//创建文件
                                }
                                fos = new FileOutputStream(file);//创建一个文件输出流，传入的文件必须存在
                                // If the body stream cannot be obtained, the code is 12291. The
                                // break leaves only the switch, but nothing follows the switch
                                // inside the loop, so cleanup runs next.
                                try {
                                    is = urlConnection.getInputStream();//获取服务器返回的数据流，并保存到数据流中
                                } catch (IOException e) {
                                    QLog.i(TAG,"downloadFileImpl|download file failed. neteork is invalid.");
                                    e.printStackTrace();
                                    errorCode = 12291;
                                    break;
                                }
                                byte buffer[]=new byte[1024];
                                int len;
                                // Copies the body in 1024-byte chunks. An error while reading goes
                                // to the outer catches: socket and timeout errors give 12291, and
                                // other I/O errors give 12289.
                                while((len = is.read(buffer))!=-1)
                                {
                                    fos.write(buffer, 0, len);
                                }
                                // Success is set only after the whole body has been written to the
                                // file.
                                errorCode = 0;
                                break;
                            // A 404 gives 12292, and any other status besides 200 gives 12291.
                            case HttpURLConnection.HTTP_NOT_FOUND://404(文件不存在)
                                QLog.i(TAG,"downloadFileImpl| remote file is not exist. url="+downloadUrl);
                                errorCode = 12292;
                                break;
                            default:
                                QLog.i(TAG,"downloadFileImpl| network invalid. url="+downloadUrl);
                                errorCode = 12291;
                                break;
                        }
                    } catch (MalformedURLException e)
                    {
                        QLog.i(TAG,"downloadFileImpl| remote file is not exist. url="+downloadUrl);
                        e.printStackTrace();
                    }
                    catch (UnknownHostException | SocketException | SocketTimeoutException e)
                    {
                        QLog.i(TAG,"downloadFileImpl| download file failed. neteork is invalid.");
                        e.printStackTrace();
                        errorCode = 12291;
                        break;
                    }
                    catch (IOException e) {
                        QLog.i(TAG,"downloadFileImpl| write file faile. path="+savePath);
                        e.printStackTrace();
                        errorCode = 12289;
                        break;
                    }
                } while (false);
                // Closes the file stream first, then the network stream, then disconnects, and
                // finally reports errorCode and param to the listener if one was given.
                if(fos != null)
                {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(is != null)
                {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(urlConnection != null)
                    urlConnection.disconnect();
                if(listener != null)
                {
                    listener.onCompleted(errorCode,param);
                }
            }
        });
        thread.start();
    }
    /**
     * 文件上传回调
     */
    public interface UploadCosFileListener
    {
        /**
         * 上传出回调
         * @param errCode  错误码
         * @param sourceUrl  上传文件的source_url
         */
        void onCompleted(int errCode,String sourceUrl,Object param);
    }

    /**
     * 文件下载回调
     */
    public interface DownloadCosFileListener
    {
        /**
         * 下载完成回调
         * @param errCode 错误码
         */
        void onCompleted(int errCode,Object param);
    }

    /**
     * 打开文件
     * @param filePath 文件路径
     * @return 文件句柄
     */
    private static File openFile(String filePath)
    {
        // Returns null for a null or empty path, or when nothing exists at the path. Only
        // existence is checked, so a directory path also returns a File.
        File  file = null;
        do {
            if (filePath == null || filePath.equals(""))
            {
                QLog.i(TAG,"checkFile| filePath == null.");
                break;
            }
            file = new File(filePath);
            if (!file.exists())
            {
                QLog.i(TAG,"checkFile| filePath is not exist. path="+filePath);
                file = null;
            }
        } while (false);
        return file;
    }

    /**
     * 我们要自定义一个分割线
     * 这个boundary，是用来分隔每一个表单域的。
     */
    private static final String MULTIPART_FORM_DATA_BOUDARY		= "----------------------------aa502a40917c";

    /**
     * 获取参数串
     * @param params
     *            参数Map
     * @return
     */
    private static String getParamString(Map<String, String> params,String boundary) {
        // For each entry, writes a delimiter line, a Content-Disposition header, an empty line,
        // then the value and a CRLF; a null map gives "". For example, {op=upload} with boundary B
        // produces "--B", then name="op", then an empty line, then "upload". The caller appends
        // the file part and the closing delimiter.
        String paramString = "";
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                paramString += "--" + boundary + "\r\n";
                paramString += "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + "\r\n"
                        + "\r\n";
                // A null value is written as the text "null", because Java string concatenation
                // converts null that way.
                paramString += entry.getValue() + "\r\n";
            }
        }
        return paramString;
    }
}
