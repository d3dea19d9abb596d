// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseLocationAdapterDelegate.
package com.hyphenate.easeui.delegate;

import com.hyphenate.chat.EMMessage;

/** Rows for LOCATION messages. */
public class EaseLocationAdapterDelegate extends TypeAdapterDelegate {
    public EaseLocationAdapterDelegate() {
        super(EMMessage.Type.LOCATION);
    }
}
