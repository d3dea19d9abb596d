// Stand-in for the Hyphenate chat SDK (cannot run here): EMMessageBody.
package com.hyphenate.chat;

/** The content of a message. */
public abstract class EMMessageBody {
    /** The body the recipient's copy of a message carries. */
    abstract EMMessageBody copy();
}
