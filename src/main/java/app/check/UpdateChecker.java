package app.check;

import app.check.callback.DownloadCallback;
import app.check.callback.VersionCallback;
import app.check.xml.UpdateXmlParser;
import app.net.http.HttpClient;
import app.net.http.callback.HttpCallback;

import c.e.a.a_2;
import c.e.a.c.c_2;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;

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
    ((GetRequest) a_2.a(url).tag("UPDATE")).execute(new c_2(path, filename)
    {
      @Override public void b(com.lzy.okgo.model.Response<File> response)
      {
        super.b(response);
        callback.onError(new Throwable(response.message()));
      }

      @Override public void f(Progress progress)
      {
        super.f(progress);
        callback.onProgress((int) (progress.fraction * 100));
      }

      @Override public void c(com.lzy.okgo.model.Response<File> response)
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
      @Override public void onSuccess(String kv)
      {
        try {
          HashMap<String, String> map = UpdateXmlParser.parseVersionXml(kv);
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
