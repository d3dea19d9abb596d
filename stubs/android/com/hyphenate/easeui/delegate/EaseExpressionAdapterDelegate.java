// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseExpressionAdapterDelegate.
package com.hyphenate.easeui.delegate;

import com.hyphenate.chat.EMMessage;

/** Rows for text messages that carry a big expression. */
public class EaseExpressionAdapterDelegate extends TypeAdapterDelegate {
    /** The attribute that marks a text message as a big expression. */
    public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";

    public EaseExpressionAdapterDelegate() {
        super(EMMessage.Type.TXT);
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        return super.isForViewType(item, position) && item.getBooleanAttribute(MESSAGE_ATTR_IS_BIG_EXPRESSION, false);
    }
}
