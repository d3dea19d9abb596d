// Stand-in for the Hyphenate chat SDK (cannot run here): EMCustomMessageBody.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/** A custom message's content: an event name and string parameters. */
public class EMCustomMessageBody extends EMMessageBody {
    private final String event;
    private Map<String, String> params = new HashMap<>();

    public EMCustomMessageBody(String event) {
        this.event = event;
    }

    public String event() {
        return event;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /** The recipient gets its own parameters, so what one side changes stays on that side. */
    @Override
    EMMessageBody copy() {
        EMCustomMessageBody body = new EMCustomMessageBody(event);
        body.setParams(new HashMap<>(params));
        return body;
    }
}
