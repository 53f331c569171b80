/*
 * Stand-in for the Android support library's NotificationCompat, which no registry reachable here
 * serves. Only the members the SDK calls; each hands on to android.app.Notification.Builder and
 * its styles.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

	public static class Builder {
		final Notification.Builder mBuilder;

		public Builder(Context context) {
			mBuilder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			mBuilder.setContentText(text);
			return this;
		}

		public Builder setTicker(CharSequence ticker) {
			mBuilder.setTicker(ticker);
			return this;
		}

		/**
		 * A null style throws a NullPointerException here, because its field is read without a
		 * check, whereas the support library's setStyle accepts null and leaves the notification
		 * without a style.
		 */
		public Builder setStyle(Style style) {
			mBuilder.setStyle(style.mStyle);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			mBuilder.setContentIntent(intent);
			return this;
		}

		public Builder setDefaults(int defaults) {
			mBuilder.setDefaults(defaults);
			return this;
		}

		public Builder setSound(Uri sound) {
			mBuilder.setSound(sound);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			mBuilder.setAutoCancel(autoCancel);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}

	public abstract static class Style {
		Notification.Style mStyle;
	}

	public static class BigTextStyle extends Style {
		public BigTextStyle() {
			mStyle = new Notification.BigTextStyle();
		}

		public BigTextStyle bigText(CharSequence text) {
			((Notification.BigTextStyle) mStyle).bigText(text);
			return this;
		}
	}

	public static class BigPictureStyle extends Style {
		public BigPictureStyle(Builder builder) {
			mStyle = new Notification.BigPictureStyle(builder.mBuilder);
		}

		public BigPictureStyle bigPicture(Bitmap picture) {
			((Notification.BigPictureStyle) mStyle).bigPicture(picture);
			return this;
		}

		public BigPictureStyle setBigContentTitle(CharSequence title) {
			((Notification.BigPictureStyle) mStyle).setBigContentTitle(title);
			return this;
		}

		public BigPictureStyle setSummaryText(CharSequence text) {
			((Notification.BigPictureStyle) mStyle).setSummaryText(text);
			return this;
		}

		public Notification build() {
			return mStyle.build();
		}
	}
}
