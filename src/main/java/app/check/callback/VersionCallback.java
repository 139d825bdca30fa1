/*
 * Receives whether an update exists; the map holds the descriptor fields only when it does.
 */
package app.check.callback;

import java.util.HashMap;

public interface VersionCallback
{
  void onVersionChecked(boolean hasUpdate, HashMap<String, String> info);
}
