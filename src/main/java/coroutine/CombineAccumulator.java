/*
 * A stateless function shared through INSTANCE. It takes an accumulated context and one element
 * and returns a new context in which that element replaces any element with the same key.
 */
package coroutine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Adds an element to an accumulated context, keeping any interceptor outermost
final class CombineAccumulator extends Lambda<CoroutineContext> implements Function2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
   public static final CombineAccumulator INSTANCE = new CombineAccumulator();

   CombineAccumulator() {
      // super(2) gives the Kotlin Lambda base an arity of two arguments.
      super(2);
   }

   @Override
   public final CoroutineContext invoke(CoroutineContext acc, CoroutineContext.Element element) {
      Intrinsics.checkNotNullParameter(acc, "acc");
      Intrinsics.checkNotNullParameter(element, "element");
      // Removing the element's key first means an element with a duplicate key replaces the old
      // one instead of being added twice.
      CoroutineContext minusKey = acc.minusKey(element.getKey());
      CoroutineContext result;
      // When nothing else is left, the result is the element alone, with no wrapping.
      if (minusKey == EmptyContext.INSTANCE) {
         result = element;
      } else {
         Interceptor.Key interceptorKey = Interceptor.KEY;
         Interceptor interceptor = minusKey.get(interceptorKey);
         if (interceptor == null) {
            result = new CombinedContext(minusKey, element);
         } else {
            CoroutineContext rest = minusKey.minusKey(interceptorKey);
            if (rest == EmptyContext.INSTANCE) {
               result = new CombinedContext(element, interceptor);
            } else {
               result = new CombinedContext(new CombinedContext(rest, element), interceptor);
            }
         }
      }

      return result;
   }
}
