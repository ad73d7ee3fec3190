/*
 * Robolectric tests of small Android-bound pieces: a coroutine dispatcher that posts to a Handler,
 * the heartbeat code built from registered library versions, the Parcel round trip of
 * ExtendableSavedState, and Token equality. Each test builds its objects directly, with no app
 * set-up. Results are checked through public getters and through Robolectric's shadow of the main
 * looper.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.AbsSavedState;

import java.util.LinkedHashSet;
import java.util.Set;

import app.dispatch.HandlerDispatcher;
import app.dispatch.MainThreadHandlerKt;
import app.heartbeat.HeartBeatController;
import app.heartbeat.HeartBeatInfo;
import app.heartbeat.HeartBeatInfoImpl;
import app.heartbeat.LibraryComponents;
import app.heartbeat.LibraryVersionReader;
import app.state.ExtendableSavedState;
import auth.Token;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The library-like pieces that run on Android: main-thread dispatcher, heartbeat, saved state and token.
@RunWith(RobolectricTestRunner.class)
public class AndroidPiecesTest {

    @Test
    public void dispatcherRunsBlocksOnItsHandlersLooper() throws Exception {
        Handler handler = MainThreadHandlerKt.createHandler(Looper.getMainLooper(), true);
        HandlerDispatcher dispatcher = new HandlerDispatcher(handler, "main");
        Looper[] ranOn = new Looper[1];
        // dispatch only posts the block; Robolectric's paused main looper runs nothing until idle
        // is called, which is why ranOn is still null.
        dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> ranOn[0] = Looper.myLooper());
        assertNull(ranOn[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper(), ranOn[0]);

        // The plain dispatcher always asks for a dispatch. The immediate one skips it on its own
        // looper's thread but asks for one from any other thread, as the worker thread shows.
        HandlerDispatcher immediate = dispatcher.getImmediate();
        assertTrue(dispatcher.isDispatchNeeded(EmptyCoroutineContext.INSTANCE));
        assertFalse(immediate.isDispatchNeeded(EmptyCoroutineContext.INSTANCE));
        boolean[] neededOffMain = new boolean[1];
        Thread thread = new Thread(() -> neededOffMain[0] = immediate.isDispatchNeeded(EmptyCoroutineContext.INSTANCE));
        thread.start();
        thread.join();
        assertTrue(neededOffMain[0]);
        assertSame(immediate, immediate.getImmediate());
        // Equality follows the Handler instance: the immediate view equals its source, but a new
        // Handler on the same looper does not.
        assertEquals(dispatcher, immediate);
        assertNotEquals(dispatcher, new HandlerDispatcher(new Handler(Looper.getMainLooper()), "main"));
    }

    @Test
    public void heartBeatCodeNamesEachLibraryAndVersion() {
        // b's version comes from the application's targetSdkVersion, which is 34 in this
        // Robolectric run, as the expected code shows.
        Component<?>[] libraries = {LibraryComponents.createLibraryComponent("a", "1"),
                LibraryComponents.createContextualComponent("b", c -> String.valueOf(c.getApplicationInfo().targetSdkVersion))};
        ComponentContainer container = new ComponentContainer() {
            public <T> T get(Class<T> type) {
                return type.cast(RuntimeEnvironment.getApplication());
            }

            public <T> Set<T> setOf(Class<T> type) {
                Set<T> set = new LinkedHashSet<>();
                // Each library's factory runs with this container, so b reads the application
                // through get; LinkedHashSet keeps a ahead of b.
                for (Component<?> library : libraries) set.add(type.cast(library.getFactory().create(this)));
                return set;
            }
        };
        // kotlin is registered on the shared controller and appears after the library components
        // in the code.
        HeartBeatController.getInstance().register("kotlin", LibraryVersionReader.readVersion());
        HeartBeatInfo info = HeartBeatInfoImpl.createComponent().getFactory().create(container);
        // Entries take the form name/version and are joined by single spaces.
        assertEquals("a/1 b/34 kotlin/" + kotlin.KotlinVersion.CURRENT, info.getHeartBeatCode());
    }

    @Test
    public void savedStateBundlesSurviveAParcel() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle bundle = new Bundle();
        bundle.putString("text", "rose");
        state.states.put("editor", bundle);
        state.states.put("empty", new Bundle());
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel to the start, since reading from the write position would find
        // nothing.
        parcel.setDataPosition(0);
        ExtendableSavedState read = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        assertEquals(2, read.states.size());
        assertEquals("rose", read.states.get("editor").getString("text"));
        // An empty bundle survives as its own entry rather than being dropped.
        assertTrue(read.states.get("empty").isEmpty());
    }

    @Test
    public void tokensAreEqualByText() {
        assertEquals(new Token("t1"), new Token("t1"));
        assertEquals(new Token("t1").hashCode(), new Token("t1").hashCode());
        assertNotEquals(new Token("t1"), new Token("t2"));
        // A String with the same text is not equal, so equality also checks the type.
        assertNotEquals(new Token("t1"), "t1");
        assertEquals("Token{token=t1}", new Token("t1").toString());
    }
}
