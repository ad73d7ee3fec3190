package v4.app.sketchon.b2b.BrisarenDesignRecyclerView;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

// What the feed tests share: a signed-in MainMenu (the prefs Login and the API root StartApp leave behind, on a plan the account
// holds or buys) and the cards a screen shows.
public final class FeedHost {

    public static MainMenu signedIn(String plan) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("user_token_cash00", 0).edit().putString("user_token_cash_XML00", "feed-token").commit();
        app.getSharedPreferences("user_id_cash00", 0).edit().putString("user_id_cash_XML00", "feeder@example.com").commit();
        StartApp.apiBaseUrl = AppHost.backend.apiBaseUrl();
        MainMenu menu = AppHost.launch(MainMenu.class, new android.content.Intent(app, MainMenu.class));
        return plan.equals(AppHost.backend.account("loginId", "feeder@example.com").get("productCode").getAsString()) ? menu : AppHost.buy(menu, plan);
    }

    // The design ids of the cards shown, in order (each card's description starts "Design <id>").
    public static List<Integer> cards(Activity screen) {
        List<Integer> ids = new ArrayList<>();
        for (View v : views(screen.getWindow().getDecorView(), R.id.img_box_description, new ArrayList<>())) {
            Matcher m = Pattern.compile("Design (\\d+)").matcher(((TextView) v).getText());
            if (m.find()) ids.add(Integer.parseInt(m.group(1)));
        }
        return ids;
    }

    public static List<View> views(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), id, found);
        }
        return found;
    }

    // The view with this id inside the card of design `designId`.
    public static View inCard(Activity screen, int designId, int id) {
        for (View v : views(screen.getWindow().getDecorView(), R.id.img_box_description, new ArrayList<>())) {
            if (((TextView) v).getText().toString().startsWith("Design " + designId + " ")) return ((View) v.getParent()).findViewById(id);
        }
        throw new AssertionError("no card for design " + designId);
    }
}
