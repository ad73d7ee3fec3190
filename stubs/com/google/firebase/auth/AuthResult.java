// Stand-in for Firebase Auth's AuthResult (never produced here).
package com.google.firebase.auth;

public interface AuthResult {
}
