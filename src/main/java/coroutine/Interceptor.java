package coroutine;

/**
 * The element that intercepts continuations; combined contexts keep it outermost.
 */
public interface Interceptor extends CoroutineContext.Element {
    Key KEY = new Key();

    final class Key implements CoroutineContext.Key<Interceptor> {
        private Key() {
        }
    }
}
