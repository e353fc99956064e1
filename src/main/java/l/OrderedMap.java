/*
 * Insertion-ordered key-value map built as a doubly linked list of immutable entries, with linear
 * lookup by key equality. Every iterator it hands out is recorded in a weak map, and remove tells
 * each still-reachable one about the entry before unlinking it, so iteration can continue across
 * removals. Ascending and descending iterators walk a fixed range between two entries; the live
 * iterator always follows the current links and so also sees entries appended later.
 */
package l;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class OrderedMap implements Iterable {
    // first entry
    Entry head;
    // iterators that get told about removed entries
    private final WeakHashMap iterators = new WeakHashMap();
    /**
     * Entry count, raised in append and lowered in remove.
     */
    private int count = 0;
    // last entry
    private Entry tail;

    /**
     * Keys and values must be non-null, since equals, hashCode and find call methods on them;
     * setValue throws, so entries returned by first, last or an iterator cannot change the map.
     */
    static class Entry implements Map.Entry {
        // next entry
        Entry next;
        // previous entry
        Entry previous;
        final Object key;
        final Object value;

        Entry(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof Entry)) {
                return false;
            }
            Entry node = (Entry) other;
            if (!this.key.equals(node.key) || !this.value.equals(node.value)) {
                return false;
            }
            return true;
        }

        @Override
        public Object getKey() {
            return this.key;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        @Override
        public Object setValue(Object value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return this.key + "=" + this.value;
        }
    }

    /**
     * Gets each entry before remove unlinks it, while its links are still intact.
     */
    public abstract static class RemovalObserver {
        // called before the given entry is unlinked
        abstract void beforeRemoval(Entry node);
    }

    static class AscendingIterator extends RangeIterator {
        AscendingIterator(Entry start, Entry end) {
            super(start, end);
        }

        @Override
        Entry backward(Entry node) {
            return node.previous;
        }

        @Override
        Entry forward(Entry node) {
            return node.next;
        }
    }

    private static class DescendingIterator extends RangeIterator {
        DescendingIterator(Entry start, Entry end) {
            super(start, end);
        }

        @Override
        Entry backward(Entry node) {
            return node.next;
        }

        @Override
        Entry forward(Entry node) {
            return node.previous;
        }
    }

    /**
     * Iterator that keeps only the entry it last returned and reads that entry's next link at each
     * call, so it follows the list as it currently is.
     */
    public class LiveIterator extends RemovalObserver implements Iterator {
        private Entry current;
        // true until the first call to next()
        private boolean beforeStart = true;

        LiveIterator() {
        }

        @Override
        void beforeRemoval(Entry node) {
            Entry current = this.current;
            // Steps back to the removed entry's predecessor, whose next link will point at the
            // removed entry's successor once it is unlinked. Example: at B in A,B,C, remove B:
            // current becomes A and next returns C; removing A from A,B instead resets to before
            // start, so next returns the new head B.
            if (node == current) {
                this.current = current.previous;
                this.beforeStart = this.current == null;
            }
        }

        @Override
        public Map.Entry next() {
            Entry node;
            if (this.beforeStart) {
                this.beforeStart = false;
                node = OrderedMap.this.head;
            } else {
                Entry current = this.current;
                node = current != null ? current.next : null;
            }
            this.current = node;
            return this.current;
        }

        @Override
        public boolean hasNext() {
            if (!this.beforeStart) {
                Entry current = this.current;
                return current != null && current.next != null;
            } else if (OrderedMap.this.head != null) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Visits entries from pending to end inclusive, moving by forward; next returns pending and
     * advances it, and returning end leaves pending null.
     */
    private static abstract class RangeIterator extends RemovalObserver implements Iterator {
        // last entry to visit
        Entry end;
        // entry returned by the next call to next()
        Entry pending;

        RangeIterator(Entry start, Entry end) {
            this.end = end;
            this.pending = start;
        }

        /**
         * Returns null once pending is the end entry, which is what stops iteration after end is
         * returned.
         */
        private Entry following() {
            Entry next = this.pending;
            Entry end = this.end;
            if (next != end && end != null) {
                return forward(next);
            }
            return null;
        }

        @Override
        public void beforeRemoval(Entry node) {
            Entry end = this.end;
            // When the removed entry is both the pending one and the end, both are cleared so
            // iteration ends at once.
            if (end == node && node == this.pending) {
                this.pending = null;
                this.end = null;
            }
            Entry currentEnd = this.end;
            // End is moved before the pending entry, so following() below compares against the
            // new end. Example: pending B, end C, remove C: end becomes B, then next returns B and
            // stops.
            if (currentEnd == node) {
                this.end = backward(currentEnd);
            }
            // Example: pending B, end C, remove B: following() gives C.
            if (this.pending == node) {
                this.pending = following();
            }
        }

        @Override
        public Map.Entry next() {
            Entry node = this.pending;
            this.pending = following();
            return node;
        }

        @Override
        public boolean hasNext() {
            return this.pending != null;
        }

        // step against the direction of iteration
        abstract Entry backward(Entry node);

        // step in the direction of iteration
        abstract Entry forward(Entry node);
    }

    public Map.Entry first() {
        return this.head;
    }

    /**
     * Linear scan from head using each stored key's equals; returns null when the key is absent.
     */
    protected Entry find(Object key) {
        for (Entry node = this.head; node != null; node = node.next) {
            if (node.key.equals(key)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Only the key matters here; the weak map acts as a set of iterators, which drop out once
     * nothing else references them.
     */
    public LiveIterator liveIterator() {
        LiveIterator iterator = new LiveIterator();
        this.iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public Map.Entry last() {
        return this.tail;
    }

    /**
     * Starts at the tail and ends at the head, with forward following previous links.
     */
    public Iterator descendingIterator() {
        DescendingIterator iterator = new DescendingIterator(this.tail, this.head);
        this.iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    /**
     * Always appends at the tail with no duplicate check; putIfAbsent does that check.
     */
    Entry append(Object key, Object value) {
        // Example: appending C to A,B links B.next to C and C.previous to B, then C becomes the
        // tail; on an empty map the node becomes both head and tail.
        Entry node = new Entry(key, value);
        this.count++;
        Entry last = this.tail;
        if (last == null) {
            this.head = node;
        } else {
            last.next = node;
            node.previous = last;
        }
        this.tail = node;
        return node;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof OrderedMap)) {
            return false;
        }
        OrderedMap map = (OrderedMap) other;
        // Sizes are compared first so maps of different length fail fast; entries are then
        // compared pairwise in order, so the same pairs in a different order are unequal.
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
     * An existing key keeps its value and that value is returned; otherwise the pair is appended
     * at the tail and null is returned.
     */
    public Object putIfAbsent(Object key, Object value) {
        Entry node = find(key);
        if (node != null) {
            return node.value;
        }
        append(key, value);
        return null;
    }

    public Object remove(Object key) {
        Entry node = find(key);
        if (node == null) {
            return null;
        }
        this.count--;
        // Observers are told while the node still holds its previous and next links, which they
        // use to reposition.
        if (!this.iterators.isEmpty()) {
            Iterator it = this.iterators.keySet().iterator();
            while (it.hasNext()) {
                ((RemovalObserver) it.next()).beforeRemoval(node);
            }
        }
        Entry prev = node.previous;
        Entry next = node.next;
        // Removing the head moves head to the successor, removing the tail moves tail to the
        // predecessor, and removing the only entry leaves both null.
        if (prev != null) {
            prev.next = next;
        } else {
            this.head = next;
        }
        Entry following = node.next;
        if (following != null) {
            following.previous = prev;
        } else {
            this.tail = prev;
        }
        node.next = null;
        node.previous = null;
        return node.value;
    }

    @Override
    public int hashCode() {
        // Sum of entry hashes, so equal maps, holding the same pairs in the same order, get equal
        // hashes.
        Iterator it = iterator();
        int hash = 0;
        while (it.hasNext()) {
            hash += ((Map.Entry) it.next()).hashCode();
        }
        return hash;
    }

    @Override
    public Iterator iterator() {
        // On an empty map head and tail are both null, so hasNext is false at once.
        AscendingIterator iterator = new AscendingIterator(this.head, this.tail);
        this.iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public int size() {
        return this.count;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces text such as [a=1, b=2], with a separator only before entries that follow.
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
