package library.mlibrary.util.skinchange.attr.base;

/**
 * A view attribute that follows the skin: the attribute's name (e.g. "background") and the
 * resource it takes its value from.
 */
public class DynamicAttr {
    public String attrName;
    public int refResId;

    public DynamicAttr(String attrName, int refResId) {
        this.attrName = attrName;
        this.refResId = refResId;
    }
}
