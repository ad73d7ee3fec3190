package coroutine;

import functional.p_2;
import s9.f_2;

public interface Context2 {
   <E extends Context2.Element2> E get(Context2.Key<E> key);

   <R> R fold(R initial, p_2<? super R, ? super Context2.Element2, ? extends R> operation);

   Context2 minusKey(Context2.Key<?> key);

   public interface Key<E extends Context2.Element2> {

   }

   public interface Element2 extends Context2 {
      public static final class ElementDefaults {
         public static <E extends Context2.Element2> E get(Context2.Element2 element, Context2.Key<E> key) {
            f_2.e(key, "key");
            // Returns this element itself or null; no other element is ever returned.
            return !f_2.a(element.getKey(), key) ? null : (E) element;
         }

         public static Context2 minusKey(Context2.Element2 element, Context2.Key<?> key) {
            f_2.e(key, "key");
            // Removal yields the shared EmptyContext instance, not a new object, so callers can
            // test the result with ==.
            return f_2.a(element.getKey(), key) ? (Context2) EmptyContext.INSTANCE : element;
         }

         public static <R> R fold(Context2.Element2 element, R initial, p_2<? super R, ? super Context2.Element2, ? extends R> operation) {
            f_2.e(operation, "operation");
            // A single element folds exactly once: the operation is applied to initial and this
            // element.
            return operation.b(initial, element);
         }

         public static Context2 plus(Context2.Element2 element, Context2 context) {
            f_2.e(context, "context");
            return ContextDefaults.plus(element, context);
         }
      }
      @Override
      <E extends Context2.Element2> E get(Context2.Key<E> key);

      Context2.Key<?> getKey();
   }

   public static final class ContextDefaults {
      public static Context2 plus(Context2 current, Context2 context) {
         f_2.e(context, "context");
         // Adding the empty context returns current unchanged. Otherwise the elements of context
         // are folded into current through CombineAccumulator.
         return context != (Context2) EmptyContext.INSTANCE
               ? (Context2)context.fold(current, (p_2)CombineAccumulator.INSTANCE)
               : current;
      }
   }
}
