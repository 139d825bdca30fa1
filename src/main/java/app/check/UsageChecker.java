/*
 * Posts device identifiers to two server scripts and turns their bracketed text replies into lists
 * of strings for the caller. Both public methods pull the bracket content out with BracketUtil and
 * hand it to a private parser. Known error codes become a single Chinese user-facing message, and
 * any other reply is split on "][" into fields. A null body is dropped without calling the
 * callback, while transport errors are passed straight through.
 */
package app.check;

import app.check.callback.RecordCallback;
import app.check.callback.UsageCallback;
import app.net.http.HttpClient;
import app.net.http.callback.HttpCallback;
import com.belvivio.util.BracketUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageChecker
{
  private static UsageChecker instance;

  private UsageChecker() { }

  /**
   * Returns either a one-element message list or, for a normal reply, three fields. For "a][b][c"
   * each "][" becomes "#", giving a, b, c. With only two fields, a and b are added before the
   * index error, so the list ends as a, b and the fallback message.
   */
  private List<String> parseRecord(String data)
  {
    List<String> res = new ArrayList<>();
    if (data.equals("error_imei_null")
        || data.equals("error_netcar_null")
        || data.equals("error_hid_null")) {
      res.add("服务器异常");
    } else if (data.equals("no_buy_user")) {
      res.add("未查询到此设备信息，如果您已购买，请点击添加新手机");
    } else {
      // Only the empty string and a single space count as blank; other whitespace reaches the
      // split.
      if (data.equals("") || data.equals(" ")) {
        res.add("服务器返回参数异常");
        return res;
      }
      try {
        data = data.replaceAll("\\]\\[", "#");
        String[] array = data.split("#");
        res.add(array[0]);
        res.add(array[1]);
        res.add(array[2]);
      } catch (Exception e) {
        e.printStackTrace();
        res.add("服务器返回参数异常");
      }
    }

    return res;
  }

  /**
   * Works like parseRecord but with usage status codes: "0", "1" and "-1" each map to their own
   * message. A normal reply yields the order number passed in, followed by the first two fields.
   * For "x][y" with order "A1" the result is A1, x, y.
   */
  private List<String> parseUsageResult(String data, String validate)
  {
    List<String> res = new ArrayList<>();
    if (data.equals("error_imei_null")
        || data.equals("error_netcar_null")
        || data.equals("error_hid_null")) {
      res.add("请求参数错误");
    } else if (data.equals("error_no_exist")) {
      res.add("此订单号不存在");
    } else if (data.equals("error_WIDout_trade_no_null")) {
      res.add("请求参数错误");
    } else if (data.equals("0")) {
      res.add("此用户未支付");
    } else if (data.equals("1")) {
      res.add("授权过期");
    } else if (data.equals("-1")) {
      res.add("此用户已使用3部手机");
    } else {
      if (data.equals("") || data.equals(" ")) {
        res.add("服务器返回参数异常");
        return res;
      }
      try {
        data = data.replaceAll("\\]\\[", "#");
        String[] array = data.split("#");
        res.add(validate);
        res.add(array[0]);
        res.add(array[1]);
      } catch (Exception e) {
        res.add("服务器返回参数异常");
      }
    }

    return res;
  }

  public static UsageChecker getInstance()
  {
    if (instance == null) {
      synchronized (UsageChecker.class) {
        if (instance == null) {
          instance = new UsageChecker();
        }
      }
    }
    return instance;
  }

  /**
   * The order number is sent as WIDout_trade_no and also becomes the first element of a successful
   * result list.
   */
  public void checkUsage(String appId, String imei, String netcar, String hid, final String widOutTradeNo, final UsageCallback callback)
  {
    Map<String, String> params = new HashMap<>();
    params.put("app_id", appId);
    params.put("imei", imei);
    params.put("netcar", netcar);
    params.put("hid", hid);
    params.put("WIDout_trade_no", widOutTradeNo);
    HttpClient.getHttpClient().post("http://appstore.vendor.example/usecheck.php", params, new HttpCallback()
    {
      @Override public void onSuccess(String kv)
      {
        if (kv == null) {
          return;
        }
        // The extracted content is what parseUsageResult compares against the error codes, so
        // those codes must appear inside the brackets.
        String data = BracketUtil.extractBracketContent(kv);
        callback.onSuccess(parseUsageResult(data, widOutTradeNo));
      }

      @Override public void onError(Throwable e)
      {
        callback.onError(e);
      }
    });
  }

  public void checkUserRecord(String appId, String imei, String netcar, String hid, final RecordCallback callback)
  {
    Map<String, String> params = new HashMap<>();
    params.put("app_id", appId);
    params.put("imei", imei);
    params.put("netcar", netcar);
    params.put("hid", hid);
    HttpClient.getHttpClient().post("http://appstore.vendor.example/recuser.php", params, new HttpCallback()
    {
      @Override public void onSuccess(String kv)
      {
        if (kv == null) {
          return;
        }
        String data = BracketUtil.extractBracketContent(kv);
        callback.onSuccess(parseRecord(data));
      }

      @Override public void onError(Throwable e)
      {
        callback.onError(e);
      }
    });
  }
}
