package app.heartbeat;

import f7.e_2;
import f7.h_2;

final class HeartBeatInfoFactory implements h_2 {
    private static final HeartBeatInfoFactory INSTANCE = new HeartBeatInfoFactory();

    private HeartBeatInfoFactory() {
    }

    public static h_2 getInstance() {
        return INSTANCE;
    }


    /**
     * Gets the HeartBeat set from the container and pairs it with the shared controller.
     */
    @Override
    public Object a(e_2 container) {
        return new HeartBeatInfoImpl(container.b(HeartBeat.class), HeartBeatController.getInstance());
    }
}
