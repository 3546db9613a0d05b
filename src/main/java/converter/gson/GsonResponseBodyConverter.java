/*
 * Reads a response body as a single JSON document into T through the TypeAdapter, and closes the
 * body whether parsing succeeds or throws.
 */
package converter.gson;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import java.io.IOException;

/** Converter which reads a response body as JSON. **/
public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  
  public final Gson gson;
  
  public final TypeAdapter<T> adapter;
  
  public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }
  
  @Override public T convert(ResponseBody value) throws IOException {
    JsonReader jsonReader = gson.newJsonReader(value.charStream());
    try {
      T result = adapter.read(jsonReader);
      // Any content left after the first value makes the call fail here instead of being ignored.
      if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
        throw new JsonIOException("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      // Closing in finally releases the body even when the adapter or the end-of-document check
      // throws.
      value.close();
    }
  }
}
