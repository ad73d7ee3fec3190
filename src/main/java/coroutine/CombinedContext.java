package coroutine;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;

/**
 * A context of two or more elements: left holds the earlier ones, element the last one.
 */
public final class CombinedContext implements Context2, Serializable {
    private final Context2 left;
    private final Context2.Element2 element;

    public CombinedContext(Context2 left, Context2.Element2 element) {
        this.left = left;
        this.element = element;
    }

    @Override
    public <E extends Context2.Element2> E get(Context2.Key<E> key) {
        E found = element.get(key);
        return found != null ? found : left.get(key);
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Context2.Element2, ? extends R> operation) {
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public Context2 minusKey(Context2.Key<?> key) {
        if (element.get(key) != null) {
            return left;
        }
        Context2 newLeft = left.minusKey(key);
        if (newLeft == left) {
            return this;
        }
        return newLeft == EmptyContext.INSTANCE ? element : new CombinedContext(newLeft, element);
    }

    private int size() {
        return left instanceof CombinedContext ? ((CombinedContext) left).size() + 1 : 2;
    }

    private boolean containsAll(CombinedContext context) {
        Context2 current = context;
        while (current instanceof CombinedContext) {
            Context2.Element2 e = ((CombinedContext) current).element;
            if (!e.equals(get(e.getKey()))) {
                return false;
            }
            current = ((CombinedContext) current).left;
        }
        Context2.Element2 last = (Context2.Element2) current;
        return last.equals(get(last.getKey()));
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CombinedContext && ((CombinedContext) other).size() == size()
                && ((CombinedContext) other).containsAll(this);
    }

    @Override
    public int hashCode() {
        return left.hashCode() + element.hashCode();
    }

    @Override
    public String toString() {
        return "[" + fold("", (acc, e) -> acc.isEmpty() ? e.toString() : acc + ", " + e) + "]";
    }
}
