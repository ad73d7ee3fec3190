/*
 * Defines a coroutine context as a set of elements, each found by its key, that can be looked up,
 * folded over and reduced by key. A single Element acts as a context that holds only itself, and
 * ElementDefaults gives it that behaviour. ElementDefaults.plus hands over to ContextDefaults,
 * which folds the added context's elements onto the current one with CombineAccumulator.
 */
package coroutine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public interface CoroutineContext {
   <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key);

   <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation);

   CoroutineContext minusKey(CoroutineContext.Key<?> key);

   public interface Key<E extends CoroutineContext.Element> {

   }

   public interface Element extends CoroutineContext {
      public static final class ElementDefaults {
         public static <E extends CoroutineContext.Element> E get(CoroutineContext.Element element, CoroutineContext.Key<E> key) {
            Intrinsics.checkNotNullParameter(key, "key");
            // Matching is by key equality, so an element answers only for its own key. The cast is
            // unchecked and depends on each Key<E> being used only by elements of type E.
            return !Intrinsics.areEqual(element.getKey(), key) ? null : (E) element;
         }

         public static CoroutineContext minusKey(CoroutineContext.Element element, CoroutineContext.Key<?> key) {
            Intrinsics.checkNotNullParameter(key, "key");
            // Removing an element's own key leaves the empty context. Any other key leaves the
            // element unchanged.
            return Intrinsics.areEqual(element.getKey(), key) ? EmptyContext.INSTANCE : element;
         }

         public static <R> R fold(CoroutineContext.Element element, R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
            Intrinsics.checkNotNullParameter(operation, "operation");
            return operation.invoke(initial, element);
         }

         public static CoroutineContext plus(CoroutineContext.Element element, CoroutineContext context) {
            Intrinsics.checkNotNullParameter(context, "context");
            return ContextDefaults.plus(element, context);
         }
      }
      @Override
      <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key);

      CoroutineContext.Key<?> getKey();
   }

   public static final class ContextDefaults {
      public static CoroutineContext plus(CoroutineContext current, CoroutineContext context) {
         Intrinsics.checkNotNullParameter(context, "context");
         // Adding the empty context returns current unchanged. Otherwise each element of context
         // is folded in, with current as the starting value.
         return context != EmptyContext.INSTANCE
               ? context.fold(current, CombineAccumulator.INSTANCE)
               : current;
      }
   }
}
