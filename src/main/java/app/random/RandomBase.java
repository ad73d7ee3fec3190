package app.random;

import java.util.Random;

/**
 * A RandomSource drawing from a java.util.Random.
 */
public abstract class RandomBase extends RandomSource {
    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }
}
