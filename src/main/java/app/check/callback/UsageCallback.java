/*
 * Receives the list parsed from a usage-check reply, or the transport error.
 */
package app.check.callback;

import java.util.List;

public interface UsageCallback
{
  void onSuccess(List<String> map);

  void onError(Throwable e);
}
