/*
 * Hands out the Random kept in its RandomStorage, and throws if the storage yields null.
 */
package app.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class StoredRandom extends RandomBase{


    private final RandomStorage storage = new RandomStorage();
    @Override
    public Random getRandom() {
        var value = storage.get();
        Intrinsics.checkNotNullExpressionValue(value, "implStorage.get()");
        return value;
    }
}
