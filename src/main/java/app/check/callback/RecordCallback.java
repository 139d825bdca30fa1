/*
 * Receives the list parsed from a user-record reply, or the transport error.
 */
package app.check.callback;

import java.util.List;

public interface RecordCallback
{
  void onSuccess(List<String> list);

  void onError(Throwable e);
}
