/*
 * Converts between JSON and objects with Gson, using a date deserializer that accepts ISO-like
 * timestamps with zero to ten fraction digits. Each call builds a new Gson through createGson, and
 * both parse methods log failures and return null instead of throwing.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class JsonUtils {
    /**
     * Patterns are tried in this order and the first that parses wins; they differ only in the
     * number of fraction digits.
     */
    private static final String[] DATE_FORMATS = new String[]{
            "yyyy-MM-dd'T'HH:mm:ss.SSSz",
            "yyyy-MM-dd'T'HH:mm:ssz",
            "yyyy-MM-dd'T'HH:mm:ss.Sz",
            "yyyy-MM-dd'T'HH:mm:ss.SSz",
            "yyyy-MM-dd'T'HH:mm:ss.SSSSz",
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSz",
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSz",
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSz",
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSz",
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSSz",
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSSSz",
    };

    public static <T> T fromJson(String jsonString, Class<T> clazz) {
        // Stays null when parsing throws, so callers get null for bad or mismatched JSON.
        T result = null;
        Gson gson = createGson();
        try {
            result = gson.fromJson(jsonString, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T fromJsonType(String jsonString, Type type) {
        T result = null;
        Gson gson = createGson();
        try {
            result = gson.fromJson(jsonString, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String toJson(Object obj) {
        return createGson().toJson(obj);
    }


    /**
     * Goes through a JSON string, so the map's keys must match the target class's field names.
     */
    public static <T> T fromMap(Map map, Class<T> clazz) {
        return fromJson(toJson(map), clazz);
    }

    public static Gson createGson() {
        // Only reading dates goes through DateDeserializer; writing dates uses the pattern given
        // to setDateFormat.
        return new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    }

    private static class DateDeserializer implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Digits past the milliseconds are dropped, since the formats read all of them as
            // milliseconds.
            final String date = json.getAsString().replaceFirst("(\\.\\d{3})\\d+", "$1");
            // A fresh SimpleDateFormat is made for each try, so no formatter is shared across
            // threads; for example, ".1234567" has already been cut to ".123".
            for (String format : DATE_FORMATS) {
                try {
                    return new SimpleDateFormat(format).parse(date);
                } catch (ParseException e) {
                    // Iterate on
                }
            }
            // Reached only when no pattern parses the trimmed string; the message shows the
            // original string.
            throw new JsonParseException("Unparseable date: \"" + json.getAsString()
                    + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
        }
    }
}
