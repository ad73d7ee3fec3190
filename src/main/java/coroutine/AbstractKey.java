package coroutine;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Key for a subtype E of base element B. The key matches itself or the outermost base key.
 */
public abstract class AbstractKey<B extends Context2.Element2, E extends B> implements Context2.Key<E> {
   private final Function1<Context2.Element2, E> safeCast;

   private final Context2.Key<?> topKey;

   public AbstractKey(final Context2.Key<B> baseKey, final Function1<? super Context2.Element2, ? extends E> safeCast) {
      super();
      Intrinsics.checkNotNullParameter(baseKey, "baseKey");
      Intrinsics.checkNotNullParameter(safeCast, "safeCast");
      this.safeCast = (Function1<Context2.Element2, E>) safeCast;
      // Nested keys all resolve to the outermost base key
      this.topKey = baseKey instanceof AbstractKey ? ((AbstractKey) baseKey).topKey : baseKey;
   }

   public final boolean matchesKey(final Context2.Key<?> key) {
      Intrinsics.checkNotNullParameter(key, "key");
      // The nested key or any key up its base chain resolves to the same match.
      return key == this || this.topKey == key;
   }

   /**
    * The result depends entirely on the safeCast function given to the constructor.
    */
   public final E cast(final Context2.Element2 element) {
      Intrinsics.checkNotNullParameter(element, "element");
      return this.safeCast.invoke(element);
   }
}
