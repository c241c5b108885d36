package lib.plistpng.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * A plist &lt;dict&gt;. Scalars are kept as their text, &lt;true/&gt; and &lt;false/&gt; as Boolean.
 */
public class PListDict {
    private final Map<String, Object> mValues = new HashMap<>();

    void put(String key, Object value) {
        mValues.put(key, value);
    }

    private Object get(String key, Class<?> type) throws PListException {
        Object value = mValues.get(key);
        if (!type.isInstance(value)) {
            throw new PListException("no " + type.getSimpleName() + " for key " + key);
        }
        return value;
    }

    public PListArray getPListArray(String key) throws PListException {
        return (PListArray) get(key, PListArray.class);
    }

    public String getString(String key) throws PListException {
        return (String) get(key, String.class);
    }

    public boolean getBool(String key) throws PListException {
        return (Boolean) get(key, Boolean.class);
    }
}
