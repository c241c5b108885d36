package lib.plistpng.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A plist &lt;array&gt;.
 */
public class PListArray {
    private final List<Object> mItems = new ArrayList<>();

    void add(Object value) {
        mItems.add(value);
    }

    public int size() {
        return mItems.size();
    }

    public PListDict getPListDict(int index) throws PListException {
        Object value = mItems.get(index);
        if (!(value instanceof PListDict)) {
            throw new PListException("item " + index + " is not a dict");
        }
        return (PListDict) value;
    }
}
