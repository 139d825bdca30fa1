/*
 * Receives a response body as text, or the failure that ended the request.
 */
package app.net.http.callback;

public interface HttpCallback
{
  void onSuccess(String body);

  void onError(Throwable e);
}
