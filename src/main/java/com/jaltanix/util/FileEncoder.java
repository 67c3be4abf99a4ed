/*
 * Reads a whole file into memory and returns its contents as a Base64 string, or null when the
 * path is empty or reading fails.
 */
package com.jaltanix.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
* 文件编码转换

*/
public class FileEncoder {
    public static  String encodeFileToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        else {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(path);
                // Sizes the buffer from available() and fills it with a single read call.
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                // Base64.DEFAULT wraps the output into lines, so the result contains line breaks.
                return Base64.encodeToString(buffer, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(inputStream!=null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException was caught and logged.
        return null;
    
    }
}
