// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseTextAdapterDelegate.
package com.hyphenate.easeui.delegate;

import com.hyphenate.chat.EMMessage;

/** Rows for TXT messages. */
public class EaseTextAdapterDelegate extends TypeAdapterDelegate {
    public EaseTextAdapterDelegate() {
        super(EMMessage.Type.TXT);
    }
}
