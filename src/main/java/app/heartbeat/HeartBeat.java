/*
 * Immutable name and version pair, created only through create. equals and hashCode both compare
 * the two fields, so a set holds one entry per distinct pair.
 */
package app.heartbeat;

import java.util.Objects;

/**
 * A library's name and version, as it appears in the heartbeat code.
 */
public final class HeartBeat {
    private final String name;
    private final String version;

    private HeartBeat(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static HeartBeat create(String name, String version) {
        return new HeartBeat(name, version);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HeartBeat && ((HeartBeat) other).name.equals(name) && ((HeartBeat) other).version.equals(version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, version);
    }
}
