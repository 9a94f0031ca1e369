/*
 * Probes once, at class load, whether java.sql.Date can be loaded. On success it fills the public
 * fields: two DateType tokens that rebuild a java.sql Date or Timestamp from a java.util.Date's
 * milliseconds, and the three adapter factories. Without java.sql every field except SQL_AVAILABLE
 * is null, so callers check SQL_AVAILABLE first.
 */
package sqltypes;

import com.google.gson.TypeAdapterFactory;

import com.google.gson.internal.bind.DefaultDateTypeAdapter.DateType;

import java.sql.Date;
import java.sql.Timestamp;

/**
   Holds the SQL date and time adapter factories; they all stay null
   when java.sql is not available.  
*/
public abstract class SqlTypeSupport {
  
  public static final boolean SQL_AVAILABLE;
  /**
   * These fields are not final, so any code can replace them after initialization.
   */
  public static DateType<? extends java.util.Date> SQL_DATE_TOKEN;
  public static DateType<? extends java.util.Date> SQL_TIMESTAMP_TOKEN;
  
  public static TypeAdapterFactory DATE_FACTORY;
  public static TypeAdapterFactory TIME_FACTORY;
  public static TypeAdapterFactory TIMESTAMP_FACTORY;
  static {
    boolean exists;
    try {
      Class.forName("java.sql.Date");      
      exists = true;
    } catch (ClassNotFoundException e) {
      exists = false;
    }
    SQL_AVAILABLE = exists;
    if (SQL_AVAILABLE) {
      SQL_DATE_TOKEN = new DateType<Date>(Date.class) {
        @Override protected Date deserialize(java.util.Date date) {
          return new Date(date.getTime());
        }
      };
      SQL_TIMESTAMP_TOKEN = new DateType<Timestamp>(Timestamp.class) {
        @Override protected Timestamp deserialize(java.util.Date date) {
          return new Timestamp(date.getTime());
        }
      };
      DATE_FACTORY = SqlDateTypeAdapter.FACTORY;
      TIME_FACTORY = SqlTimeTypeAdapter.FACTORY;
      TIMESTAMP_FACTORY = SqlTimestampTypeAdapter.FACTORY;      
    } else {
      SQL_DATE_TOKEN = null;
      SQL_TIMESTAMP_TOKEN = null;
      DATE_FACTORY = null;
      TIME_FACTORY = null;
      TIMESTAMP_FACTORY = null;
    }
  }
}
