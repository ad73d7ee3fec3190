package coroutine;

import functional.p_2;
import s9.f_2;

/**
 * A context holding exactly one element. Lookup, removal, folding and adding all go through
 * ElementDefaults and depend on the key given here.
 */
public abstract class AbstractElement implements Context2.Element2 {
   private final Context2.Key<?> key;

   /**
    * The key is fixed at construction; get and minusKey match against it.
    */
   public AbstractElement(Context2.Key<?> key) {
      super();
      f_2.e(key, "key");
      this.key = key;
   }

   
   @Override
   public <R> R fold(final R initial, final p_2<? super R, ? super Context2.Element2, ? extends R> operation) {
      f_2.e(operation, "operation");
      return Context2.Element2.ElementDefaults.fold(this, initial, operation);
   }
   
   @Override
   public <E extends Context2.Element2> E get(final Context2.Key<E> key) {
      f_2.e(key, "key");
      return Context2.Element2.ElementDefaults.get(this, key);
   }

   @Override
   public Context2.Key<?> getKey() {
      return this.key;
   }

   @Override
   public Context2 minusKey(final Context2.Key<?> key) {
      f_2.e(key, "key");
      return Context2.Element2.ElementDefaults.minusKey(this, key);
   }

   public Context2 plus(final Context2 context) {
      f_2.e(context, "context");
      return Context2.Element2.ElementDefaults.plus(this, context);
   }
}
