/*
 * Posts encoded payloads to a server over HttpURLConnection and keeps a count of consecutive
 * failures. postData joins the data and the command with a fixed separator, encodes the joined
 * string with Base64Encoder and POSTs it. A 200 reply resets failCount, while any other status or
 * exception raises it. Once the count reaches 5, commands containing "all" are skipped. getData
 * performs a plain GET and returns the body text. getInstance returns the single instance held by
 * HttpClientHolder, so all of its callers share one failCount.
 */
package com.huawei.it.hwa.android.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import com.huawei.it.hwa.android.util.Logger;
import com.huawei.it.hwa.android.objects.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient
{
  /**
   * Counts the posts that have failed since the last HTTP 200. postData checks it before sending.
   */
  public int failCount;

  /**
   * The constructor is package-private, so code outside the package reaches the client only
   * through getInstance.
   */
  HttpClient() {
  }

  public static HttpClient getInstance() {
    return HttpClientHolder.instance;
  }

  public HttpResult postData(String url, String data, String cmd) {
    Logger.debug("postdata: url=" + url);
    Logger.debug("postdata: content=" + data);
    HttpResult result = new HttpResult();
    // After five failures in a row, commands containing "all" return an untouched HttpResult
    // without any network call. Other commands are still sent, and a single 200 from one of them
    // resets the count and lets these commands through again.
    if ((this.failCount >= 5) && (cmd.contains("all"))) {
      Logger.debug("local data not send");
      return result;
    }
    PrintWriter out = null;
    BufferedReader in = null;
    try {
      URL requestUrl = new URL(url);
      HttpURLConnection con = (HttpURLConnection)requestUrl.openConnection();
      con.setRequestMethod("POST");
      con.setDoOutput(true);
      con.setDoInput(true);
      con.setConnectTimeout(30000);
      con.setReadTimeout(30000);
      con.setRequestProperty("Content-Type", "application/octet-stream");
      con.setRequestProperty("Connection", "Keep-Alive");
      con.setRequestProperty("Charset", "UTF-8");
      // For example, data "x" with cmd "ping_net" becomes "x&@&3&@&ping_net" before encoding.
      String finalData = data + "&@&3&@&" + cmd;
      String encoded = Base64Encoder.getInstance().encode(finalData.getBytes("UTF-8"));
      // Only for ping_net, the encoded length is also appended to the external-storage log.
      if (cmd.equals("ping_net"))
        FileUtils.appendToLog("contentSize:" + encoded.length());

      out = new PrintWriter(con.getOutputStream());
      out.write(encoded);
      out.flush();

      // The timing covers only getResponseCode, which waits for the server's status line. A wait
      // longer than one second is logged.
      long start = System.currentTimeMillis();
      int responseCode = con.getResponseCode();
      long temp = System.currentTimeMillis();
      if (temp - start > 1000L)
        Logger.debug("responseTime:" + (temp - start));

      in = new BufferedReader(new InputStreamReader(con.getInputStream()));
      // Reaching this line means getInputStream did not throw. For a status of 400 or above it
      // throws, so those responses go to the catch block. The non-200 branch below therefore sees
      // only other codes, such as 201 or 204.
      StringBuffer res = new StringBuffer();
      while (true) {
        String inputLine = in.readLine();
        if (inputLine == null)
          break;
        res.append(inputLine);
      }
      result.setMessage(res.toString());
      con.disconnect();
      if (responseCode == HttpURLConnection.HTTP_OK) {
        this.failCount = 0;
        result.setSuccess(true);
      } else {
        this.failCount += 1;
        result.setSuccess(false);
      }
    } catch (Exception e) {
      // Connection errors and error statuses end up here: the failure is counted and the message
      // becomes a JSON object whose err key holds the exception text.
      try {
        this.failCount += 1;
        result.setSuccess(false);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("err", e.toString());
        result.setMessage(jsonObject.toString());
      } catch (JSONException e1) {
        Logger.error("json error:" + e1.toString());
      }
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        Logger.error("io error:" + e.toString());
      }
    }
    Logger.debug("network message:" + result.getMessage());

    return result;
  }

  /**
   * Returns the response body, decoded as UTF-8, as one string with line breaks removed. A non-200
   * status or an exception yields an empty string, or the part read before the failure. The
   * HttpResult built here only feeds the debug log.
   */
  public String getData(String url) {
    Logger.debug("getdata: url=" + url);
    BufferedReader in = null;
    HttpResult result = new HttpResult();
    StringBuffer res = new StringBuffer();
    try {
      URL requestUrl = new URL(url);
      HttpURLConnection con = (HttpURLConnection)requestUrl.openConnection();
      con.setRequestMethod("GET");
      con.setConnectTimeout(30000);
      int responseCode = con.getResponseCode();
      if (responseCode != HttpURLConnection.HTTP_OK) {
        result.setSuccess(false);
        result.setMessage("" + responseCode);
      } else {
        result.setSuccess(true);
        result.setMessage("ok");
        in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        while (true) {
          String inputLine = in.readLine();
          if (inputLine == null)
            break;
          res.append(inputLine);
        }
      }
    } catch (Exception e) {
      Logger.error("json error:" + e.toString());
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        Logger.error("json error:" + e.toString());
      }
    }
    Logger.debug("network message:" + result.getMessage());
    return res.toString();
  }
}
