/*
 * Downloads an ad image once into a fixed folder on external storage and reports whether a local
 * copy exists afterwards. The given name acts as the cache key: if that file exists, no network
 * request is made. Otherwise the URL is streamed to the file in 1 KB chunks, with HttpUtil's
 * timeout on both connect and read. On failure it returns false and removes any file it opened.
 */
package com.selrivan.adsdk.utils;

import android.os.Environment;

import com.selrivan.adsdk.net.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class ImageDownloader {

    /**
     * Evaluated once, when the class loads.
     */
    public static String imageDir = Environment.getExternalStorageDirectory() + "/ExampleAds/img/";


    // Returns true if the image is already cached or was downloaded successfully
    public static boolean downloadImage(String name, String uri) {
        InputStream stream = null;
        FileOutputStream outputStream = null;
        try {
            // An existing file counts as success without any check of its content.
            if (new File(imageDir + name).exists()) {
                return true;
            }
            URLConnection conection = (new URL(uri)).openConnection();
            conection.setConnectTimeout(HttpUtil.TIMEOUT);
            conection.setReadTimeout(HttpUtil.TIMEOUT);
            conection.connect();
            stream = conection.getInputStream();
            if (stream != null) {
                // The folder is created only after a stream is open, so a failed connection leaves
                // no new folder behind.
                if (!new File(imageDir).exists())
                    new File(imageDir).mkdirs();
            } else {
                throw new RuntimeException("stream is null");
            }
            outputStream = new FileOutputStream(imageDir + name);
            byte[] bytes = new byte[1024];
            int readLen = -1;
            while ((readLen = stream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, readLen);
            }
            return true;
        } catch (Exception e) {
            if (outputStream != null)
                new File(imageDir + name).delete();// a cut-off download leaves no partial file
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
            // Both streams are closed in finally on every path, and close errors are ignored.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
