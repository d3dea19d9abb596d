// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseUserProfileProvider.
package com.hyphenate.easeui.provider;

import com.hyphenate.easeui.domain.EaseUser;

/** Gives the kit's screens a user's nickname and avatar; null when it knows none. */
public interface EaseUserProfileProvider {
    EaseUser getUser(String username);
}
