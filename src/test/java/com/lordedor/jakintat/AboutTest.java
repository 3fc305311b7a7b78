/*
 * Robolectric test of About on AppTest's setup. It opens the screen, checks the header title,
 * clicks e-mail, share and back in turn, and checks the intent each click started.
 */
package com.lordedor.jakintat;

import static com.lordedor.jakintat.SettingTest.next;
import static com.lordedor.jakintat.SettingTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** Issue 6, job 9: About, opened from Home's menu. */
public class AboutTest extends AppTest {

    /** Its title; e-mail the company and share the app, each through a chooser; back to Home. */
    @Test
    public void emailsSharesAndGoesBack() {
        About screen = open(About.class, new Intent(app, About.class));
        assertEquals(screen.getString(R.string.SM6), text(screen, R.id.TVJudul));
        screen.findViewById(R.id.TVEmail).performClick();
        // Each chooser is taken off the started-activity queue right after its click, so the share
        // check sees its own chooser.
        Intent email = sent(screen);
        assertEquals("message/rfc822", email.getType());
        assertEquals("info@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        screen.findViewById(R.id.TVShare).performClick();
        Intent share = sent(screen);
        assertEquals("text/plain", share.getType());
        assertEquals(screen.getString(R.string.AboutShareBody), share.getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.BTBack).performClick();
        next(screen, Home.class);
    }

    /** The message a chooser the screen started last offers to send. */
    private static Intent sent(About screen) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next one
        // started.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The message itself travels inside the chooser as EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
