/*
 * Turns an OkHttp response body into a T with Gson, working out T from the generic argument of the
 * instance's superclass.
 */
package com.sydalix.qoocam.model.api.account;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.convert.Converter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public class GsonConvert<T> implements Converter<T> {

    private TypeAdapter<T> mTypeAdapter;

    @Override
    public T convertResponse(Response response) throws Throwable {
        // The cast only works when this object comes from a subclass that fixes T, such as new
        // GsonConvert<LoginBean>(){}; for a plain new GsonConvert<LoginBean>() the superclass is
        // Object, and the cast throws ClassCastException.
        Type type = getClass().getGenericSuperclass();
        type = ((ParameterizedType) type).getActualTypeArguments()[0];
        mTypeAdapter = (TypeAdapter<T>) new Gson().getAdapter(TypeToken.get(type));
        // Reads the whole body into a string, which consumes it; the adapter is rebuilt on each
        // call.
        return mTypeAdapter.fromJson(response.body().string());
    }
}
