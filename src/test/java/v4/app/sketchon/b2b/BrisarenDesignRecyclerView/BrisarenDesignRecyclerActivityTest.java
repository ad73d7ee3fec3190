package v4.app.sketchon.b2b.BrisarenDesignRecyclerView;

import static org.junit.Assert.assertEquals;
import static v4.app.sketchon.b2b.BrisarenDesignRecyclerView.FeedHost.cards;
import static v4.app.sketchon.b2b.BrisarenDesignRecyclerView.FeedHost.signedIn;

import android.app.Activity;
import android.content.Intent;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.recyclerview.widget.RecyclerView;
import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;

@RunWith(RobolectricTestRunner.class)
public class BrisarenDesignRecyclerActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private static Activity shown(Activity screen, int count) {
        AppHost.waitUntil(() -> cards(screen).size() == count);
        return screen;
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.listTitle_tv)).getText().toString();
    }

    @Test
    public void eachFeedOpensWithItsTitleAndPages() throws Exception {
        MainMenu menu = signedIn("free");
        menu.findViewById(R.id.main_menu_foryou).performClick();
        assertEquals(Arrays.asList(1, 3, 7, 8), cards(shown(AppHost.next(menu), 4)));
        menu.findViewById(R.id.main_menu_brisaren).performClick();
        Activity brisaren = shown(AppHost.next(menu), 6);
        assertEquals("Brisaren Artist", title(brisaren));

        Object[][] feeds = {
                {"artist", null, null, Arrays.asList(1, 2, 3, 4, 5, 6)},
                {"md", "MD_type", "monthly", Arrays.asList(2, 5)},
                {"category", "categoryId", "5", Arrays.asList(3, 7)},
                {"popular", null, null, Arrays.asList(8, 1, 5, 2, 3, 6, 10, 12, 4, 7)},
        };
        for (Object[] feed : feeds) {
            Intent intent = new Intent(menu, BrisarenDesignRecyclerActivity.class).putExtra("type", (String) feed[0]).putExtra("title", "T " + feed[0]);
            if (feed[1] != null) intent.putExtra((String) feed[1], (String) feed[2]);
            List<?> expected = (List<?>) feed[3];
            Activity screen = shown(AppHost.launch(BrisarenDesignRecyclerActivity.class, intent), expected.size());
            assertEquals(expected, cards(screen));
            assertEquals("T " + feed[0], title(screen));
        }

        Activity latest = shown(AppHost.launch(BrisarenDesignRecyclerActivity.class,
                new Intent(menu, BrisarenDesignRecyclerActivity.class).putExtra("type", "latest").putExtra("title", "Latest")), 10);
        ScrollView scroller = (ScrollView) ((RecyclerView) latest.findViewById(R.id.mainContentsRecyclerView)).getChildAt(0);
        scroller.scrollTo(0, scroller.getChildAt(0).getHeight());
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), cards(shown(latest, 12)));
        assertEquals(Arrays.asList("GET /app/designs/latest", "GET /app/designs/latest"),
                AppHost.backend.requests.stream().filter(r -> r.contains("latest")).collect(java.util.stream.Collectors.toList()));
    }
}
