/*
 * Wraps an untyped list in a synchronized ArrayList, so each single call is atomic across threads.
 * A sequence of size and get calls is not atomic as a whole.
 */
package jp.ne.valrevex.util.andr_applet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObjectList {
    private List items;

    public void insert(int index, Object value) {
        items.add(index, value);
    }

    public ObjectList() {
        items = Collections.synchronizedList(new ArrayList());
    }

    public void add(Object value) {
        items.add(value);
    }

    public void clear(){
        items.clear();
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    /**
     * Any failure, such as an index outside 0 to size-1, yields null instead of an exception.
     */
    public Object get(int index) {
        try {
            return items.get(index);
        } catch (Exception ex) {
            return null;
        }
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public Object remove(Object value) {
        // Returns the argument itself when an equal element was removed, and null when none
        // matched.
        return items.remove(value) ? value : null;
    }

    /**
     * Unlike get, an index out of range throws here.
     */
    public Object removeAt(int index) {
        return items.remove(index);
    }

    public int size() {
        return items.size();
    }
}
