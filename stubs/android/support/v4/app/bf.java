// Stand-in for the support library's NotificationCompat.BigTextStyle (shrunk name bf), onto Notification.BigTextStyle.
package android.support.v4.app;

import android.app.Notification;

public class bf {

    final Notification.BigTextStyle style = new Notification.BigTextStyle();

    // bigText
    public bf a(CharSequence text) {
        style.bigText(text);
        return this;
    }
}
