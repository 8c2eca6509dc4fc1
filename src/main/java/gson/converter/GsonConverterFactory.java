/*
 * Supplies Retrofit with Gson-based converters for both directions. For each declared type it
 * looks up a Gson TypeAdapter and wraps that adapter in a request-body or response-body converter
 * that shares the same Gson instance.
 */
package gson.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class GsonConverterFactory extends Converter.Factory {
  public static GsonConverterFactory createDefault() {
    // A plain new Gson() applies only Gson's default settings, with no custom adapters or naming
    // rules.
    return create(new Gson());
  }

  /** Create an instance using {@code gson} for conversion. */
  public static GsonConverterFactory create(Gson gson) {
    // This rejects null here, so a missing Gson fails at setup rather than on the first request.
    if (gson == null) throw new NullPointerException("gson == null");
    return new GsonConverterFactory(gson);
  }

  public final Gson gson;

  public GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override public Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    // The adapter is chosen only from the full generic type; the parameter and method annotations
    // are ignored. For example, List<String> gets a list adapter, not a raw one.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }

  @Override public Converter<ResponseBody, ?> responseBodyConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {
    // Response conversion uses the same lookup, so a type serialises and parses with the same
    // adapter.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonResponseBodyConverter<>(gson, adapter);
  }
}
