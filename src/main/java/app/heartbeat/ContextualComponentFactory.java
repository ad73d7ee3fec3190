package app.heartbeat;

import android.content.Context;

import f7.e_2;
import f7.h_2;

/**
 * Defers building the HeartBeat until the container supplies a Context.
 */
final class ContextualComponentFactory implements h_2 {

    private final String componentName;

    private final LibraryComponents.IdResolver idResolver;

    private ContextualComponentFactory(String componentName, LibraryComponents.IdResolver idResolver){
        this.componentName = componentName;
        this.idResolver = idResolver;
    }

    public static h_2 create(String componentName, LibraryComponents.IdResolver idResolver){
        return new ContextualComponentFactory(componentName, idResolver);
    }

    /**
     * The resolver turns that Context into the version string.
     */
    @Override
    public Object a(e_2 container) {
        return HeartBeat.create(componentName, idResolver.resolve((Context) container.a(Context.class)));
    }
}
