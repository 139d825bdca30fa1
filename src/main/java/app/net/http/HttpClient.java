/*
 * Hands out the shared OkGo-backed client behind the HttpClient interface.
 */
package app.net.http;

import app.net.http.impl.OkGoHttpClient;

public class HttpClient
{
  public static app.net.http.callback.HttpClient getHttpClient()
  {
    return OkGoHttpClient.getInstance();
  }
}
