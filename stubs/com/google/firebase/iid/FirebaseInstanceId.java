// Stand-in for the Firebase class com.google.firebase.iid.FirebaseInstanceId (not shipped; a push
// service). Without a server no token is issued: getToken() is null.
package com.google.firebase.iid;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId mInstance = new FirebaseInstanceId();

	private FirebaseInstanceId() {}

	public static FirebaseInstanceId getInstance() {
		return mInstance;
	}

	public String getToken() {
		return null;
	}
}
