/*
 * Taps through the app's first screens and its menu to Contact, checks which topics are listed,
 * then taps one and reads back the mail intent that was wrapped in a chooser and sent to other
 * apps.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import fr.fentefen.lefigarov3.launch.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contact from the menu: the help topics of a non-subscriber, each one a pre-filled mail to the app's contact address. */
@RunWith(RobolectricTestRunner.class)
public class CuisineContactFragmentTest {

    @Test
    public void topicOpensAPrefilledMail() throws Exception {
        Device device = new Device().launch().tap("Tout accepter").tap("Passer").tap("Menu").tap("Contact");
        assertTrue(device.texts().toString(), device.texts().contains("Restaurer un achat"));
        assertTrue(device.texts().toString(), device.texts().contains("Autre demande"));
        // The assertion message marks this topic as subscriber-only, so a freshly launched device
        // must not list it.
        assertFalse("subscribers only", device.texts().contains("Mon abonnement"));

        device.tap("Restaurer un achat");
        // The newest intent sent to other apps is the chooser, and the mail itself travels inside
        // it as EXTRA_INTENT.
        Intent chooser = device.otherApps.get(device.otherApps.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // SENDTO with a bare mailto: leaves the address to EXTRA_EMAIL, which must hold exactly
        // one address.
        assertEquals("mailto:", mail.getDataString());
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].contains("@"));
        assertEquals("Restaurer un achat", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body starts with the subject, then a blank line and a -- separator line; whatever
        // follows the separator is not checked.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Restaurer un achat\n\n--\n"));
    }
}
