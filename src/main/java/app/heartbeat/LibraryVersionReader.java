/*
 * Returns the Kotlin runtime's current version as text, or null when Kotlin classes are missing at
 * run time.
 */
package app.heartbeat;

public final class LibraryVersionReader {

    public static String readVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        }catch (NoClassDefFoundError e){
            return null;
        }
    }

}
