// Stand-in for Twitter Kit's TweetComposer (com.twitter.sdk.android.tweetcomposer), which is not
// served: opens the web tweet composer with the text, as the kit does when no Twitter app is
// installed. See README.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

    public static class Builder {
        private final Context context;
        private String text = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createWebIntent() {
            Uri uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon().appendQueryParameter("text", text).build();
            return new Intent(Intent.ACTION_VIEW, uri);
        }

        public void show() {
            Intent intent = createWebIntent();
            if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
