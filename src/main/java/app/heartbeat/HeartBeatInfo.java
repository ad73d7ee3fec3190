/*
 * Interface for anything that supplies the heartbeat code as a string.
 */
package app.heartbeat;

public interface HeartBeatInfo {
    String getHeartBeatCode();
}
