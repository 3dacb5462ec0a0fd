/*
 * Wraps one shared Gson instance for converting objects to and from JSON. toJson falls back to
 * "{}" when serialization throws, while fromJson and fromJsonList let parse errors reach the
 * caller.
 */
package com.priterel.nowbook.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil
{
    public static Gson GSON = new GsonBuilder().create();

    public static <T extends Object> T fromJson(String json, Class<T> clazz){
        return GSON.fromJson(json,clazz);
    }

    public static String toJson(Object object){

        String ret ;
        try
        {

            ret = GSON.toJson(object);
        }catch(Exception e)
        {
            LogUtils.logError("JsonParser","jdoe"+e);
            ret = "{}";
        }

        return ret;
    }

    public static <T extends Object> List<T >	fromJsonList(String json, Class<T> clazz){

        // The input must be a top-level JSON array; "{}" makes getAsJsonArray throw
        // IllegalStateException. Each element is converted to clazz in order.
        JsonElement el = new JsonParser().parse(json);
        JsonArray arr = el.getAsJsonArray();
        List<T> list = new ArrayList<T>();

        for (JsonElement e1:arr){
            list.add(GSON.fromJson(e1, clazz));
        }
        return list;
    }

    /**Java转Json，List<JavaBeen>*/
    public static <T extends Object>  String toJsonList(List<T> list)
    {

        // Uses a fresh default Gson instead of GSON. Both are built with default settings, so the
        // output matches.
        return new Gson().toJson(list);

    }
}
