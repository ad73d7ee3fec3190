package coroutine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public interface Context2 {
   <E extends Context2.Element2> E get(Context2.Key<E> key);

   <R> R fold(R initial, Function2<? super R, ? super Context2.Element2, ? extends R> operation);

   Context2 minusKey(Context2.Key<?> key);

   public interface Key<E extends Context2.Element2> {

   }

   public interface Element2 extends Context2 {
      public static final class ElementDefaults {
         public static <E extends Context2.Element2> E get(Context2.Element2 element, Context2.Key<E> key) {
            Intrinsics.checkNotNullParameter(key, "key");
            // Returns this element itself or null; no other element is ever returned.
            return !Intrinsics.areEqual(element.getKey(), key) ? null : (E) element;
         }

         public static Context2 minusKey(Context2.Element2 element, Context2.Key<?> key) {
            Intrinsics.checkNotNullParameter(key, "key");
            // Removal yields the shared EmptyContext instance, not a new object, so callers can
            // test the result with ==.
            return Intrinsics.areEqual(element.getKey(), key) ? (Context2) EmptyContext.INSTANCE : element;
         }

         public static <R> R fold(Context2.Element2 element, R initial, Function2<? super R, ? super Context2.Element2, ? extends R> operation) {
            Intrinsics.checkNotNullParameter(operation, "operation");
            // A single element folds exactly once: the operation is applied to initial and this
            // element.
            return operation.invoke(initial, element);
         }

         public static Context2 plus(Context2.Element2 element, Context2 context) {
            Intrinsics.checkNotNullParameter(context, "context");
            return ContextDefaults.plus(element, context);
         }
      }
      @Override
      <E extends Context2.Element2> E get(Context2.Key<E> key);

      Context2.Key<?> getKey();
   }

   public static final class ContextDefaults {
      public static Context2 plus(Context2 current, Context2 context) {
         Intrinsics.checkNotNullParameter(context, "context");
         // Adding the empty context returns current unchanged. Otherwise the elements of context
         // are folded into current through CombineAccumulator.
         return context != (Context2) EmptyContext.INSTANCE
               ? (Context2)context.fold(current, (Function2)CombineAccumulator.INSTANCE)
               : current;
      }
   }
}
