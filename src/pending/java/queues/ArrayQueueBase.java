package queues;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import vh.j_2;

/**
 * Provides any base methods required for a fixed capacity array backed queue.
 *
 * @param <E> the type of elements held in this collection.
 */
public abstract class ArrayQueueBase<E> extends AbstractQueue<E> {
    /**
     * Index mask, one less than the buffer length.
     */
    public final int mask;
    /**
     * The array used to store the queue's elements.
     */
    public final AtomicReferenceArray<E> buffer;

    /**
     * Creates the buffer with a length computed from the given capacity.
     *
     * @param capacity the minimum allowed capacity.
     */
    public ArrayQueueBase(int capacity) {
        // j_2.a turns the requested capacity into the buffer length; mask below is only a valid
        // index mask if that length is a power of two.
        int initialCapacity = j_2.a(capacity);
        mask = initialCapacity - 1;
        buffer = new AtomicReferenceArray<E>(initialCapacity);
    }

    /**
     * Returns the buffer index for a given absolute index.
     *
     * @param index value to be masked against mask.
     * @return the mask's index of a given index.
     */
    public final int indexFor(long index) {
        // The cast keeps the low 32 bits of the long index, and the mask then wraps it into the
        // buffer, so an ever-growing index reuses slots in order.
        return (int) index & mask;
    }

    /**
     * Returns the buffer index for a given mask and value.
     *
     * @param index value to be masked.
     * @param mask  mask to be applied.
     * @return the <code>index</code>'s mask at the given <code>mask</code>.
     */
    public final int maskedIndex(long index, int mask) {
        return (int) index & mask;
    }

    /**
     * Returns the element at the given index.
     *
     * @param offset between 0 and buffer length.
     * @return the element at <code>offset</code>.
     */
    public final E elementAt(int offset) {
        return readElement(buffer, offset);
    }

    @Override
    public void clear() {
        // Stops only when poll returns null and the queue also reads empty, so an element not yet
        // visible to poll does not end the loop early.
        while (poll() != null || !isEmpty()) {
            // Empty
        }
    }

    /**
     * Reads an element at <code>offset</code> from the given buffer.
     *
     * @param offset buffer index to be queried.
     * @return an element from the given index.
     */
    public final E readElement(AtomicReferenceArray<E> buffer, int offset) {
        return buffer.get(offset);
    }

    /**
     * Writes an element to the buffer at the given index.
     *
     * @param offset buffer index to be inserted at.
     * @param value  element to be written.
     */
    public final void writeElement(AtomicReferenceArray<E> buffer, int offset, E value) {
        // lazySet is an ordered store, so the writes before it become visible before the value
        // does, without the cost of a full volatile write.
        buffer.lazySet(offset, value);
    }

    @Override
    public Iterator<E> iterator() {
        // Iteration is not supported; callers must drain with poll instead.
        throw new UnsupportedOperationException();
    }
}
