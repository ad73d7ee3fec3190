/*
 * Process-wide singleton that keeps name and version pairs in the order they were registered. Both
 * methods lock on the instance, and registering an equal pair again adds nothing.
 */
package app.heartbeat;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The process-wide list of libraries registered outside the component container.
 */
public final class HeartBeatController {
    private static final HeartBeatController INSTANCE = new HeartBeatController();
    private final Set<HeartBeat> heartBeats = new LinkedHashSet<>();

    private HeartBeatController() {
    }

    public static HeartBeatController getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String name, String version) {
        heartBeats.add(HeartBeat.create(name, version));
    }

    public synchronized Set<HeartBeat> getHeartBeats() {
        // A read-only copy, so later registrations leave an earlier result unchanged.
        return Collections.unmodifiableSet(new LinkedHashSet<>(heartBeats));
    }
}
