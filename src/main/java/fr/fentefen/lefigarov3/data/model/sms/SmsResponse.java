/*
 * Holds a conversation's messages; getMessages returns null if none were set.
 */
package fr.fentefen.lefigarov3.data.model.sms;

import java.util.List;

public class SmsResponse {

    private List<SmsMessage> messages;

    public List<SmsMessage> getMessages() {
        return messages;
    }
}
