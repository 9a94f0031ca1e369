/*
 * Gson adapter that writes java.sql.Date as a pattern string and parses it back, with JSON null
 * mapping to null in both directions; FACTORY offers it to Gson for that type.
 */
package sqltypes;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
   Adapter for java.sql.Date instances, which need a different format
   than java.util.Date to decode correctly.  
 */
final class SqlDateTypeAdapter extends TypeAdapter<Date> {
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
      @Override @SuppressWarnings("unchecked") 
      public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // Matches the raw type exactly, so subclasses are not covered; returning null lets Gson
        // ask the next factory.
        return typeToken.getRawType() == Date.class 
            ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
      }
    };
  
  /**
   * SimpleDateFormat keeps parse state in the instance, so this shared formatter is used only
   * under the adapter's lock; it uses the default locale and time zone.
   */
  private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");
  
  private SqlDateTypeAdapter() {}
  
  @Override 
  public Date read(JsonReader in) throws IOException {
    synchronized (this) {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      try {
        long time = format.parse(in.nextString()).getTime();
        return new Date(time);
      } catch (ParseException e) {
        // A string that does not fit the pattern surfaces as JsonSyntaxException.
        throw new JsonSyntaxException(e);
      }
    }
  }
    
  @Override 
  public synchronized void write(JsonWriter out, Date date) throws IOException {
    out.value(date == null ? null : format.format(date));
  }
}
