package app.random;

import java.util.Random;

import s9.f_2;

public final class StoredRandom extends RandomBase{


    private final RandomStorage storage = new RandomStorage();
    @Override
    public Random getRandom() {
        // Storage must hold a Random, or the cast throws ClassCastException.
        var value = storage.get();
        f_2.d(value, "implStorage.get()");
        return (Random) value;
    }
}
