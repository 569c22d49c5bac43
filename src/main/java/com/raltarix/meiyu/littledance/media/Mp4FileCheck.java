/*
 * Checks whether a file looks like MP4 by hex-encoding its first 64 bytes and searching that text
 * for MP4_HEADER_FTYP. A missing or unreadable file throws to the caller.
 */
package com.raltarix.meiyu.littledance.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

/**
 * Mp4文件检测
 */

public class Mp4FileCheck {

    //Mp4文件头的16进制
    private final static String MP4_HEADER_FTYP = "66747970";
    
    /**
     * 判断文件是否是mp4文件
     *
     * @param mp4FilePath mp4文件地址
     * @return 是否是mp4
     * @throws Exception 异常
     */
    public static boolean isMp4File(String mp4FilePath) throws Exception {
        File file = new File(mp4FilePath);

        InputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] b = new byte[64];
            StringWriter writer = new StringWriter();
            // One read call fills at most 64 bytes; unread positions stay zero and encode as "00".
            is.read(b);
            // Each byte becomes exactly two lowercase hex digits: 5 gives "05", and a negative
            // byte such as -102 widens to ffffff9a, from which substring(6) keeps "9a".
            for (int aB : b) {
                if (aB > 15 && aB <= 255) {
                    writer.write(Integer.toHexString(aB));
                } else if (aB >= 0 && aB <= 15) {
                    writer.write("0" + Integer.toHexString(aB));
                } else {
                    writer.write(Integer.toHexString(aB).substring(6));
                }
            }
            if (writer.toString().indexOf(MP4_HEADER_FTYP) != -1) {
                return true;
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;

    }
}
