// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseImageAdapterDelegate.
package com.hyphenate.easeui.delegate;

import com.hyphenate.chat.EMMessage;

/** Rows for IMAGE messages. */
public class EaseImageAdapterDelegate extends TypeAdapterDelegate {
    public EaseImageAdapterDelegate() {
        super(EMMessage.Type.IMAGE);
    }
}
