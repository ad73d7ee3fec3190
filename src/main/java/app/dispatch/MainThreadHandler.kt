/*
 * Creates Handlers for a Looper, asynchronous when asked for and supported, and at load builds one
 * on the main looper inside a HandlerDispatcher. Without async or below JELLY_BEAN a plain Handler
 * is used; from P the createAsync factory is called by reflection, and in between the constructor
 * taking a Looper, a Callback and a boolean flag.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import java.lang.reflect.InvocationTargetException

private val mainThreadHandler: HandlerDispatcher? = run {
    // runCatching turns any failure while building this handler into null.
    runCatching { HandlerDispatcher(createHandler(Looper.getMainLooper(), true), null) }.getOrNull()
}

@Throws(
    IllegalAccessException::class,
    InstantiationException::class,
    NoSuchMethodException::class,
    InvocationTargetException::class
)
fun createHandler(looper: Looper, async: Boolean): Handler {
    if (!async || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        return Handler(looper)
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
    }
    return try {
        Handler::class.java
            .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
            .newInstance(looper, null, true)
    } catch (e: NoSuchMethodException) {
        // Constructor with the async flag is unavailable; fall back to a plain Handler.
        Handler(looper)
    }
}
