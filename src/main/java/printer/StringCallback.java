/*
 * Declares a one-method callback that takes a single string, usable as a lambda target.
 */
package printer;

public interface StringCallback {
    void accept(String s);
}
