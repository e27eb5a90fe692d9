/*
 * Checks the Mono for Android logging when MainActivity is launched and a ContactFragment is
 * constructed. Runtime.register and TypeManager.Activate log to the "monodroid" tag, and the test
 * expects exactly four messages in order: each peer registers its managed type with its method
 * count, then activates it. The regexes accept any namespace and assembly, while the activated
 * Java class name must match exactly.
 */
package md53ccfbaef64aa731b453dfec31f5b6d7c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import md50caff6f59c33f86a7bdce8ce9146ffa6.ContactFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchRegistersAndActivatesBothPeers() {
        // Building the activity must register MainActivity's managed type before activating it,
        // since Activate throws for an unregistered type.
        Robolectric.buildActivity(MainActivity.class).get();
        new ContactFragment();

        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("monodroid")) {
            messages.add(item.msg);
        }
        // Each peer registers its own managed type with its whole method table, then activates it.
        String[] expected = {
                "Registered \\S+\\.MainActivity, \\S+ \\(5 methods\\)",
                "Activated \\S+\\.MainActivity, \\S+ for " + MainActivity.class.getName(),
                "Registered \\S+\\.ContactFragment, \\S+ \\(2 methods\\)",
                "Activated \\S+\\.ContactFragment, \\S+ for " + ContactFragment.class.getName()};
        // The size check rejects extra registrations or activations as well as missing ones.
        assertEquals(expected.length, messages.size());
        for (int i = 0; i < expected.length; i++) {
            // The actual message is the failure text, so a mismatch shows what was logged.
            assertTrue(messages.get(i), messages.get(i).matches(expected[i]));
        }
    }
}
