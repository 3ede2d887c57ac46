// Stand-in for the support library's NotificationCompat.Builder (shrunk name bg), onto Notification.Builder.
// The manifest targets SDK 23, so no notification channel is set.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class bg {

    private final Notification.Builder builder;

    public bg(Context context) {
        builder = new Notification.Builder(context);
    }

    // setContentTitle
    public bg a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    // setContentText
    public bg b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    // setTicker
    public bg c(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    // setSmallIcon
    public bg a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    // setDefaults (-1 is DEFAULT_ALL)
    public bg b(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    // setAutoCancel
    public bg a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    // setWhen
    public bg a(long when) {
        builder.setWhen(when);
        return this;
    }

    // setStyle
    public bg a(bf style) {
        builder.setStyle(style.style);
        return this;
    }

    // setContentIntent
    public bg a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    // build
    public Notification a() {
        return builder.build();
    }
}
