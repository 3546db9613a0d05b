/*
 * Plugs Gson into Retrofit: for each request or response type Retrofit asks about, it looks up a
 * Gson TypeAdapter for that type and pairs it with the shared Gson in a request-body or
 * response-body converter.
 */
package converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/** A {@linkplain Converter.Factory converter} which uses Gson for JSON. **/
public final class GsonConverterFactory extends Converter.Factory {
  
  public final Gson gson;
  
  public GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }
  
  /**
   * Uses a Gson built with default settings.
   */
  public static GsonConverterFactory create() {
    return create(new Gson());
  }
  
  public static GsonConverterFactory create(Gson gson) {
    // Rejects a null Gson with NullPointerException before any factory is built.
    if (gson == null) throw new NullPointerException("gson == null");
    return new GsonConverterFactory(gson);
  }
  
  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    // TypeToken keeps the full declared type, generics included, so the adapter matches it
    // exactly; the parameter and method annotations play no part in the choice.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }
  
  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonResponseBodyConverter<>(gson, adapter);
  }
}
