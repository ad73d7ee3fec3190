package coroutine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Adds an element to an accumulated context, keeping any interceptor outermost
final class CombineAccumulator extends Lambda<Context2> implements Function2<Context2, Context2.Element2, Context2> {
   public static final CombineAccumulator INSTANCE = new CombineAccumulator();

   CombineAccumulator() {
      super(2);
   }

   @Override
   public final Context2 invoke(Context2 acc, Context2.Element2 element) {
      Intrinsics.checkNotNullParameter(acc, "acc");
      Intrinsics.checkNotNullParameter(element, "element");
      // The element's key is removed first, so a later element replaces an earlier one with the
      // same key.
      Context2 minusKey = acc.minusKey(element.getKey());
      Context2 result;
      // The == test relies on EmptyContext.INSTANCE being the only empty value returned.
      if (minusKey == (Context2)EmptyContext.INSTANCE) {
         result = element;
      } else {
         Interceptor.Key interceptorKey = Interceptor.KEY;
         Interceptor interceptor = minusKey.get(interceptorKey);
         if (interceptor == null) {
            result = new CombinedContext(minusKey, element);
         } else {
            Context2 rest = minusKey.minusKey(interceptorKey);
            if (rest == (Context2)EmptyContext.INSTANCE) {
               result = new CombinedContext(element, interceptor);
            } else {
               // Example: acc holding A and interceptor I, plus B, gives ((A, B), I).
               result = new CombinedContext(new CombinedContext(rest, element), interceptor);
            }
         }
      }

      return result;
   }
}
