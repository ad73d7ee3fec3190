package app.heartbeat;

import android.content.Context;

import f7.d_2;
import f7.q_2;

public class LibraryComponents {

    /**
     * Name and version are fixed at registration.
     */
    public static d_2<?> createLibraryComponent(String name, String version){
        return d_2.g(HeartBeat.create(name, version), HeartBeat.class);
    }

    /**
     * The version is resolved from the Context when the component is built.
     */
    public static d_2<?> createContextualComponent(String name, IdResolver<Context> idResolver){
        return d_2.h(HeartBeat.class)
                .b(q_2.i(Context.class))
                .f(ContextualComponentFactory.create(name, idResolver))
                .d();
    }

    public interface IdResolver<T>{
        String resolve(T object);
    }

}
