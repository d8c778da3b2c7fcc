/*
 * Downloads a file over HTTP and saves it under the app's storage, choosing the folder by whether
 * restricting the app data folder's permissions succeeds. loadImage fetches the URL through
 * GetHttpPost and, on status 200, streams the body into createDir's folder via
 * saveDownloaderFileToSDCard. Other statuses and any exception are only logged.
 */
package com.android.unipay.utils;

import android.content.Context;

import com.android.unipay.http.GetHttpPost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

public class Downloader {

    private static final String TAG = "downloader";

    public static void loadImage(Context context, String url, String name) {
        try {

            HttpResponse httpResponse = GetHttpPost.getHttpResponse(url, context);
            if (httpResponse != null) {
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    InputStream inputStream = httpResponse.getEntity().getContent();

                    // A file that already exists under this name is kept as it is, so downloading
                    // the same name again does not replace it.
                    saveDownloaderFileToSDCard(inputStream, name, createDir(context).getAbsolutePath());
                    inputStream.close();

                } else {
                    UnipayLog.d(TAG, "down failed.");
                }
            }
        } catch (Exception e) {
            UnipayLog.d(TAG, "down image is failed! exception " + e.getMessage());
        }

    }

    /**
     * 创建应用数据文件夹，并设为只有本应用可读写（chmod 700）
     */
    private static boolean modifyDirChmod(
            Context context) {
        boolean modifyState = false;
        try {
            File file = context.getFilesDir();
            if (file.exists()) {
                // The chmod target is the parent of the files directory rather than the files
                // directory itself; mkdirs does nothing when it already exists.
                String appDirPath = context.getFilesDir().getParent();
                File appDir = new File(appDirPath);
                appDir.mkdirs();
                String[] cmd = {"chmod", "700", appDirPath};
                // Success means the chmod process exited with status 0; any exception, including
                // an interrupted wait, leaves the result false.
                modifyState = Runtime.getRuntime().exec(cmd).waitFor() == 0;
            }
        } catch (Exception e) {
            UnipayLog.d(TAG, "modify dir chmod failed.    " + e.getMessage());
        }
        return modifyState;
    }

    /**
     * @return 返回创建文件的路径以便存储图片
     */
    public static File createDir(Context context) {
        File mAppDirectory;
        // Falls back to the app-specific external files directory when chmod did not succeed.
        if (modifyDirChmod(context))
            mAppDirectory = context.getFilesDir();
        else
            mAppDirectory = context.getExternalFilesDir(null);

        UnipayLog.d(TAG, mAppDirectory.getAbsolutePath());
        return mAppDirectory;
    }


    public static void saveDownloaderFileToSDCard(InputStream input, String name, String path) {
        FileOutputStream outputStream = null;
        File file = null;
        try {
            file = new File(path, name);
            UnipayLog.d(TAG, file.getAbsolutePath());
            // 判断文件是否存在,若存在则直接使用,若不存在则先创建
            if (file.exists()) {
                UnipayLog.d("epay_log", "file exist!file lenght = " + file.length());
                return;
            }
            outputStream = new FileOutputStream(file);

            int len = -1;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((len = input.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            UnipayLog.d("epay_log", "new file lenght = " + file.length());
        } catch (Exception e) {
            UnipayLog.d(TAG, "save image is failed.   " + e.getMessage());
            // 下载中断时删掉不完整的文件，下次重新下载
            if (outputStream != null) {
                file.delete();
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
