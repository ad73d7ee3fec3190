/*
 * Builds Firebase components that add a HeartBeat to the set gathered by HeartBeatInfoImpl. Each
 * carries either a fixed version or a value that an IdResolver computes from the Context when the
 * container creates it.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryComponents {

    public static Component<?> createLibraryComponent(String name, String version){
        return Component.intoSet(HeartBeat.create(name, version), HeartBeat.class);
    }

    public static Component<?> createContextualComponent(String name, IdResolver<Context> idResolver){
        return Component.intoSetBuilder(HeartBeat.class)
                .add(Dependency.required(Context.class))
                .factory(ContextualComponentFactory.create(name, idResolver))
                .build();
    }

    /**
     * Turns the given object, the Context in createContextualComponent, into the second value
     * passed to HeartBeat.create.
     */
    public interface IdResolver<T>{
        String resolve(T object);
    }

}
