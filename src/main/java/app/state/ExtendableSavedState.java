/*
 * Saved-state parcelable that carries a map of named Bundles beside its parent's state.
 * writeToParcel writes the parent state, the entry count, all keys as a string array, then all
 * Bundles as a typed array, in the map's index order. The private Parcel constructor reads them
 * back in exactly that order and rebuilds the map, so both sides must change together. CREATOR is
 * a ClassLoaderCreator, so a supplied class loader reaches the parent's state.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import android.view.AbsSavedState;
import android.util.ArrayMap;

public class ExtendableSavedState extends AbsSavedState {

    public final ArrayMap<String, Bundle> states;

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new ArrayMap<>();
    }

    public String toString() {
        // The hex identity hash tells instances apart in logs.
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
    }

    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // The count goes first so the reader can size its arrays before reading them.
        int mapSize = states.size();
        parcel.writeInt(mapSize);
        String[] keys = new String[mapSize];
        Bundle[] bundles = new Bundle[mapSize];
        for(int i = 0 ; i < mapSize ; i++){
            keys[i] = states.keyAt(i);
            bundles[i] = states.valueAt(i);
        }

        parcel.writeStringArray(keys);
        // Flags 0 is passed for each Bundle, not the caller's flags.
        parcel.writeTypedArray(bundles, 0);
    }

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>(){
        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ExtendableSavedState(parcel, classLoader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel) {
            return new ExtendableSavedState(parcel, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };

    private ExtendableSavedState(Parcel parcel, ClassLoader cl){
        super(parcel, cl);

        int mapSize = parcel.readInt();
        var keys = new String[mapSize];
        parcel.readStringArray(keys);
        var bundles = new Bundle[mapSize];
        parcel.readTypedArray(bundles, Bundle.CREATOR);
        // Keys were unique in the saved map, so each put adds a new entry, and index i pairs key i
        // with Bundle i.
        states = new ArrayMap<>(mapSize);
        for(int i = 0 ; i < mapSize ; i++){
            states.put(keys[i], bundles[i]);
        }


    }

}
