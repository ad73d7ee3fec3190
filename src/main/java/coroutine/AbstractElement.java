/*
 * A base for a context element that carries its own key. Each context operation except getKey
 * first rejects a null argument through Intrinsics. It then passes this element to the shared
 * helpers in CoroutineContext.Element.ElementDefaults.
 */
package coroutine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractElement implements CoroutineContext.Element {
   private final CoroutineContext.Key<?> key;

   public AbstractElement(CoroutineContext.Key<?> key) {
      super();
      Intrinsics.checkNotNullParameter(key, "key");
      // The key is fixed at construction, and getKey returns it unchanged.
      this.key = key;
   }

   
   @Override
   public <R> R fold(final R initial, final Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
      // Only operation is null-checked, so a null initial value is passed through as given.
      Intrinsics.checkNotNullParameter(operation, "operation");
      return CoroutineContext.Element.ElementDefaults.fold(this, initial, operation);
   }
   
   @Override
   public <E extends CoroutineContext.Element> E get(final CoroutineContext.Key<E> key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return CoroutineContext.Element.ElementDefaults.get(this, key);
   }

   @Override
   public CoroutineContext.Key<?> getKey() {
      return this.key;
   }

   @Override
   public CoroutineContext minusKey(final CoroutineContext.Key<?> key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return CoroutineContext.Element.ElementDefaults.minusKey(this, key);
   }

   public CoroutineContext plus(final CoroutineContext context) {
      Intrinsics.checkNotNullParameter(context, "context");
      return CoroutineContext.Element.ElementDefaults.plus(this, context);
   }
}
