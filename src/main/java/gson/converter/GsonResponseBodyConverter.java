/*
 * Parses a JSON response body into a value with a Gson TypeAdapter. It requires the adapter to
 * consume the entire document and always closes the body, whether parsing succeeds or throws.
 */
package gson.converter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;

import retrofit2.Converter;

import okhttp3.ResponseBody;

public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  public final Gson gson;
  public final TypeAdapter<T> adapter;

  public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public T convert(ResponseBody value) throws IOException {
    // charStream decodes the body with the charset that OkHttp picks for it, and newJsonReader
    // applies the Gson instance's settings, such as leniency.
    JsonReader jsonReader = gson.newJsonReader(value.charStream());
    try {
      T result = adapter.read(jsonReader);
      // If anything other than the end of input follows the first value, the call fails instead of
      // silently returning a partial result; for example, a body holding one object followed by
      // further text is rejected.
      if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
        throw new JsonIOException("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      // The body is closed here on success and on any exception, so the connection's resources are
      // released even when the adapter or the check above throws.
      value.close();
    }
  }
}
