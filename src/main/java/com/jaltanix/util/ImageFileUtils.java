/*
 * Shrinks a photo into a JPEG file in one of two ways. compressAndSave decodes the source at half
 * width and height, then lowers JPEG quality from 90 in steps of 5 until the encoding is at most
 * 200 KB, and writes the result to file_Path+file_name. compressToFile halves the dimensions only
 * for sources of 2 MB and up, encodes once at quality 85, and reports success as a boolean. Paths
 * are built by plain concatenation, so directory arguments need a trailing separator.
 */
package com.jaltanix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageFileUtils {

    public static void compressAndSave(String org_Path, String file_Path,String file_name) {
        
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设为true
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(org_Path+file_name, newOpts);// 此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        // For example, a 4000x3000 photo decodes as 2000x1500, about a quarter of the pixels.
        newOpts.inSampleSize = 2;//设置缩放比例2,宽和高都压缩一半
        bitmap = BitmapFactory.decodeFile(org_Path+file_name, newOpts);
        // A missing or undecodable source leaves nothing to save.
        if (bitmap == null) {
            return;
        }

        //判断缓存文件夹是否存在，假如不存在则创建此文件夹
        File cfile = new File(file_Path+file_name);
        if (!cfile.exists()) {
            // Creates only the parent directories; FileOutputStream below creates the file itself.
            cfile.getParentFile().mkdirs();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Integer division means the loop continues while the size is at least 201*1024 bytes. For
        // example, 300 KB at quality 90, then 240 KB at 85, then 195 KB at 80 stops the loop.
        while (baos.toByteArray().length / 1024 > 200) {
            options -= 5;//每次都减少5
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
        }
        try {
            // Write failures are only logged; the caller is not told.
            FileOutputStream fos = new FileOutputStream(cfile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * 图片压缩
    * @param path
    * 原图片路径
    * @param file_Path
    * 缓存文件存储的目录
    * @param file_Name
    * 缓存文件名
    * @return 是否转换完成
    *  如果拍摄的照片大小超过1M，压缩成原来为二分之一大小
    */

    public static boolean compressToFile( String path,String file_Path,String file_Name) {
        File file = new File(file_Path +file_Name);

        int scale;
        File file_first = new File(path); // 根据拍照影像数据
        // Whole megabytes by integer division: a 1.9 MB file gives 1 and keeps scale 1, so halving
        // starts at 2*1048576 bytes. A missing file has length 0.
        if(file_first.length()/1024/1024>1){
            scale = 2;
        }else {
            scale = 1;
        }
        Log.d("file","file_first_length1="+file_first.length()/1024/1024);
        Log.d("file","file_first_length="+file_first.length());
        Log.d("file","file_first="+scale);
        // An empty path skips decoding and returns false.
        if (!path.equals("") && path != null) {
            Log.d("main", "file exist!");
            // 生成压缩的图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 解码完整图片
            options.inJustDecodeBounds = false;
            // 实际比例
            options.inSampleSize = scale;


            Bitmap bm = BitmapFactory
                    .decodeFile(path, options);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // 这里一定要调用flush()方法
                if (bm.compress(Bitmap.CompressFormat.JPEG, 85 , fos)) {
                    fos.flush();
                    fos.close();
                }

                if (file.exists()) {
                    Log.d("main", "file compress OK!");
                } else {
                    Log.d("main", "file compress fail!");
                }
                Log.d("main", "file=" + file_first.length());
                Log.d("main", "file2=" + file.length());
                // The file.exists() check above only logs, so true is returned once encoding ran
                // without an exception.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Log.d("main", "file not exist!");
        }
        return false;
    }

}
