/*
 * Plain JUnit tests of coroutine context composition and of random number sources. Named gives
 * each context element a key and a printable name, so the tests can check order through toString
 * and fold. Dispatcher puts an element under Interceptor.KEY to show where the interceptor ends
 * up.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import app.random.RandomSource;
import app.random.StoredRandom;
import coroutine.AbstractElement;
import coroutine.AbstractKey;
import coroutine.CoroutineContext;
import coroutine.EmptyContext;
import coroutine.Interceptor;
import org.junit.Test;

// The library-like pieces that need no Android: coroutine contexts and random numbers.
public class LibraryPiecesTest {

    static class Named extends AbstractElement {
        final String name;

        Named(CoroutineContext.Key<?> key, String name) {
            super(key);
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static class Dispatcher extends Named implements Interceptor {
        Dispatcher() {
            super(Interceptor.KEY, "i");
        }
    }

    /**
     * Anonymous subclasses, so A and B are distinct keys.
     */
    static final CoroutineContext.Key<Named> A = new CoroutineContext.Key<Named>() {};
    static final CoroutineContext.Key<Named> B = new CoroutineContext.Key<Named>() {};

    @Test
    public void contextsCombineFoldAndShrinkWithTheInterceptorOutermost() {
        Named a = new Named(A, "a"), b = new Named(B, "b");
        CoroutineContext context = CoroutineContext.ContextDefaults.plus(a.plus(new Dispatcher()), b);
        // The dispatcher was added before b, yet it is listed last.
        assertEquals("[a, b, i]", context.toString());
        assertSame(b, context.get(B));
        // An element under an existing key replaces it: a is dropped and a2 goes after b, still
        // ahead of the interceptor.
        assertEquals("[b, a2, i]", CoroutineContext.ContextDefaults.plus(context, new Named(A, "a2")).toString());
        assertEquals("abi", context.fold("", (text, e) -> text + e));
        // Removing every key leaves the shared EmptyContext instance, not an empty copy.
        assertSame(EmptyContext.INSTANCE, context.minusKey(A).minusKey(Interceptor.KEY).minusKey(B));

        // Keyed on A but casting by type: the function returns an element only when it is a
        // Dispatcher, and null otherwise.
        AbstractKey<Named, Dispatcher> key = new AbstractKey<Named, Dispatcher>(A, e -> e instanceof Dispatcher ? (Dispatcher) e : null) {};
        assertTrue(key.matchesKey(A) && key.matchesKey(key));
        assertFalse(key.matchesKey(B));
        assertNull(key.cast(a));
        // cast hands back the same dispatcher object.
        assertSame(context.get(Interceptor.KEY), key.cast(context.get(Interceptor.KEY)));
    }

    @Test
    public void randomSourcesGiveNumbersFromOneGeneratorPerThread() throws Exception {
        Set<Integer> numbers = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            numbers.add(RandomSource.DEFAULT.nextInt());
            numbers.add(RandomSource.getInstance().nextInt());
        }
        // Ten draws from the two sources must not all be equal.
        assertTrue(numbers.size() > 1);
        StoredRandom stored = new StoredRandom();
        Random[] other = new Random[1];
        Thread thread = new Thread(() -> other[0] = stored.getRandom());
        thread.start();
        thread.join();
        assertSame(stored.getRandom(), stored.getRandom());
        // Repeated calls on one thread return the same Random, and another thread gets its own.
        assertNotSame(stored.getRandom(), other[0]);
    }
}
