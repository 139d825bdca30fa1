package app.net;

import android.app.Application;

import c.e.a.a_2;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class NetManager
{
  public static RequestQueue requestQueue;

  public static void init(Application app)
  {
    requestQueue = Volley.newRequestQueue(app);
    // 初始化 HTTP 请求库
    a_2.h().k(app);
  }
}
