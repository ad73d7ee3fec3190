/*
 * A key for a subtype of a base element. It stores the outermost base key and a cast function.
 * matchesKey accepts either this key or that outermost key, and cast turns a matched element into
 * the subtype through the supplied function.
 */
package coroutine;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
   private final Function1<CoroutineContext.Element, E> safeCast;

   private final CoroutineContext.Key<?> topKey;

   public AbstractKey(final CoroutineContext.Key<B> baseKey, final Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
      super();
      Intrinsics.checkNotNullParameter(baseKey, "baseKey");
      Intrinsics.checkNotNullParameter(safeCast, "safeCast");
      this.safeCast = (Function1<CoroutineContext.Element, E>) safeCast;
      // Nested keys all resolve to the outermost base key
      this.topKey = baseKey instanceof AbstractKey ? ((AbstractKey) baseKey).topKey : baseKey;
   }

   public final boolean matchesKey(final CoroutineContext.Key<?> key) {
      Intrinsics.checkNotNullParameter(key, "key");
      // Example: C is built on B, and B is built on A, so C's topKey is A. C.matchesKey(C) and
      // C.matchesKey(A) are true, but C.matchesKey(B) is false.
      return key == this || this.topKey == key;
   }

   public final E cast(final CoroutineContext.Element element) {
      Intrinsics.checkNotNullParameter(element, "element");
      return this.safeCast.invoke(element);
   }
}
