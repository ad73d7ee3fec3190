package app.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class StoredRandom extends RandomBase{


    private final RandomStorage storage = new RandomStorage();
    @Override
    public Random getRandom() {
        // Storage must hold a Random, or the cast throws ClassCastException.
        var value = storage.get();
        Intrinsics.checkNotNullExpressionValue(value, "implStorage.get()");
        return (Random) value;
    }
}
