package com.zoho.mickey.ds.internal;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.function.Consumer;

import lombok.experimental.UtilityClass;

import org.apache.commons.collections4.iterators.LazyIteratorChain;

@UtilityClass
public class UnmodifiableCollection {
    /**
     * Combines two {@code Collection}s in an efficient way by ensuring the final {@code Collection} contains objects 
     * of the first {@code Collection} followed by that of the second {@code Collection}. Both {@code Collection}s are
     * referenced rather than copied. Note:
     * <ol>
     * <li>If first {@code Collection} is empty, a non-modifiable view of the second {@code Collection} will be returned</li>
     * <li>Otherwise, a <b>non-modifiable</b> view of both the {@code Collection}s will be returned</li>
     * </ol>
     * 
     * Example:
     * {@code Collection#1 = [1, 2, 3], Collection#2 = [4, 7, 9]} <br>
     * final {@code Collection} = [1, 2, 3, 4, 7, 9]
     * 
     * @param collection1 first {@code Collection}
     * @param collection2 second {@code Collection}
     * @return combined {@code Collection} with objects in first {@code Collection} followed by objects in second {@code Collection}
     */
    public static <T> Collection<T> asUnmodifiableCollection(Collection<T> collection1, Collection<T> collection2) {
        return collection1.isEmpty() ? Collections.unmodifiableCollection(collection2): flatZip(collection1, collection2);
    }
    /**
     * A null element is dropped, so the result is just a read-only view of the collection and
     * never contains null from this argument.
     */
    public static <T> Collection<T> asUnmodifiableCollection(T element, Collection<T> collection) {
        if(element == null) {
            return Collections.unmodifiableCollection(collection);
        }
        else {
            return flatZip(Collections.singleton(element), collection);
        }
    }
    @SafeVarargs
    public static <T> Collection<T> flatZip(Collection<T>...collections) {
        return new ZippedCollection<>(collections);
    }
    /**
     * Read-only view over several collections in array order. Size is summed once at construction,
     * while iteration and forEach read the wrapped collections live.
     */
    private static class ZippedCollection<E> extends AbstractCollection<E> {
        private final Collection<E>[] collections;
        private final int size;

        private ZippedCollection(Collection<E>[] collections) {
            this.collections = collections;
            int size = 0;
            for(Collection<E> collection: collections) {
                size += collection.size();
            }
            this.size = size;
        }

        @Override
        public Iterator<E> iterator() {
            return new LazyIteratorChain<E>() {
                @Override
                protected Iterator<? extends E> nextIterator(int count) {
                    // LazyIteratorChain numbers its calls from 1, hence count-1. Returning null
                    // ends the chain once every collection has been visited.
                    if(count <= collections.length) {
                        // Each collection is wrapped read-only so the chained iterator's remove
                        // cannot change the sources.
                        return Collections.unmodifiableCollection(collections[count-1]).iterator();
                    }
                    else {
                        return null;
                    }
                }
            };
        }

        /**
         * Hands the action to each collection in order, without building the iterator chain.
         */
        @Override
        public void forEach(Consumer<? super E> action) {
            for(Collection<E> collection: collections) {
                collection.forEach(action);
            }
        }
        @Override
        public int size() {
            return size;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if(o instanceof Collection) {
                Collection<?> other = (Collection<?>) o;
                // Order is ignored and duplicates are not counted: [1, 2] equals [2, 1], and [1,
                // 1, 2] equals [1, 2, 2].
                return other.size() == this.size && this.containsAll(other);
            }
            return false;
        }

        @Override
        public int hashCode() {
            int h = 0;
            // Hash is the sum of element hashes, with null counting as 0; [1, 2, 3] of Integers
            // gives 6.
            for(E obj: this) {
                if(obj != null) h += obj.hashCode();
            }
            return h;
        }
    }
}
