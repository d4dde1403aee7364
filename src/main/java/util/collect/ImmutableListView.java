/*
 * Presents a list through Collections.unmodifiableList and forwards every List method to that
 * view. Reads follow later changes made to the backing list through other references. Every
 * mutator (add, addAll, clear, remove, removeAll, retainAll, set) throws
 * UnsupportedOperationException, as do changes made through its iterators and sublists.
 */
package util.collect;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * RandomAccess is declared whatever the backing list is, so indexed loops may be slower than this
 * marker suggests when a linked list is wrapped.
 */
public final class ImmutableListView<E> implements List<E>, RandomAccess {
    public final List<E> delegate;

    public ImmutableListView(List<E> list) {
        // A null list throws NullPointerException here. The backing list is wrapped, not copied.
        this.delegate = Collections.unmodifiableList(list);
    }

    @Override // java.util.List
    public final void add(int i, E e) {
        // Both add overloads throw UnsupportedOperationException instead of changing the list.
        this.delegate.add(i, e);
    }

    @Override // java.util.List, java.util.Collection
    public final boolean add(E e) {
        return this.delegate.add(e);
    }

    @Override // java.util.List
    public final boolean addAll(int i, Collection<? extends E> collection) {
        // Throws even when the collection is empty, because the unmodifiable view rejects the call
        // before looking at its argument.
        return this.delegate.addAll(i, collection);
    }

    @Override // java.util.List, java.util.Collection
    public final boolean addAll(Collection<? extends E> collection) {
        return this.delegate.addAll(collection);
    }

    @Override // java.util.List, java.util.Collection
    public final void clear() {
        // Throws UnsupportedOperationException, even when the list is already empty.
        this.delegate.clear();
    }

    @Override // java.util.List, java.util.Collection
    public final boolean contains(Object obj) {
        return this.delegate.contains(obj);
    }

    @Override // java.util.List, java.util.Collection
    public final boolean containsAll(Collection<?> collection) {
        return this.delegate.containsAll(collection);
    }

    @Override // java.util.Collection
    public final boolean equals(Object obj) {
        // Compares by element order, as List.equals requires, so this view equals any List holding
        // equal elements in the same order.
        return this.delegate.equals(obj);
    }

    @Override // java.util.List
    public final E get(int i) {
        return this.delegate.get(i);
    }

    @Override // java.util.Collection
    public final int hashCode() {
        // Follows the List hash formula, which keeps it consistent with equals across List types.
        return this.delegate.hashCode();
    }

    @Override // java.util.List
    public final int indexOf(Object obj) {
        return this.delegate.indexOf(obj);
    }

    @Override // java.util.List, java.util.Collection
    public final boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    @Override // java.lang.Iterable, java.util.List, java.util.Collection
    public final Iterator<E> iterator() {
        // The iterator's remove throws UnsupportedOperationException.
        return this.delegate.iterator();
    }

    @Override // java.util.List
    public final int lastIndexOf(Object obj) {
        return this.delegate.lastIndexOf(obj);
    }

    @Override // java.util.List
    public final ListIterator<E> listIterator() {
        // The set and add methods of the returned iterator throw as well.
        return this.delegate.listIterator();
    }

    @Override // java.util.List, java.util.Collection
    public final boolean remove(Object obj) {
        // Throws even when the object is not in the list.
        return this.delegate.remove(obj);
    }

    @Override // java.util.List
    public final E remove(int i) {
        return this.delegate.remove(i);
    }

    @Override // java.util.List, java.util.Collection
    public final boolean removeAll(Collection<?> collection) {
        // removeAll and retainAll throw whatever collection they are given.
        return this.delegate.removeAll(collection);
    }

    @Override // java.util.List, java.util.Collection
    public final boolean retainAll(Collection<?> collection) {
        return this.delegate.retainAll(collection);
    }

    @Override // java.util.List
    public final E set(int i, E e) {
        // Throws UnsupportedOperationException, even when the new element equals the old one.
        return this.delegate.set(i, e);
    }

    @Override // java.util.List, java.util.Collection
    public final int size() {
        return this.delegate.size();
    }

    @Override // java.util.List
    public final List<E> subList(int fromIndex, int toIndex) {
        // The sublist is itself unmodifiable. Indexes follow the List contract: fromIndex is
        // inclusive and toIndex exclusive.
        return this.delegate.subList(fromIndex, toIndex);
    }

    @Override // java.util.List, java.util.Collection
    public final Object[] toArray() {
        return this.delegate.toArray();
    }

    @Override // java.util.List
    public final ListIterator<E> listIterator(int i) {
        return this.delegate.listIterator(i);
    }

    @Override // java.util.List, java.util.Collection
    public final <T> T[] toArray(T[] tArr) {
        // If the given array is large enough it is filled, and the slot after the last element is
        // set to null. Otherwise a new array of the same runtime type is returned.
        return this.delegate.toArray(tArr);
    }
}
