// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseVideoAdapterDelegate.
package com.hyphenate.easeui.delegate;

import com.hyphenate.chat.EMMessage;

/** Rows for VIDEO messages. */
public class EaseVideoAdapterDelegate extends TypeAdapterDelegate {
    public EaseVideoAdapterDelegate() {
        super(EMMessage.Type.VIDEO);
    }
}
