/*
 * Retrofit asks each factory per type. This one answers only for JSONObject responses and String
 * request bodies and returns null otherwise, so Retrofit tries the next registered converter.
 */
package com.obvera.commonutils.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converters of the app's API: an answer is read as an org.json.JSONObject, and a String
 * body is sent as it is, as JSON.
 */
public class JSONObjectConverterFactory extends Converter.Factory {
    /**
     * The UTF-8 charset in the type makes RequestBody.create encode the string as UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != org.json.JSONObject.class) {
            return null;
        }
        return (Converter<ResponseBody, org.json.JSONObject>) body -> {
            try {
                return new org.json.JSONObject(body.string());
            } catch (org.json.JSONException e) {
                // Wrapping the parse error as IOException makes a body that is not an object fail
                // the call as a network error would.
                throw new java.io.IOException("The answer is not a JSON object", e);
            } finally {
                body.close();
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type != String.class) {
            return null;
        }
        // The String is sent unchanged with the JSON media type; it is not checked to be valid
        // JSON.
        return (Converter<String, RequestBody>) value -> RequestBody.create(JSON, value);
    }
}
