/*
 * Keeps a context as a chain that leans left: each node pairs an earlier context with one newest
 * element. Lookups and removals start at the newest element and walk back, while fold visits the
 * oldest element first. Equality compares the two sets of elements without regard to order.
 */
package coroutine;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;

/**
 * A context of two or more elements: left holds the earlier ones, element the last one.
 */
public final class CombinedContext implements CoroutineContext, Serializable {
    private final CoroutineContext left;
    private final CoroutineContext.Element element;

    public CombinedContext(CoroutineContext left, CoroutineContext.Element element) {
        this.left = left;
        this.element = element;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        // The newest element is asked first, so when both sides hold a key, the later element
        // wins.
        E found = element.get(key);
        return found != null ? found : left.get(key);
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        // Folding the left side first makes the visit order oldest to newest: for [a, b] the
        // result is op(op(initial, a), b).
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        // When the key matches, this node's element is dropped and the earlier chain comes back as
        // it is.
        if (element.get(key) != null) {
            return left;
        }
        CoroutineContext newLeft = left.minusKey(key);
        // If left did not change, the same instance is returned, so callers can spot a removal
        // that did nothing with ==.
        if (newLeft == left) {
            return this;
        }
        // When nothing earlier remains, the chain collapses to the lone element.
        return newLeft == EmptyContext.INSTANCE ? element : new CombinedContext(newLeft, element);
    }

    private int size() {
        // Counts elements. A node whose left is a plain element holds 2, and each nested node adds
        // one, so ((a, b), c) gives 3.
        return left instanceof CombinedContext ? ((CombinedContext) left).size() + 1 : 2;
    }

    private boolean containsAll(CombinedContext context) {
        CoroutineContext current = context;
        while (current instanceof CombinedContext) {
            CoroutineContext.Element e = ((CombinedContext) current).element;
            // Each element of the other chain must equal what this chain returns for that
            // element's key.
            if (!e.equals(get(e.getKey()))) {
                return false;
            }
            current = ((CombinedContext) current).left;
        }
        // The walk ends on the oldest entry, which is cast to an element, so the chain must end in
        // one.
        CoroutineContext.Element last = (CoroutineContext.Element) current;
        return last.equals(get(last.getKey()));
    }

    @Override
    public boolean equals(Object other) {
        // Equal sizes plus every element found means the same set, so (a, b) equals (b, a).
        return this == other || other instanceof CombinedContext && ((CombinedContext) other).size() == size()
                && ((CombinedContext) other).containsAll(this);
    }

    @Override
    public int hashCode() {
        // The sum is taken over all elements, so it does not depend on order, which matches
        // equals.
        return left.hashCode() + element.hashCode();
    }

    @Override
    public String toString() {
        // Fold order prints oldest first, for example "[a, b, c]".
        return "[" + fold("", (acc, e) -> acc.isEmpty() ? e.toString() : acc + ", " + e) + "]";
    }
}
