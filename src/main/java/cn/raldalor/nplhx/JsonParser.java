package cn.raldalor.nplhx;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON reading and writing of the app's beans.
 */
public class JsonParser {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
