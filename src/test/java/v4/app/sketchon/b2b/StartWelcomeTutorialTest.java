/*
 * Checks that a first sign-in shows Start_Welcome_Tutorial, that its three pages are walked with
 * each page's button, and that the tutorial leads to MainMenu on the free plan. A later launch
 * through Login then goes straight to MainMenu.
 */
package v4.app.sketchon.b2b;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import v4.app.sketchon.b2b.login.LoginTest;

@RunWith(RobolectricTestRunner.class)
public class StartWelcomeTutorialTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private static void next(Activity tutorial, int button, int page) {
        // Clicks a page's button, then waits until the target page view is VISIBLE, because the
        // switch is not awaited by performClick.
        tutorial.findViewById(button).performClick();
        AppHost.waitUntil(() -> tutorial.findViewById(page).getVisibility() == View.VISIBLE);
    }

    @Test
    public void firstSignInShowsTheThreePagesOnceThenMainMenu() throws Exception {
        // signIn returns the Login activity, so AppHost.next yields the screen Login started after
        // the sign-in reply.
        Activity tutorial = AppHost.next(LoginTest.signIn("mina@example.com", "sketch1234"));
        assertEquals(Start_Welcome_Tutorial.class, tutorial.getClass());
        next(tutorial, R.id.start_welcome_1page_btn, R.id.start_welcome_2page);
        next(tutorial, R.id.start_welcome_2page_btn, R.id.start_welcome_3page);
        // The last page's button leaves the tutorial, so no page visibility is waited for here.
        tutorial.findViewById(R.id.start_welcome_3page_btn).performClick();
        assertEquals(MainMenu.class, AppHost.next(tutorial).getClass());
        assertEquals("free", MainMenu.subscriptionPlan);
        // The second pass through Login skips the tutorial, so it is shown only once.
        assertEquals(MainMenu.class, AppHost.next(LoginTest.openLogin()).getClass());
    }
}
