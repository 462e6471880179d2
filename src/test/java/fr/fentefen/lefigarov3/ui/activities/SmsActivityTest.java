package fr.fentefen.lefigarov3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import fr.fentefen.lefigarov3.launch.Device;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A conversation story. */
@RunWith(RobolectricTestRunner.class)
public class SmsActivityTest {

    /**
     * The view is already opened by the caller; only the consent notice is handled here, and only
     * if it shows.
     */
    private static Device open(Device device) throws Exception {
        if (device.find("Tout accepter") != null) device.tap("Tout accepter");
        return device;
    }

    @Test
    public void deepLinkShowsTheConversation() throws Exception {
        List<String> texts = open(new Device().view("cuisine://sms/42")).texts();
        assertTrue(texts.toString(), texts.contains("Léa"));
        assertTrue(texts.toString(), texts.contains("Ce soir, on cuisine quoi ?"));
        assertTrue(texts.toString(), texts.contains("Une tarte Tatin, elle est prête en une heure."));
    }

    @Test
    public void pushOpensTheConversationUnderItsTitle() throws Exception {
        // The push path passes the conversation id as a long under "convo_id" and the title to
        // show under "push_title".
        List<String> texts = open(new Device().start(new Intent(RuntimeEnvironment.getApplication(), SmsActivity.class)
                .putExtra("convo_id", 42L).putExtra("push_title", "Le dîner de Léa"))).texts();
        assertTrue(texts.toString(), texts.contains("Le dîner de Léa"));
        assertTrue(texts.toString(), texts.contains("Ce soir, on cuisine quoi ?"));
    }

    @Test
    public void unknownConversationStaysEmpty() throws Exception {
        Device device = open(new Device().view("cuisine://sms/7"));
        assertEquals(SmsActivity.class, device.top().getClass());
        // An unknown conversation keeps SmsActivity on top but shows none of the story's messages.
        assertTrue(device.texts().toString(), !device.texts().contains("Léa"));
    }
}
