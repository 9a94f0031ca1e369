package net.jalvovia.util;

import android.net.Uri;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Maps each key to a list of values, in insertion order. Iteration yields one pair per value, so
 * repeated keys stay separate entries.
 */
public class QueryParams extends LinkedHashMap<String, List<String>> implements
        Iterable<NameValuePair> {

    public interface Decoder {
        public String decode(String token);
    }

    private final static Decoder URI_DECODER = new Decoder() {
        public String decode(String token) {
            return Uri.decode(token);
        }
    };

    private final static Decoder FORM_DECODER = new Decoder() {
        public String decode(String token) {
            return URLDecoder.decode(token);
        }
    };

    /**
     * @return Returns a Map containing (key, value) entries in the group using
     *         the specified delimiter to separate entries, and the equals sign
     *         to separate keys and values. Values may be optionally enclosed in
     *         double-quotes if stripQuotes is set to true.
     *         <pre>
     * "key1=value1&key2=value2&....&keyN=valueN"
     *         </pre>
     *         If the value is null then the resulting value recorded in the
     *         params will be null.
     */
    public static QueryParams parse(String values, String delimiter,
            boolean stripQuotes, Decoder decoder) {

        QueryParams params = new QueryParams();
        if (null == values)
            return params;

        // The delimiter is a regex for String.split. An empty input still gives one pair with key
        // "" and a null value.
        for (String pair : values.split(delimiter)) {
            // Get first instance of equal sign.
            String[] entry = pair.split("=", 2);

            // A pair with no '=' gets a null value, e.g. "a&b=1" gives a=[null] and b=["1"].
            String key = entry[0].trim();
            String value = null;
            if (entry.length > 1)
                value = entry[1];

            // If stripQuotes is specified, then strip the starting and ending
            // quote marks from the value string.
            if (stripQuotes && null != value && value.endsWith("\"")
                    && value.startsWith("\""))
                value = value.substring(1, value.length() - 1);

            // Decode Strings
            if (null != decoder) {
                // Decoding happens after splitting, so an encoded '=' or delimiter inside a token
                // stays part of it.
                key = decoder.decode(key);
                if (null != value)
                    value = decoder.decode(value);
            }

            // Duplicate keys append rather than replace, e.g. "a=1&a=2" gives a=["1","2"].
            params.addValue(key, value);
        }
        return params;
    }

    public static QueryParams parseUri(String values) {
        // Uri.decode leaves '+' unchanged, while parseForm's URLDecoder turns '+' into a space.
        return QueryParams.parse(values, "&", false, URI_DECODER);
    }

    public static QueryParams parseMatrix(String values) {
        // Matrix parameters are split on ';', have surrounding quotes stripped, and are not
        // decoded.
        return QueryParams.parse(values, ";", true, null);
    }

    public static QueryParams parseForm(String values) {
        return QueryParams.parse(values, "&", false, FORM_DECODER);
    }

    /**
     * Adds the value with the given key
     */
    public void addValue(String key, String value) {
        // The list comes from newValueList so subclasses pick its type; HttpHeaders depends on
        // this.
        List<String> valueList = get(key);
        if (null == valueList) {
            valueList = newValueList();
            put(key, valueList);
        }
        valueList.add(value);
    }

    public Iterator<NameValuePair> iterator() {

        // Pairs are copied into a new list, so the returned iterator does not reflect later
        // changes to the map.
        ArrayList<NameValuePair> entries = new ArrayList<NameValuePair>();

        for (String key : keySet()) {
            for (String value : get(key)) {
                entries.add(new BasicNameValuePair(key, value));
            }
        }
        return entries.iterator();
    }

    /**
     * @param key
     * @return the first value associated with the given key
     */
    public String getFirst(String key) {
        List<String> vals = get(key);
        if (null == vals || vals.size() == 0)
            return null;
        return vals.get(0);
    }

    protected List<String> newValueList() {
        return new ArrayList<String>();
    }
    
    /**
     * Sets the key to a new list of values that contains just one value.
     */
    public void setValue(String key, String value) {
        // Replaces all earlier values for the key. The new list still comes from newValueList.
        List<String> valueList = newValueList();
        valueList.add(value);
        put(key, valueList);
    }    
    
}
