package converter.gson;

import ai.f_2;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.g_2;

import java.io.IOException;

import okhttp3.ResponseBody;

final class GsonResponseBodyConverter<T> implements f_2<ResponseBody, T> {
  private final Gson gson;
  private final TypeAdapter<T> adapter;

  GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public T a(ResponseBody value) throws IOException {
    q9.a_2 jsonReader = gson.newJsonReader(value.charStream());
    try {
      T result = adapter.read(jsonReader);
      // Trailing content after the first JSON value is rejected rather than ignored.
      if (jsonReader.n0() != q9.b_2.END_DOCUMENT) {
        throw new g_2("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      // The body is closed whether parsing succeeds or throws.
      value.close();
    }
  }
}
