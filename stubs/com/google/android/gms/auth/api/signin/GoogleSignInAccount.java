// Stand-in for Google Sign-In's GoogleSignInAccount (never produced: sign-in never succeeds here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private GoogleSignInAccount() {
    }

    public String getIdToken() {
        return null;
    }
}
