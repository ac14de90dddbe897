/*
 * Stand-in for the eu.amirs.JSON library (amirdew/JSON), which is published only on jitpack and is not
 * served here. It wraps Android's own org.json with the members the app calls and the behaviour the app
 * relies on: key()/index() never give Java null and hand back deep copies (value semantics), a missing or
 * null value reads as ""/0/false/count 0, strings that hold JSON text are parsed when reached, and objects
 * and arrays print as compact JSON text.
 */
package eu.amirs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class JSON {

    // JSONObject, JSONArray, a raw scalar, JSONObject.NULL (present but null) or null (missing).
    private Object value;

    public JSON(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof JSON) {
            JSON other = (JSON) object;
            if (!(other.value instanceof JSONObject) && !(other.value instanceof JSONArray)) {
                value = other.value;
                return;
            }
        }
        String text = object.toString().trim();
        try {
            if (text.startsWith("{")) {
                value = new JSONObject(text);
            } else if (text.startsWith("[")) {
                value = new JSONArray(text);
            } else {
                value = object;
            }
        } catch (JSONException e) {
            value = null;
        }
    }

    public static JSON create(Object object) {
        if (object instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) object) {
                Object raw = unwrap(item);
                array.put(raw == null ? JSONObject.NULL : raw);
            }
            object = array;
        }
        return new JSON(object.toString());
    }

    public static JSONObject dic(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            Object item = keysAndValues[i + 1];
            Object raw = item instanceof JSON ? unwrap(item) : item;
            if (item instanceof JSON && raw == null) {
                raw = "";
            }
            try {
                object.put(String.valueOf(keysAndValues[i]), raw == null ? JSONObject.NULL : raw);
            } catch (JSONException e) {
                // NaN or infinite number: left out
            }
        }
        return object;
    }

    public static JSONArray array(Object... values) {
        JSONArray array = new JSONArray();
        for (Object item : values) {
            array.put(unwrap(item));
        }
        return array;
    }

    // The backing value of a JSON (shared, not copied), other values as they are.
    private static Object unwrap(Object item) {
        return item instanceof JSON ? ((JSON) item).value : item;
    }

    // A copy of a child value: objects and arrays re-parsed, strings parsed when they hold JSON text.
    private static JSON child(Object raw) {
        if (raw instanceof JSONObject || raw instanceof JSONArray || raw instanceof String || raw instanceof JSON) {
            return new JSON(raw.toString());
        }
        JSON result = new JSON(null);
        result.value = raw;
        return result;
    }

    public JSON key(String key) {
        if (value instanceof JSONObject && key != null) {
            return child(((JSONObject) value).opt(key));
        }
        return new JSON(null);
    }

    public JSON index(int index) {
        if (value instanceof JSONArray && index >= 0 && index < ((JSONArray) value).length()) {
            Object raw = ((JSONArray) value).opt(index);
            return child(raw == null ? JSONObject.NULL : raw);
        }
        return new JSON(null);
    }

    public int count() {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).length();
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).length();
        }
        return 0;
    }

    public boolean exist() {
        return value != null;
    }

    public boolean isNull() {
        return value == null || value == JSONObject.NULL || "null".equals(String.valueOf(value));
    }

    public Object value() {
        return value == null ? JSONObject.NULL : value;
    }

    public String stringValue() {
        return isNull() ? "" : String.valueOf(value);
    }

    @Override
    public String toString() {
        return stringValue();
    }

    public int intValue() {
        try {
            return Integer.valueOf(stringValue());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long longValue() {
        try {
            return Long.valueOf(stringValue());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Double doubleValue() {
        try {
            return Double.valueOf(stringValue());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public boolean booleanValue() {
        return Boolean.TRUE.equals(value) || "true".equals(value);
    }

    public JSONObject getJsonObject() {
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray getJsonArray() {
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public void addEditWithKey(String key, Object object) {
        if (object == null || !(value instanceof JSONObject)) {
            return;
        }
        Object raw = unwrap(object);
        try {
            ((JSONObject) value).put(key, raw == null ? "" : raw);
        } catch (JSONException e) {
            // NaN or infinite number: left out
        }
    }

    public void removeWithKey(String key) {
        if (value instanceof JSONObject) {
            ((JSONObject) value).remove(key);
        }
    }

    public void add(Object object) {
        if (value instanceof JSONArray) {
            ((JSONArray) value).put(unwrap(object));
        }
    }

    public void addWithIndex(Object object, int index) {
        if (value instanceof JSONArray) {
            try {
                ((JSONArray) value).put(index, unwrap(object));
            } catch (JSONException e) {
                // NaN or infinite number: left out
            }
        }
    }

    public void removeWithIndex(int index) {
        if (value instanceof JSONArray && index >= 0 && index < ((JSONArray) value).length()) {
            ((JSONArray) value).remove(index);
        }
    }
}
