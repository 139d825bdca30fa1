package app.net.http.callback;

public interface HttpCallback
{
  void onSuccess(String kv);

  void onError(Throwable e);
}
