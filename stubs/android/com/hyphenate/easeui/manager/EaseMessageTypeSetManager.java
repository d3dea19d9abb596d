// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseMessageTypeSetManager.
package com.hyphenate.easeui.manager;

import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate;
import com.hyphenate.easeui.delegate.EaseTextAdapterDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The message delegates the chat list draws rows with: each registered one in turn claims the
 * messages it draws, and the default one draws the rest.
 */
public class EaseMessageTypeSetManager {
    private static final EaseMessageTypeSetManager instance = new EaseMessageTypeSetManager();

    private final List<Class<? extends EaseMessageAdapterDelegate<?, ?>>> types = new ArrayList<>();
    private Class<? extends EaseMessageAdapterDelegate<?, ?>> defaultType = EaseTextAdapterDelegate.class;

    public static EaseMessageTypeSetManager getInstance() {
        return instance;
    }

    public synchronized EaseMessageTypeSetManager addMessageType(Class<? extends EaseMessageAdapterDelegate<?, ?>> type) {
        if (!types.contains(type)) {
            types.add(type);
        }
        return this;
    }

    public synchronized EaseMessageTypeSetManager setDefaultMessageType(Class<? extends EaseMessageAdapterDelegate<?, ?>> type) {
        defaultType = type;
        return this;
    }

    /** New delegates for one list: the registered ones in order, the default one last. */
    public synchronized List<EaseMessageAdapterDelegate<?, ?>> newDelegates() {
        List<EaseMessageAdapterDelegate<?, ?>> delegates = new ArrayList<>();
        List<Class<? extends EaseMessageAdapterDelegate<?, ?>>> all = new ArrayList<>(types);
        all.remove(defaultType);
        all.add(defaultType);
        for (Class<? extends EaseMessageAdapterDelegate<?, ?>> type : all) {
            try {
                delegates.add(type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create message delegate " + type.getName(), e);
            }
        }
        return delegates;
    }
}
