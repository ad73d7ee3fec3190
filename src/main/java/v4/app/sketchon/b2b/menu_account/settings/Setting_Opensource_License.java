package v4.app.sketchon.b2b.menu_account.settings;

//open-source licences: the terms page's screen on its own page
public class Setting_Opensource_License extends Setting_Term {
    @Override
    String page() {
        return "/public/pop/opensource";
    }
}
