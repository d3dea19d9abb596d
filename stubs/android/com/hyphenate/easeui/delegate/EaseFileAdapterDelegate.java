// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseFileAdapterDelegate.
package com.hyphenate.easeui.delegate;

import com.hyphenate.chat.EMMessage;

/** Rows for FILE messages. */
public class EaseFileAdapterDelegate extends TypeAdapterDelegate {
    public EaseFileAdapterDelegate() {
        super(EMMessage.Type.FILE);
    }
}
