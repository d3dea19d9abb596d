// Stand-in for the Hyphenate chat SDK (cannot run here): EMGroupManager.
package com.hyphenate.chat;

/** Groups: the app creates and joins none, so there is nothing to load. */
public class EMGroupManager {
    /** Groups live in memory already; there is no store to load them from. */
    public void loadAllGroups() {
    }
}
