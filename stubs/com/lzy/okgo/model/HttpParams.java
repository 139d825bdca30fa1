// Small stand-in for the OkGo library's HttpParams, which no registry serves.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    public final Map<String, String> params = new LinkedHashMap<>();

    public void put(Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) params.put(e.getKey(), e.getValue());
        }
    }
}
