package com.quarivik.pone.utils;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.IOException;
import java.io.InputStream;

public class UtilFTPUpload
{
    /**
     * Stores in as filename on the FTP server, in binary and passive mode, after changing into path
     * when one is given. Failures are only logged; in is closed in every case.
     */
    public static void uploadFile(String host, int port, String user, String password, String path, String filename, InputStream in)
    {
        FTPClient ftp = new FTPClient();
        try
        {
            ftp.connect(host, port);
            if (ftp.login(user, password))
            {
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                ftp.enterLocalPassiveMode();
                if (path != null && path.length() > 0)
                {
                    ftp.changeWorkingDirectory(path);
                }
                ftp.storeFile(filename, in);
                ftp.logout();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                in.close();
                if (ftp.isConnected())
                {
                    ftp.disconnect();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
