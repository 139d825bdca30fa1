/*
 * Receives the downloaded file, progress as a percentage from 0 to 100, or a failure.
 */
package app.check.callback;

import java.io.File;

public interface DownloadCallback
{
  void onDownloaded(File file);

  void onProgress(int progress);

  void onError(Throwable e);
}
