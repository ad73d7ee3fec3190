package coroutine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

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
      Intrinsics.checkNotNullParameter(key, "key");
      this.key = key;
   }

   
   @Override
   public <R> R fold(final R initial, final Function2<? super R, ? super Context2.Element2, ? extends R> operation) {
      Intrinsics.checkNotNullParameter(operation, "operation");
      return Context2.Element2.ElementDefaults.fold(this, initial, operation);
   }
   
   @Override
   public <E extends Context2.Element2> E get(final Context2.Key<E> key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return Context2.Element2.ElementDefaults.get(this, key);
   }

   @Override
   public Context2.Key<?> getKey() {
      return this.key;
   }

   @Override
   public Context2 minusKey(final Context2.Key<?> key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return Context2.Element2.ElementDefaults.minusKey(this, key);
   }

   public Context2 plus(final Context2 context) {
      Intrinsics.checkNotNullParameter(context, "context");
      return Context2.Element2.ElementDefaults.plus(this, context);
   }
}
