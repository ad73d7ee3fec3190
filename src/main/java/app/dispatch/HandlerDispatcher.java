/*
 * Runs coroutine blocks by posting them to an Android Handler. The constructor builds a posting
 * dispatcher together with a linked immediate twin, and getImmediate returns that twin. The twin
 * skips posting when the caller is already on the handler's looper. Equality and hash code depend
 * only on the identity of the Handler.
 */
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HandlerDispatcher extends DispatcherBase {
    private volatile HandlerDispatcher _immediate;
    private final HandlerDispatcher immediate;
    private final String name;
    private final Handler handler;
    private final boolean isImmediate;

    public HandlerDispatcher(Handler handler, String name) {
        this(handler, name, false);
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        this.handler.post(block);
    }

    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        // Only the immediate variant can return false, and only when the calling thread's looper
        // is the handler's; in every other case blocks go through post.
        return !(this.isImmediate && Intrinsics.areEqual(Looper.myLooper(), this.handler.getLooper()));
    }

    @Override
    public HandlerDispatcher getImmediate() {
        return this.immediate;
    }

    @Override
    public String toString() {
        // When the inherited helper yields null, the text falls back to the given name or the
        // handler's own string, with ".immediate" appended for the twin.
        String str = this.toStringInternalImpl();
        if (str == null) {
            str = this.name;
            if (str == null) {
                str = this.handler.toString();
            }
            if (this.isImmediate) {
                str = str + ".immediate";
            }
        }
        return str;
    }

    public HandlerDispatcher(Handler handler, String name, int mask, DefaultConstructorMarker marker) {
        // A set bit 2 in the mask marks the name as defaulted and replaces it with null. For
        // example, mask 2 yields an unnamed dispatcher whose toString uses the handler.
        this(handler, (mask & 2) != 0 ? null : name);
    }

    private HandlerDispatcher(Handler handler, String name, boolean invokeImmediately) {
        super(null);
        this.handler = handler;
        this.name = name;
        this.isImmediate = invokeImmediately;
        // An immediate dispatcher is its own immediate. A non-immediate one builds a twin with
        // invokeImmediately true, and the recursion stops there because that twin points to
        // itself.
        this._immediate = invokeImmediately ? this : null;
        HandlerDispatcher handlerDispatcher = this._immediate;
        if (handlerDispatcher == null) {
            handlerDispatcher = new HandlerDispatcher(handler, name, true);
            this._immediate = handlerDispatcher;
        }
        this.immediate = handlerDispatcher;
    }

    public boolean equals(Object object) {
        // Name and immediacy are ignored, so a dispatcher and its immediate twin compare equal.
        // hashCode uses the handler's identity hash to stay consistent with this.
        return object instanceof HandlerDispatcher && ((HandlerDispatcher)object).handler == this.handler;
    }

    public int hashCode() {
        return System.identityHashCode(handler);
    }
}
