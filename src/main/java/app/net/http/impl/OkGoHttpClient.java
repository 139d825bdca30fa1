/*
 * Implements the request interface on OkGo, taking each reply as a string and forwarding it to the
 * caller's HttpCallback. The single instance is created lazily with double-checked locking and
 * keeps no state of its own, so every caller shares it.
 */
package app.net.http.impl;

import app.net.http.callback.HttpCallback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import java.util.Map;

public class OkGoHttpClient implements app.net.http.callback.HttpClient
{
  private static OkGoHttpClient instance;

  private OkGoHttpClient() { }

  public static OkGoHttpClient getInstance()
  {
    if (instance == null) {
      synchronized (OkGoHttpClient.class) {
        if (instance == null) {
          instance = new OkGoHttpClient();
        }
      }
    }
    return instance;
  }

  /**
   * Http POST request
   *
   * @param url      the request url
   * @param params   the request params
   * @param callback some listeners
   */
  @Override public void post(String url, Map params, final HttpCallback callback)
  {
    HttpParams httpParams = new HttpParams();
    // Each entry of the raw map is copied into OkGo's form parameters; the callers here pass
    // String keys and values.
    httpParams.put(params);

    PostRequest request = OkGo.post(url).params(httpParams);
    request.execute(new StringCallback()
    {
      @Override
      public void onError(com.lzy.okgo.model.Response<String> response)
      {
        super.onError(response);
        // super.onError runs OkGo's default error handling first. The caller then receives only
        // the exception, not the response.
        callback.onError(response.getException());
      }

      @Override
      public void onSuccess(com.lzy.okgo.model.Response<String> response)
      {
        // The body is passed on unchanged, so callers handle a null or empty string themselves, as
        // UsageChecker does with null.
        callback.onSuccess(response.body());
      }
    });
  }

  /**
   * Http Get request
   *
   * @param url      the request url
   * @param callback some listeners
   */
  @Override public void get(String url, final HttpCallback callback)
  {
    // GETs are tagged with the shared instance, so cancelling by that tag affects every GET
    // started here.
    OkGo.get(url).tag(this).execute(new StringCallback()
    {
      @Override public void onError(com.lzy.okgo.model.Response<String> response)
      {
        super.onError(response);
        callback.onError(response.getException());
      }

      @Override public void onSuccess(com.lzy.okgo.model.Response<String> response)
      {
        callback.onSuccess(response.body());
      }
    });
  }
}
