/*
 * Helpers for reading and writing app-private files, resolving a host name, and appending lines to
 * a text log in external storage. writeFile encodes text as UTF-8 and hands the bytes to
 * writeFileBytes. Each method logs or swallows its failures rather than throwing them.
 */
package com.huawei.it.hwa.android.device;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.huawei.it.hwa.android.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;

public class FileUtils
{
  /**
   * Returns the file's text with line breaks removed, because readLine strips line terminators and
   * the lines are concatenated directly: "a\nb\n" yields "ab". Returns null when the file is
   * missing or reading fails, and an empty string for an empty file.
   */
  public static synchronized String readFile(Context context, String fileName) {
    BufferedReader in = null;
    String ret = null;
    FileInputStream fis = null;
    try {
      // Checking for the file first means a missing file yields null without an exception from
      // openFileInput.
      if (!new File(context.getFilesDir(), fileName).exists())
        return ret;
      fis = context.openFileInput(fileName);
      StringBuffer sb = new StringBuffer();
      in = new BufferedReader(new InputStreamReader(fis));
      while (true) {
        String line = in.readLine();
        if (line == null)
          break;
        sb.append(line);
      }
      ret = sb.toString();
    } catch (Exception e) {
      Logger.error("readFromApplicationPackage:" + e.toString());
    } finally {
      if (fis != null)
        try {
          in.close();
          fis.close();
        } catch (IOException e) {
          Logger.error("readFromApplicationPackage:" + e.toString());
        }
    }
    return ret;
  }

  /**
   * There are three outcomes: null for a null or empty name, an empty string when resolution
   * throws, and otherwise the resolved address as text.
   */
  public static String getServerIp(String domainName) {
    String result = null;
    try {
      Logger.debug("getServerIP,domainName:" + domainName);
      if (TextUtils.isEmpty(domainName))
        return result;
      InetAddress address = InetAddress.getByName(domainName);
      result = address.getHostAddress();
    } catch (Exception e) {
      Logger.error("getServerIP:" + e.toString());
      result = "";
    }
    return result;
  }

  public static synchronized void writeFile(Context context, String fileName, String content, boolean append) {
    try {
      // Every Java platform must support UTF-8, so this catch is not expected to run.
      byte[] bytes = content.getBytes("UTF-8");
      writeFileBytes(context, fileName, bytes, append);
    } catch (UnsupportedEncodingException e) {
      Logger.error("writeToApplicationPackage:" + e.toString());
    }
  }

  /**
   * MODE_PRIVATE overwrites the file, and MODE_APPEND appends to it. The method is synchronized
   * on the class, like readFile and writeFile, so calls do not interleave.
   */
  public static synchronized void writeFileBytes(Context context, String fileName, byte[] data, boolean append) {
    FileOutputStream fos = null;
    int mode = Context.MODE_PRIVATE;
    if (append)
      mode = Context.MODE_APPEND;
    try {
      fos = context.openFileOutput(fileName, mode);
      fos.write(data);
      fos.flush();
    } catch (Exception e) {
      Logger.error("writeToApplicationPackage:" + e.toString());
    } finally {
      if (fos != null)
        try {
          fos.close();
        } catch (IOException e) {
          Logger.error("writeToApplicationPackage:" + e.toString());
        }
    }
  }

  /**
   * Appends one line to a text file at the root of external storage and creates the file if
   * needed; the true argument puts FileWriter in append mode. try-with-resources closes the
   * writer, and any failure, such as missing storage permission, is dropped silently.
   */
  public static void appendToLog(String log) {
    try (BufferedWriter bw = new BufferedWriter(new FileWriter(new File(Environment.getExternalStorageDirectory(), "hwa.txt"), true))) {
      bw.write(log + "\n");
      bw.flush();
    }
    catch (Exception e) {
    }
  }
}
