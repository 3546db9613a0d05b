/*
 * Bounded queue for one producer thread and one consumer thread, storing elements in the ring
 * buffer from ArrayQueueBase, where null marks a free slot. The producer keeps a private limit. On
 * reaching the limit, it checks the slot lookAheadStep positions ahead, and if that slot is free
 * it may write up to there without reading each slot. The consumer clears every slot it takes.
 * Both sides publish their index with lazySet, which size and isEmpty read.
 */
package queues;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Bounded single-producer, single-consumer queue whose producer looks ahead in the buffer
 * before checking each slot.
 *
 * @param <E> The type of element stored by this class.
 */
public final class SpscLookAheadQueue<E> extends ArrayQueueBase<E> {
    public static final Integer maxLookAheadStep = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    public final AtomicLong producerIndex = new AtomicLong();
    public final AtomicLong consumerIndex = new AtomicLong();
    public final int lookAheadStep;
    public long producerLimit;

    public SpscLookAheadQueue(int size) {
        super(size);
        // The step is computed from the requested size, not the buffer length. For example, size
        // 64 gives a step of 16. Any size below 4 gives a step of 0, so the look-ahead reads the
        // current slot itself.
        lookAheadStep = Math.min(size / 4, maxLookAheadStep);
    }

    @Override
    public boolean offer(final E e) {
        Objects.requireNonNull(e, "Null is not a valid element");

        final AtomicReferenceArray<E> b = buffer;
        final int localMask = mask;
        final long pi = producerIndex.get();
        final int index = maskedIndex(pi, localMask);

        // Example with step 16, pi 32 and limit 32: if slot (48 & mask) is empty, the limit
        // becomes 48 and offers for 32 to 47 skip this check. The skip is sound because the
        // consumer frees slots in order. If the slot ahead is taken, only the current slot is
        // tested, and the offer fails while that slot is still occupied.
        if (pi >= producerLimit) {
            final long lookAheadElement = pi + lookAheadStep;
            if (readElement(b, maskedIndex(lookAheadElement, localMask)) == null) {
                producerLimit = lookAheadElement;
            } else if (readElement(b, index) != null) {
                return false;
            }
        }

        // The element is stored before the index is published, and poll detects it by the slot
        // turning non-null.
        writeElement(b, index, e);
        soProducerIndex(pi + 1);
        return true;
    }

    @Override
    public E poll() {
        final long ci = consumerIndex.get();
        final int index = indexFor(ci);
        final AtomicReferenceArray<E> b = buffer;
        final E e = readElement(b, index);

        if (e == null) {
            return null;
        }
        // Nulling the slot before advancing the index returns it to the producer, which treats
        // null as free.
        writeElement(b, index, null);
        soConsumerIndex(ci + 1);
        return e;
    }

    @Override
    public int size() {
        // Reads the consumer, the producer, then the consumer again, retrying until both consumer
        // reads match so that the difference comes from a consistent pair.
        long a = lvConsumerIndex();
        for (;;) {
            long t = lvProducerIndex();
            long b = lvConsumerIndex();
            if (a == b) {
                return (int)(t - b);
            }
            a = b;
        }
    }

    public final long lvConsumerIndex() {
        return consumerIndex.get();
    }

    public final long lvProducerIndex() {
        return producerIndex.get();
    }

    public final void soConsumerIndex(long v) {
        consumerIndex.lazySet(v);
    }

    public final void soProducerIndex(long v) {
        producerIndex.lazySet(v);
    }

    @Override
    public boolean isEmpty() {
        return lvProducerIndex() == lvConsumerIndex();
    }

    @Override
    public E peek() {
        // Returns the head slot's content, which is null when the queue is empty.
        return elementAt(indexFor(consumerIndex.get()));
    }
}
