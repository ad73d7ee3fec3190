package coroutine;

/**
 * The element that intercepts continuations; combined contexts keep it outermost.
 */
public interface Interceptor extends Context2.Element2 {
    Key KEY = new Key();

    final class Key implements Context2.Key<Interceptor> {
        private Key() {
        }
    }
}
