// Stand-in for the support library's shrunk notification compat class, which is served only
// under its real name. Its builder hands each call on to android.app.Notification.Builder.
package android.support.v7.app;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

public class n {

    public static class b {
        private final Notification.Builder builder;

        public b(Context context) {
            builder = new Notification.Builder(context);
        }

        // Title
        public b a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        // Text
        public b b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        // Small icon
        public b a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        // Large icon
        public b a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        // Time shown on the notification
        public b a(long when) {
            builder.setWhen(when);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
