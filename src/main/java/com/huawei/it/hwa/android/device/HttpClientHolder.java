/*
 * Holds the shared HttpClient, created when getInstance first touches this class.
 */
package com.huawei.it.hwa.android.device;

class HttpClientHolder
{
  public static HttpClient instance = new HttpClient();
}
