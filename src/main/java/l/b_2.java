package l;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Insertion-ordered, doubly linked key-value list whose iterators stay valid across removals.
 */
public class b_2 implements Iterable {
    // first entry
    c_2 f;
    // iterators that get told about removed entries
    private final WeakHashMap h = new WeakHashMap();
    /**
     * Entry count, raised in e and lowered in g.
     */
    private int i = 0;
    // last entry
    private c_2 g;

    /**
     * equals and hashCode dereference key and value, so both must be non-null.
     */
    static class c_2 implements Map.Entry {
        // next entry
        c_2 h;
        // previous entry
        c_2 i;
        final Object f;
        final Object g;

        c_2(Object key, Object value) {
            this.f = key;
            this.g = value;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof c_2)) {
                return false;
            }
            c_2 node = (c_2) other;
            // Entries match by key and value, not by position.
            if (!this.f.equals(node.f) || !this.g.equals(node.g)) {
                return false;
            }
            return true;
        }

        @Override
        public Object getKey() {
            return this.f;
        }

        @Override
        public Object getValue() {
            return this.g;
        }

        @Override
        public int hashCode() {
            return this.f.hashCode() ^ this.g.hashCode();
        }

        @Override
        public Object setValue(Object value) {
            // Entries cannot change; to change a value, remove the key and add it again.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return this.f + "=" + this.g;
        }
    }

    /**
     * Gets each entry before g unlinks it, while its links are still intact.
     */
    public abstract static class f_2 {
        // called before the given entry is unlinked
        abstract void a(c_2 node);
    }

    /**
     * Walks forward from first to last.
     */
    static class a_2 extends e_2 {
        a_2(c_2 start, c_2 end) {
            super(start, end);
        }

        @Override
        c_2 b(c_2 node) {
            return node.i;
        }

        @Override
        c_2 c(c_2 node) {
            return node.h;
        }
    }

    /**
     * Walks backward from last to first.
     */
    private static class b_3 extends e_2 {
        b_3(c_2 start, c_2 end) {
            super(start, end);
        }

        @Override
        c_2 b(c_2 node) {
            return node.h;
        }

        @Override
        c_2 c(c_2 node) {
            return node.i;
        }
    }

    /**
     * Reads the next link only when stepping, so entries appended after creation are still
     * visited.
     */
    public class d_2 extends f_2 implements Iterator {
        private c_2 f;
        // true until the first call to next()
        private boolean g = true;

        d_2() {
        }

        @Override
        void a(c_2 node) {
            // If the current entry is removed, step back to its predecessor so next still reaches
            // its successor; with no predecessor, start again at the head.
            c_2 current = this.f;
            if (node == current) {
                this.f = current.i;
                this.g = this.f == null;
            }
        }

        /**
         * Returns null when exhausted instead of throwing.
         */
        @Override
        public Map.Entry next() {
            c_2 node;
            if (this.g) {
                this.g = false;
                node = b_2.this.f;
            } else {
                c_2 current = this.f;
                node = current != null ? current.h : null;
            }
            this.f = node;
            return this.f;
        }

        @Override
        public boolean hasNext() {
            if (!this.g) {
                c_2 current = this.f;
                return current != null && current.h != null;
            } else if (b_2.this.f != null) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Visits entries between start and end as fixed at creation; entries appended past end are not
     * visited.
     */
    private static abstract class e_2 extends f_2 implements Iterator {
        // last entry to visit
        c_2 f;
        // entry returned by the next call to next()
        c_2 g;

        e_2(c_2 start, c_2 end) {
            this.f = end;
            this.g = start;
        }

        /**
         * Null once the pending entry is the end. Example: forward over A,B,C with pending C and
         * end C gives null.
         */
        private c_2 e() {
            c_2 next = this.g;
            c_2 end = this.f;
            if (next != end && end != null) {
                return c(next);
            }
            return null;
        }

        @Override
        public void a(c_2 node) {
            c_2 end = this.f;
            // Removing the one entry still left ends the walk.
            if (end == node && node == this.g) {
                this.g = null;
                this.f = null;
            }
            c_2 currentEnd = this.f;
            // End is moved before the pending entry, so the e() call below compares against the
            // new end. Example: pending B, end C, remove C: end becomes B, then next returns B and
            // stops.
            if (currentEnd == node) {
                this.f = b(currentEnd);
            }
            // Example: pending B, end C, remove B: e() gives C.
            if (this.g == node) {
                this.g = e();
            }
        }

        @Override
        public Map.Entry next() {
            c_2 node = this.g;
            this.g = e();
            return node;
        }

        @Override
        public boolean hasNext() {
            return this.g != null;
        }

        // step against the direction of iteration
        abstract c_2 b(c_2 node);

        // step in the direction of iteration
        abstract c_2 c(c_2 node);
    }

    public Map.Entry a() {
        return this.f;
    }

    /**
     * Linear scan, compared with equals on each stored key.
     */
    protected c_2 b(Object key) {
        for (c_2 node = this.f; node != null; node = node.h) {
            if (node.f.equals(key)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Registered so removals can adjust it.
     */
    public d_2 c() {
        d_2 iterator = new d_2();
        this.h.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public Map.Entry d() {
        return this.g;
    }

    public Iterator descendingIterator() {
        b_3 iterator = new b_3(this.g, this.f);
        this.h.put(iterator, Boolean.FALSE);
        return iterator;
    }

    /**
     * Always appends at the tail with no duplicate check; f does that check.
     */
    c_2 e(Object key, Object value) {
        c_2 node = new c_2(key, value);
        this.i++;
        c_2 last = this.g;
        if (last == null) {
            this.f = node;
        } else {
            last.h = node;
            node.i = last;
        }
        this.g = node;
        return node;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof b_2)) {
            return false;
        }
        b_2 map = (b_2) other;
        // Same entries in a different order are unequal.
        if (size() != map.size()) {
            return false;
        }
        Iterator it = iterator();
        Iterator otherIt = map.iterator();
        while (it.hasNext() && otherIt.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object otherEntry = otherIt.next();
            if ((entry == null && otherEntry != null) || (entry != null && !entry.equals(otherEntry))) {
                return false;
            }
        }
        if (!it.hasNext() && !otherIt.hasNext()) {
            return true;
        }
        return false;
    }

    /**
     * Put-if-absent: null for a new key, otherwise the old value, left unchanged.
     */
    public Object f(Object key, Object value) {
        c_2 node = b(key);
        if (node != null) {
            return node.g;
        }
        e(key, value);
        return null;
    }

    /**
     * Null for an absent key.
     */
    public Object g(Object key) {
        c_2 node = b(key);
        if (node == null) {
            return null;
        }
        this.i--;
        // Iterators are told before unlinking because they follow this entry's links.
        if (!this.h.isEmpty()) {
            Iterator it = this.h.keySet().iterator();
            while (it.hasNext()) {
                ((f_2) it.next()).a(node);
            }
        }
        c_2 prev = node.i;
        c_2 next = node.h;
        if (prev != null) {
            prev.h = next;
        } else {
            this.f = next;
        }
        // Reads the same link as next, which is unchanged at this point.
        c_2 following = node.h;
        if (following != null) {
            following.i = prev;
        } else {
            this.g = prev;
        }
        // A removed entry keeps no links to its old neighbours.
        node.h = null;
        node.i = null;
        return node.g;
    }

    @Override
    public int hashCode() {
        // Order-independent sum of entry hashes; overflow just wraps.
        Iterator it = iterator();
        int hash = 0;
        while (it.hasNext()) {
            hash += ((Map.Entry) it.next()).hashCode();
        }
        return hash;
    }

    @Override
    public Iterator iterator() {
        a_2 iterator = new a_2(this.f, this.g);
        this.h.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public int size() {
        return this.i;
    }

    @Override
    public String toString() {
        // Example: "[a=1, b=2]"; an empty list gives "[]".
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator it = iterator();
        while (it.hasNext()) {
            sb.append(((Map.Entry) it.next()).toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
