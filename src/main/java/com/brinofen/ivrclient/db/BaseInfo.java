/*
 * Holds one record's fields in insertion order, so HttpManager.fields sends them as set; getInfos
 * hands out the map itself.
 */
package com.brinofen.ivrclient.db;

import java.util.LinkedHashMap;
import java.util.Map;

/** One record: its fields by name. */
public class BaseInfo {
    private final Map<String, Object> infos = new LinkedHashMap<>();

    public Object getInfo(String key) {
        return infos.get(key);
    }

    public void setInfo(String key, Object value) {
        infos.put(key, value);
    }

    public Map<String, Object> getInfos() {
        return infos;
    }
}
