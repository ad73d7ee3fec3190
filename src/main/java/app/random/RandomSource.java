/*
 * Abstract source of int values. DEFAULT and getInstance both lead to one shared StoredRandom
 * created when the class loads, and DEFAULT forwards each nextInt to it.
 */
package app.random;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class RandomSource {
    public static final DefaultRandom DEFAULT = new DefaultRandom(null);

    private static final RandomSource instance = new StoredRandom();

    public static final RandomSource getInstance(){
        return instance;
    }

    public abstract int nextInt();

    public static final class DefaultRandom extends RandomSource implements Serializable {
        private DefaultRandom(){}

        /**
         * The marker argument is ignored; it only selects this public constructor.
         */
        public DefaultRandom(DefaultConstructorMarker marker){
            this();
        }

        @Override
        public int nextInt() {
            return getInstance().nextInt();
        }
    }
}
