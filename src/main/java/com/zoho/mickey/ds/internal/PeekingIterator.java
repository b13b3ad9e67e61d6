/*
 * An iterator that can show its next element without consuming it and that remembers the element
 * last returned by next. The from adapter buffers at most one element pulled from the wrapped
 * iterator. peek fills that buffer, next drains it before pulling again, and current echoes the
 * last value handed out.
 */
package com.zoho.mickey.ds.internal;

import java.util.Iterator;
import java.util.NoSuchElementException;

public interface PeekingIterator<E> extends Iterator<E> {

	E peek();

	E current();

	/**
	 * An iterator with no elements: hasNext is false and every other call throws
	 * UnsupportedOperationException.
	 */
	static <E> PeekingIterator<E> empty() {
		return new PeekingIterator<>() {
			@Override
			public E peek() {
				throw new UnsupportedOperationException();
			}

			@Override
			public E current() {
				throw new UnsupportedOperationException();
			}

			@Override
			public boolean hasNext() {
				return false;
			}

			@Override
			public E next() {
				throw new UnsupportedOperationException();
			}
		};
	}

	static <E> PeekingIterator<E> from(Iterator<E> iterator) {
		if (iterator instanceof PeekingIterator) {
			return ((PeekingIterator<E>) iterator);
		}
		return new PeekingIterator<>() {
			private boolean slotFilled = false;
			private boolean exhausted = false;
			private E prevSlot;
			private E current;

			private void fill() {
				// Only one element is ever buffered, and once the source reports no more it is not
				// asked again.
				if (exhausted || slotFilled) {
					return;
				}
				if (iterator.hasNext()) {
					prevSlot = iterator.next();
					slotFilled = true;
				} else {
					exhausted = true;
					prevSlot = null;
				}
			}

			@Override
			public E peek() {
				fill();
				if (exhausted) {
					throw new NoSuchElementException();
				}
				return prevSlot;
			}

			// Null until the first call to next.
			@Override
			public E current() {
				return current;
			}

			@Override
			public boolean hasNext() {
				if (exhausted) {
					return false;
				} else {
					return slotFilled || iterator.hasNext();
				}
			}

			@Override
			public E next() {
				if (!hasNext()) {
					throw new UnsupportedOperationException();
				}
				current = slotFilled ? prevSlot : iterator.next();
				prevSlot = null;
				slotFilled = false;
				return current;
			}
		};
	}
}
