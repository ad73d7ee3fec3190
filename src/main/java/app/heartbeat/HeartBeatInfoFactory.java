/*
 * One shared factory that, on each create, gathers every HeartBeat registered into the container's
 * set and joins them with the single HeartBeatController into a HeartBeatInfoImpl.
 */
package app.heartbeat;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class HeartBeatInfoFactory implements ComponentFactory {
    private static final HeartBeatInfoFactory INSTANCE = new HeartBeatInfoFactory();

    private HeartBeatInfoFactory() {
    }

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }


    @Override
    public Object create(ComponentContainer container) {
        return new HeartBeatInfoImpl(container.setOf(HeartBeat.class), HeartBeatController.getInstance());
    }
}
