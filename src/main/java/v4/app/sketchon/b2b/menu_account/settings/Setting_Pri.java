package v4.app.sketchon.b2b.menu_account.settings;

//privacy policy: the terms page's screen on its own page
public class Setting_Pri extends Setting_Term {
    @Override
    String page() {
        return "/public/pop/privacy";
    }
}
