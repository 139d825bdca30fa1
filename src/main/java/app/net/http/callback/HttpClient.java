/*
 * Defines form POST and plain GET, each reporting back through an HttpCallback.
 */
package app.net.http.callback;

import java.util.Map;

public interface HttpClient
{
  void post(String url, Map params, HttpCallback callback);

  void get(String url, HttpCallback callback);
}
