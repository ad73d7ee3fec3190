/*
 * Builds a HeartBeat when the component container creates the component, not when it is
 * registered. It asks the container for the Context, passes it to the stored IdResolver, and pairs
 * the result with the fixed component name.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class ContextualComponentFactory implements ComponentFactory {

    private final String componentName;

    private final LibraryComponents.IdResolver idResolver;

    private ContextualComponentFactory(String componentName, LibraryComponents.IdResolver idResolver){
        this.componentName = componentName;
        this.idResolver = idResolver;
    }

    public static ComponentFactory create(String componentName, LibraryComponents.IdResolver idResolver){
        return new ContextualComponentFactory(componentName, idResolver);
    }

    @Override
    public Object create(ComponentContainer container) {
        // container.get(Context.class) relies on the Context dependency that
        // createContextualComponent declares.
        return HeartBeat.create(componentName, idResolver.resolve(container.get(Context.class)));
    }
}
