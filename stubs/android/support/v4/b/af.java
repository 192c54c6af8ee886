// Stand-in for the obfuscated support-library NotificationCompat (android.support.v4.b.af) with
// its builder af.d, handed on to the framework's Notification.Builder.
package android.support.v4.b;

import android.app.Notification;
import android.content.Context;

public class af {

    public static class d {
        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Small icon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Priority. */
        public d b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** build. */
        public Notification a() {
            return builder.build();
        }
    }
}
