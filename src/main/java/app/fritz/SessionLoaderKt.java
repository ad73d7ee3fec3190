/*
 * Static entry points that pass session loading to ModelPrefsKt, using either the app context or a
 * given one, and return null when no session is stored.
 */
package app.fritz;

import android.content.Context;

import api.Session;

public final class SessionLoaderKt {
  private SessionLoaderKt() {
}

  public static final Session getCurrentSession() {
    return ModelPrefsKt.loadCurrentSession();
  }

  public static final Session getSession(Context context) {
    return ModelPrefsKt.loadSession(context);
  }
}
