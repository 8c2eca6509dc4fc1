/*
 * Serialises a value to a JSON request body. It writes through Gson's configured JsonWriter into
 * an in-memory okio Buffer, then wraps the bytes as a RequestBody with a fixed JSON content type.
 */
package gson.converter;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import okio.Buffer;

import retrofit2.Converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
  /**
   * This content type is sent with every body this converter produces, and it declares UTF-8 to
   * match the writer below.
   */
  public static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
  public static final Charset UTF_8 = Charset.forName("UTF-8");

  public final Gson gson;
  public final TypeAdapter<T> adapter;

  public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public RequestBody convert(T value) throws IOException {
    Buffer buffer = new Buffer();
    // The OutputStreamWriter encodes characters as UTF-8 bytes straight into the buffer.
    OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
    // newJsonWriter applies the Gson instance's settings, such as HTML escaping, null
    // serialisation and pretty printing, to the output.
    JsonWriter jsonWriter = gson.newJsonWriter(writer);
    adapter.write(jsonWriter, value);
    // Closing flushes the JsonWriter and the OutputStreamWriter, which keeps encoded characters in
    // its own buffer until then; without it the body could be cut short or empty.
    jsonWriter.close();
    // readByteString drains the whole buffer into an immutable ByteString, so the body has a fixed
    // length and can be written more than once.
    return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
  }
}
