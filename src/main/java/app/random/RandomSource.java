package app.random;

import java.io.Serializable;

import s9.d_2;

public abstract class RandomSource {
    public static final DefaultRandom DEFAULT = new DefaultRandom(null);

    private static final RandomSource instance = m9.b_2.a.b();

    public static final RandomSource getInstance(){
        return instance;
    }

    public abstract int nextInt();

    public static final class DefaultRandom extends RandomSource implements Serializable {
        private DefaultRandom(){}

        /**
         * The marker is ignored.
         */
        public DefaultRandom(d_2 marker){
            this();
        }

        @Override
        public int nextInt() {
            // Delegates to the shared instance, so DEFAULT keeps no state of its own.
            return getInstance().nextInt();
        }
    }
}
