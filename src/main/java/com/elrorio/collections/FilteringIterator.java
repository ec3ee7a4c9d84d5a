/*
 * Yields only the elements of a source iterator that the Filter accepts, looking one element ahead
 * to answer hasNext. fetchNext pulls from the source until an element passes, parks it in
 * nextValue and sets ready. next hands that element out through takeNext and clears ready.
 * canRemove records whether the source still sits right after the element last returned, since
 * remove is forwarded to the source. The static filter overloads build one from an iterator,
 * collection, enumeration or array.
 */
package com.elrorio.collections;

import com.elrorio.files.Checks;
import com.elrorio.files.functions.Filter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilteringIterator<T> implements Iterator<T> {

    private static final String message = decode("");

    private final Iterator<? extends T> source;
    private final Filter<? super T> predicate;
    /**
     * The ready flag, not a null test, says whether this value is valid, so accepted null elements
     * still pass through.
     */
    private T nextValue;
    private boolean ready;
    private boolean canRemove;

    public FilteringIterator(Iterator<? extends T> source, Filter<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    public boolean hasNext() {
        // A pending element is reused, so repeated hasNext calls read nothing more from the
        // source.
        return ready || fetchNext();
    }

    public T next() {
        T current = null;
        if (hasNext()) {
            ready = false;
            // Set after hasNext, which may have cleared it while fetching, because the source now
            // stands just past the element being returned.
            canRemove = true;
            current = takeNext();
        } else {
            throw new NoSuchElementException();
        }
        return current;
    }

    public void remove() {
        // Allowed once per next() and only before any further look-ahead; through the enumeration
        // overload the call reaches EnumerationIterator.remove, which throws
        // UnsupportedOperationException.
        Checks.checkState(canRemove, message);
        source.remove();
        canRemove = false;
    }

    private T takeNext() {
        T current = this.nextValue;
        // Clearing the field drops this iterator's reference to an element already handed out.
        nextValue = null;
        return current;
    }

    // Looking ahead moves the source past the last returned element, so removal is no longer allowed.
    private boolean fetchNext() {
        // Example: for source [1, 2, 3] with an even-number filter, 1 is read and rejected, then 2
        // is read and ready becomes true, leaving 3 in the source.
        while (source.hasNext() && !ready) {
            nextValue = source.next();
            ready = predicate.accept(nextValue);
        }
        canRemove = false;
        if (!ready) {
            // When the source runs dry without a match, the last rejected element is discarded so
            // it cannot come out of next.
            nextValue = null;
        }
        return ready;
    }

    public static <T> Iterator<T> filter(Iterator<? extends T> iterator, Filter<? super T> predicate) {
        return new FilteringIterator<T>(iterator, predicate);
    }

    public static <T> Iterator<T> filter(Collection<? extends T> collection, Filter<? super T> predicate) {
        return filter(collection.iterator(), predicate);
    }

    public static <T> Iterator<T> filter(Enumeration<T> enumeration, Filter<? super T> predicate) {
        return filter(EnumerationIterator.fromEnumeration(enumeration), predicate);
    }

    public static <T> Iterator<T> filter(T[] array, Filter<? super T> predicate) {
        return filter(ArrayIterator.fromArray(array), predicate);
    }

    /** Reverses the XOR mask applied to the embedded strings. */
    private static String decode(String masked) {
        // Each character is XORed with a key picked by its index modulo 5, then the result is
        // interned.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
