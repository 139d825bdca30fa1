/*
 * Builds the Volley queue and initialises OkGo from the Application. init must run before
 * requestQueue is read, because the field stays null until then.
 */
package app.net;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lzy.okgo.OkGo;

public class NetManager
{
  public static RequestQueue requestQueue;

  public static void init(Application app)
  {
    requestQueue = Volley.newRequestQueue(app);
    // 初始化 HTTP 请求库
    OkGo.getInstance().init(app);
  }
}
