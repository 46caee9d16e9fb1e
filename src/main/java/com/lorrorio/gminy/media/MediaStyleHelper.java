package com.lorrorio.gminy.media;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.lorrorio.gminy.R;

/**
 * Starts the radio notification for a media session: titled with the app name, shown on the lock
 * screen, opening the session's activity when tapped, and stopping playback when dismissed. The
 * caller adds its actions, style, icon and channel.
 */
public class MediaStyleHelper {

    public static NotificationCompat.Builder from(Context context, MediaSessionCompat mediaSession) {
        MediaControllerCompat controller = mediaSession.getController();
        return new NotificationCompat.Builder(context, context.getString(R.string.radio_notifications_channel_id))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(controller.getSessionActivity())
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    }
}
