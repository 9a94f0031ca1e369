/*
 * Gson adapter for java.sql.Timestamp that holds no format of its own; it delegates both
 * directions to whatever adapter the Gson instance has for java.util.Date.
 */
package sqltypes;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

/**
   Adapter for java.sql.Timestamp instances, read and written through
   the java.util.Date adapter.  
 */
class SqlTimestampTypeAdapter extends TypeAdapter<Timestamp> {
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
      @Override @SuppressWarnings("unchecked") 
      public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        
        if (typeToken.getRawType() == Timestamp.class) {
          // Looked up on each factory call, so the Timestamp form follows that Gson instance's own
          // Date settings.
          TypeAdapter dateAdapter = gson.getAdapter(Date.class);
            return (TypeAdapter<T>) new SqlTimestampTypeAdapter(dateAdapter);
        }
        return null;
      }
    };
  
  private final TypeAdapter dateAdapter;
  
  private SqlTimestampTypeAdapter(TypeAdapter<Date> dateAdapter) {
        this.dateAdapter = dateAdapter;
    }
  
  @Override 
  public Timestamp read(JsonReader in) throws IOException {
      // The Date that is read becomes a Timestamp with the same milliseconds; a null Date gives
      // null.
      Date date = (Date) dateAdapter.read(in);
        return date != null ? new Timestamp(date.getTime()) : null;
  }
    
  @Override 
  public void write(JsonWriter out, Timestamp value) throws IOException {
        // A Timestamp is a java.util.Date, so it is written as one.
        dateAdapter.write(out, value);
  }
}
