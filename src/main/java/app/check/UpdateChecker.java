/*
 * Checks a remote version descriptor and downloads update files, reporting through the callback
 * interfaces in app.check.callback. checkUpdate fetches XML text through the shared HttpClient,
 * parses it with UpdateXmlParser, and compares its version field with the caller's number.
 * downloadFile streams a file into the given directory through OkGo and reports progress as a
 * whole percentage.
 */
package app.check;

import app.check.callback.DownloadCallback;
import app.check.callback.VersionCallback;
import app.check.xml.UpdateXmlParser;
import app.net.http.HttpClient;
import app.net.http.callback.HttpCallback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class UpdateChecker
{
  private static UpdateChecker instance;

  private UpdateChecker() { }

  public static UpdateChecker getInstance()
  {
    if (instance == null) {
      synchronized (UpdateChecker.class) {
        instance = new UpdateChecker();
      }
    }

    return instance;
  }

  public void downloadFile(String url, final String path, final String filename, final DownloadCallback callback)
  {
    // Requests are tagged "UPDATE" so OkGo can cancel them together by that tag. On success the
    // callback gets a File built from path and filename, not anything read from the response.
    OkGo.get(url).tag("UPDATE").execute(new FileCallback(path, filename)
    {
      @Override public void onError(com.lzy.okgo.model.Response<File> response)
      {
        super.onError(response);
        callback.onError(new Throwable(response.message()));
      }

      @Override public void downloadProgress(Progress progress)
      {
        super.downloadProgress(progress);
        // fraction runs from 0 to 1 and the int cast truncates, so 0.425 is reported as 42.
        callback.onProgress((int) (progress.fraction * 100));
      }

      @Override public void onSuccess(com.lzy.okgo.model.Response<File> response)
      {
        File file = new File(path, filename);
        callback.onDownloaded(file);

      }
    });
  }

  public void checkUpdate(String url, final int version, final VersionCallback callback)
  {
    HttpClient.getHttpClient().get(url, new HttpCallback()
    {
      @Override public void onSuccess(String body)
      {
        try {
          HashMap<String, String> map = UpdateXmlParser.parseVersionXml(body);
          // Only a strictly greater remote version counts as an update: remote 12 against local 11
          // passes the parsed map, while equal 11 passes an empty map. A missing version tag gives
          // null, which parseInt rejects with NumberFormatException, so no callback is made.
          if (Integer.parseInt(map.get("version")) > version) {
            callback.onVersionChecked(true, map);
          } else {
            callback.onVersionChecked(false, new HashMap<String, String>());
          }
        } catch (XmlPullParserException | NumberFormatException e) {
          e.printStackTrace();
        }
      }

      @Override public void onError(Throwable e) { }
    });
  }
}
