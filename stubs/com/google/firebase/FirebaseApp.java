// Stand-in for the Firebase class com.google.firebase.FirebaseApp (not shipped; a push service).
// initializeApp gives back the one app instance; there is no server behind it.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp mInstance;

	private FirebaseApp() {}

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (mInstance == null) {
			mInstance = new FirebaseApp();
		}
		return mInstance;
	}
}
