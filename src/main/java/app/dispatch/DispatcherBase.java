/*
 * Abstract base for main-thread coroutine dispatchers; its only public constructor takes a Kotlin
 * DefaultConstructorMarker and ignores it.
 */
package app.dispatch;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class DispatcherBase extends MainCoroutineDispatcher {
    private DispatcherBase() {}

    public DispatcherBase(DefaultConstructorMarker marker) {
        this();
    }
}
