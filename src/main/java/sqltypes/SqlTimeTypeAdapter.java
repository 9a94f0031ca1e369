/*
 * Gson adapter that writes java.sql.Time as a 12-hour clock string with an AM/PM marker and parses
 * it back. JSON null maps to null in both directions, and FACTORY offers the adapter only for the
 * exact Time type.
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
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
   Adapter for java.sql.Time instances, which need a different format
   than java.util.Date or java.sql.Date to decode correctly.  
 */
final class SqlTimeTypeAdapter extends TypeAdapter<Time> {
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
      @Override @SuppressWarnings("unchecked") 
      public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        return typeToken.getRawType() == Time.class 
            ? (TypeAdapter<T>) new SqlTimeTypeAdapter() : null;
      }
    };
  
  /**
   * SimpleDateFormat keeps parse state in the instance, so read and write both lock the adapter;
   * it uses the default locale and time zone.
   */
  private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");
  
  private SqlTimeTypeAdapter() {}
  
  @Override 
  public Time read(JsonReader in) throws IOException {
    synchronized (this) {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      try {
        // Only clock fields are parsed, so the date part takes SimpleDateFormat's defaults; a
        // string that does not fit becomes JsonSyntaxException.
        Date date = format.parse(in.nextString());
        return new Time(date.getTime());
      } catch (ParseException e) {
        throw new JsonSyntaxException(e);
      }
    }
  }
    
  @Override 
  public synchronized void write(JsonWriter out, Time time) throws IOException {
    out.value(time == null ? null : format.format(time));
  }
}
