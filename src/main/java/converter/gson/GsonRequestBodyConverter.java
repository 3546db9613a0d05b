/*
 * Serializes a value into a JSON request body: the TypeAdapter writes through a JsonWriter and a
 * UTF-8 writer into an in-memory buffer, and the buffered bytes become a body tagged
 * application/json; charset=UTF-8.
 */
package converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okio.Buffer;

public final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
  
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
    // The writer's charset must match the UTF-8 declared in MEDIA_TYPE, or the body's bytes and
    // its stated charset would disagree.
    OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(writer);
    adapter.write(jsonWriter, value);
    // Closing flushes the JsonWriter and the buffering OutputStreamWriter into the buffer; reading
    // the bytes before this could miss characters still held in the writer.
    jsonWriter.close();
    return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
  }
}
