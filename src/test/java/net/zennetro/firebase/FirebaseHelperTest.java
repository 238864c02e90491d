/*
 * Checks that FirebaseHelper.sendTopic adds the "tester" topic when developer.txt exists in the
 * FileFactory base directory, which is the file ApplicationVars.isDeveloper looks for, and removes
 * the topic again once the file is deleted, while "googleplay" stays.
 */
package net.zennetro.firebase;

import com.google.firebase.messaging.FirebaseMessaging;

import net.zennetro.picosweet.util.FileFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirebaseHelperTest {

    Set<String> topics() {
        return new HashSet<>(FirebaseMessaging.getInstance().getTopics());
    }

    @Test
    public void testerTopicFollowsDeveloperFile() throws Exception {
        // the app's start subscribed the topics of a non-developer
        assertEquals(new HashSet<>(Arrays.asList("googleplay")), topics());
        File developer = new File(new FileFactory(RuntimeEnvironment.getApplication()).baseDir(), "developer.txt");
        // createNewFile returns false when the file already exists, so the assertion also rules
        // out a file left over from another test.
        assertTrue(developer.createNewFile());

        FirebaseHelper.sendTopic();
        assertEquals(new HashSet<>(Arrays.asList("googleplay", "tester")), topics());

        // Deleting the file before the last sendTopic checks the way back; a later test would
        // otherwise still see the device as a developer's.
        assertTrue(developer.delete());
        FirebaseHelper.sendTopic();
        assertEquals(new HashSet<>(Arrays.asList("googleplay")), topics());
    }
}
