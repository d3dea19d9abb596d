// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseVoiceAdapterDelegate.
package com.hyphenate.easeui.delegate;

import com.hyphenate.chat.EMMessage;

/** Rows for VOICE messages. */
public class EaseVoiceAdapterDelegate extends TypeAdapterDelegate {
    public EaseVoiceAdapterDelegate() {
        super(EMMessage.Type.VOICE);
    }
}
