// Stand-in for Share2 (not served): builds an ACTION_SEND intent and starts the system chooser.
package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;

/** Shares text through the apps that take ACTION_SEND. */
public class Share2 {
    private final Activity activity;
    private final String contentType;
    private final String textContent;

    private Share2(Builder builder) {
        activity = builder.activity;
        contentType = builder.contentType;
        textContent = builder.textContent;
    }

    public void shareBySystem() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(contentType);
        send.putExtra(Intent.EXTRA_TEXT, textContent);
        activity.startActivity(Intent.createChooser(send, null));
    }

    public static class Builder {
        private final Activity activity;
        private String contentType = "text/plain";
        private String textContent;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The MIME type of what is shared, such as "text/plain". */
        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
