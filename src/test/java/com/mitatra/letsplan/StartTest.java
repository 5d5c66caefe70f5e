/*
 * Builds MainActivity through Robolectric's full create, start and resume cycle, then reads the
 * intents it started from its shadow to check how the launcher routes in each login state.
 */
package com.mitatra.letsplan;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher shows the welcome screen when logged out and the home screen when logged in. */
public class StartTest extends AppTest {
    @Test
    public void loggedOutWelcomeLeadsToSignUpAndTerms() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        main.findViewById(R.id.SignUpButton).performClick();
        // getNextStartedActivity removes the intent it returns, so the terms check below sees only
        // the intent from the terms click, not the sign-up one.
        assertEquals(EnterPhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.TermsButton).performClick();
        assertEquals(Privacy_Policy.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInOpensHome() {
        login("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        // Once logged in, the launcher finishes itself after handing off to the home screen; in
        // the logged-out test it stays open.
        assertTrue(main.isFinishing());
    }
}
