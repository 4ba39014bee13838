/*
 * Wraps Gson for JSON conversion. a(Object) serializes through one shared Gson, while a(String,
 * Type) parses with a Gson that routes every Map<String, Object> through
 * MapDeserializerDoubleAsIntFix. That deserializer rebuilds the JSON tree recursively, so whole
 * numbers come back as Integer or Long instead of the Double that Gson produces by default for
 * untyped values.
 */
package com.baidu.vr.terra.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonUtils {
  private static Gson gson = new GsonBuilder().create();

  public static String a(Object object) {
    return gson.toJson(object);
  }

  /**
   * Builds a new Gson on every call. The adapter matches only the exact Map<String, Object> type,
   * whether it is the target type or the type of a nested field.
   */
  public static <T> T a(String json, Type classOfT) {
    Type mapType = new TypeToken<Map<String, Object>>() {
    }.getType();

    return new GsonBuilder().registerTypeAdapter(mapType, new MapDeserializerDoubleAsIntFix()).create()
        .fromJson(json, classOfT);
  }

  public static class MapDeserializerDoubleAsIntFix implements JsonDeserializer<Map<String, Object>> {

    /**
     * Turns arrays into ArrayList and objects into LinkedTreeMap, keeping key order, and
     * primitives into Boolean, String or a number, recursing into children. JSON null matches no
     * branch and yields null.
     */
    @SuppressWarnings("unchecked")
    public Object a(JsonElement element) {
      if (element.isJsonArray()) {
        List<Object> objects = new ArrayList<Object>();
        for (JsonElement jsonElement : element.getAsJsonArray()) {
          objects.add(a(jsonElement));
        }
        return objects;
      } else if (element.isJsonObject()) {
        Map<String, Object> map = new LinkedTreeMap<String, Object>();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
          map.put(entry.getKey(), a(entry.getValue()));
        }
        return map;
      } else if (element.isJsonPrimitive()) {
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
          return primitive.getAsBoolean();
        } else if (primitive.isString()) {
          return primitive.getAsString();
        } else if (primitive.isNumber()) {
          Number num = primitive.getAsNumber();
          // whole numbers become Integer when they fit, otherwise Long
          if (num.doubleValue() - num.longValue() == 0) {
            if (num.longValue() <= Integer.MAX_VALUE && num.longValue() >= Integer.MIN_VALUE) {
              return num.intValue();
            } else {
              return num.longValue();
            }
          } else {
            return num.doubleValue();
          }
        }
      }
      return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) throws JsonParseException {
      return (Map<String, Object>) a(json);
    }
  }
}
