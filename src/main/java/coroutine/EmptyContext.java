package coroutine;

import java.io.Serializable;

import functional.p_2;
import s9.f_2;

/**
 * Callers compare against INSTANCE with ==, so a second instance breaks those checks.
 */
public final class EmptyContext implements Context2, Serializable {
   public static final EmptyContext INSTANCE = new EmptyContext();

   @Override
   public <E extends Context2.Element2> E get(Context2.Key<E> key) {
      f_2.e(key, "key");
      return null;
   }

   @Override
   public Context2 minusKey(Context2.Key<?> key) {
      f_2.e(key, "key");
      return this;
   }

   @Override
   public <R> R fold(R initial, p_2<? super R, ? super Context2.Element2, ? extends R> operation) {
      f_2.e(operation, "operation");
      // Folding nothing returns initial without ever calling operation.
      return initial;
   }

   @Override
   public int hashCode() {
      return 0;
   }

   @Override
   public String toString() {
      return "EmptyCoroutineContext";
   }

   private EmptyContext() {
   }
}
