/*
 * A Retrofit converter factory. Every response body is read through Gson's adapter for the
 * declared type, and every request body is written out as UTF-8 JSON. Response conversion reads
 * leniently, checks the code of BaseResponse results, and closes the body on every path.
 */
package com.dramerio.upb.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ralrelia.lib_net.ApiError;
import com.ralrelia.lib_net.RetrofitCallBack;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit's Gson conversion with a lenient reader. A body whose code is not 0 becomes an
 * ApiException with ApiError's message, so it reaches RetrofitCallBack's onError.
 */
public class LenientGsonConverterFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    private final Gson gson;

    public static LenientGsonConverterFactory create(Gson gson) {
        return new LenientGsonConverterFactory(gson);
    }

    private LenientGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up once, when Retrofit builds the converter for a type, and then
        // reused for every call of that type.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    JsonReader reader = gson.newJsonReader(value.charStream());
                    // Lenient mode lets Gson accept JSON that strict parsing rejects, such as
                    // unquoted names or single-quoted strings.
                    reader.setLenient(true);
                    Object result = adapter.read(reader);
                    // Only results that extend BaseResponse are checked; other types are returned
                    // as read. For example, a body with "code":401 throws ApiException(401,
                    // ApiError.getErrorMsg(401, msg)) instead of returning the object.
                    if (result instanceof BaseResponse && ((BaseResponse) result).code != 0) {
                        BaseResponse response = (BaseResponse) result;
                        throw new RetrofitCallBack.ApiException(response.code, ApiError.getErrorMsg(response.code, response.msg));
                    }
                    return result;
                } finally {
                    // The body is closed whether reading succeeds, fails to parse, or throws
                    // ApiException.
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        final TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type));
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) throws IOException {
                Buffer buffer = new Buffer();
                // Gson writes through a UTF-8 writer into an in-memory buffer, which keeps the
                // bytes in step with the charset declared in MEDIA_TYPE.
                JsonWriter writer = gson.newJsonWriter(new OutputStreamWriter(buffer.outputStream(), StandardCharsets.UTF_8));
                adapter.write(writer, value);
                // Closing the writer flushes its pending characters into the buffer; reading the
                // bytes before this could miss part of the JSON.
                writer.close();
                return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
            }
        };
    }
}
