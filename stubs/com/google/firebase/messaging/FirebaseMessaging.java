// Stand-in for the Firebase class com.google.firebase.messaging.FirebaseMessaging (not shipped; a
// push service). Subscribed topics are kept in memory only.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
	private static final FirebaseMessaging mInstance = new FirebaseMessaging();

	private final Set<String> mTopics = new HashSet<String>();

	private FirebaseMessaging() {}

	public static FirebaseMessaging getInstance() {
		return mInstance;
	}

	public synchronized void subscribeToTopic(String topic) {
		mTopics.add(topic);
	}

	public synchronized void unsubscribeFromTopic(String topic) {
		mTopics.remove(topic);
	}

	/** For the tests: the topics subscribed now. */
	public synchronized Set<String> getTopics() {
		return Collections.unmodifiableSet(new HashSet<String>(mTopics));
	}
}
