package com.quarivik.pone.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Computes a file's MD5 digest as hex text, reading the file in 8 KB blocks.
 */
public class MD5Util
{
    /**
     * The file's MD5 as 32 lowercase hex digits, or "" when the file cannot be read.
     */
    public static String encodeFile(String path)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
            {
                digest.update(buffer, 0, len);
            }
            in.close();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest())
            {
                // Masking with 0xff makes each byte 0 to 255, and %02x pads it to two digits. So
                // -1 becomes "ff" and 10 becomes "0a", giving 32 characters for the 16 digest
                // bytes.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }
}
