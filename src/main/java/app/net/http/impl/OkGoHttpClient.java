package app.net.http.impl;

import app.net.http.callback.HttpCallback;

import c.e.a.a_2;
import c.e.a.c.d_2;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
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
    httpParams.put(params);

    PostRequest request = (PostRequest) a_2.l(url).params(httpParams);
    request.execute(new d_2()
    {
      @Override
      public void b(com.lzy.okgo.model.Response<String> response)
      {
        super.b(response);
        callback.onError(response.getException());
      }

      @Override
      public void c(com.lzy.okgo.model.Response<String> response)
      {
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
    ((GetRequest) a_2.a(url).tag(this)).execute(new d_2()
    {
      @Override public void b(com.lzy.okgo.model.Response<String> response)
      {
        super.b(response);
        callback.onError(response.getException());
      }

      @Override public void c(com.lzy.okgo.model.Response<String> response)
      {
        callback.onSuccess(response.body());
      }
    });
  }
}
