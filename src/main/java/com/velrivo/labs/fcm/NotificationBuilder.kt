/*
 * Builds a notification from optional settings that fluent setters store in nullable fields, each
 * returning the same builder for chaining. Only build() uses them: it requires a channel name and,
 * on Oreo and later, first creates a channel under that id if none exists. It then copies each
 * field that was set onto a NotificationCompat builder and returns the result. The context is held
 * weakly and the notification manager is looked up once at construction, so the context must stay
 * alive until build() is called.
 */
package com.velrivo.labs.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.velrivo.labs.util.OsUtil
import java.lang.ref.WeakReference

class NotificationBuilder(context: Context) {

    /**
     * build() reads this with !!, so it throws if the context has been collected before then.
     */
    private val weakContext = WeakReference<Context>(context)

    /**
     * Null means the value was never set; build() skips such fields, which leaves
     * NotificationCompat's own defaults in place.
     */
    private var smallIcon: Int? = null
    private var title: String? = null
    private var content: String? = null
    private var channelName: String? = null
    private var channelDescription: String? = null
    private var intent: PendingIntent? = null
    private var visibility: Int? = null
    private var autoCancel: Boolean? = null
    /**
     * Stays null until the first addButton call creates it.
     */
    private var actions: MutableList<NotificationCompat.Action>? = null
    private var soundUri: Uri? = null

    private val notificationManager =
            weakContext.get()?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun setTitle(title: String): NotificationBuilder {
        this.title = title
        return this
    }

    fun setContent(content: String): NotificationBuilder {
        this.content = content
        return this
    }

    fun setChannelName(channelName: String): NotificationBuilder {
        this.channelName = channelName
        return this
    }

    fun setChannelDescription(description: String): NotificationBuilder {
        this.channelDescription = description
        return this
    }


    fun setIntent(intent: PendingIntent): NotificationBuilder {
        this.intent = intent
        return this
    }

    fun setVisibility(visibility: Int): NotificationBuilder {
        this.visibility = visibility
        return this
    }

    fun setSmallIcon(smallIcon: Int): NotificationBuilder {
        this.smallIcon = smallIcon
        return this
    }

    fun setAutoCancel(cancel: Boolean): NotificationBuilder {
        this.autoCancel = cancel
        return this
    }

    fun setSoundUri(uri: Uri): NotificationBuilder {
        this.soundUri = uri
        return this
    }

    /**
     * Actions are appended in the order given, and repeated calls add to them; duplicates are
     * kept, and a call with no arguments still creates an empty list.
     */
    fun addButton(vararg actions: NotificationCompat.Action): NotificationBuilder {
        if (this.actions == null) {
            this.actions = mutableListOf()
        }

        this.actions!!.addAll(actions)
        return this
    }

    fun build(): Notification {
        // Throws before any channel is touched, so a missing name never creates a channel.
        val channelName = channelName ?: throw IllegalArgumentException("Channel name must be given")

        // The channel is created here, where its name and description are both known, only on
        // Oreo and later, and only when no channel with that id exists yet.
        if (shouldCreateChannel(channelName)) {
            createChannel(channelName)
        }

        // The channel name doubles as the channel id here, which must match the id the channel was
        // created with.
        NotificationCompat.Builder(weakContext.get()!!, channelName).run {


            title?.let { setContentTitle(it) }

            content?.let { setContentText(it) }

            intent?.let { setContentIntent(it) }

            visibility?.let { setVisibility(it) }

            smallIcon?.let { setSmallIcon(it) }

            autoCancel?.let { setAutoCancel(it) }

            soundUri?.let { setSound(it) }

            actions?.forEach {
                addAction(it)
            }

            return build()
        }
    }

    private fun shouldCreateChannel(channelName: String): Boolean {
        // The version check runs first, so the Oreo-only channelExists is never reached on older
        // systems.
        return OsUtil.hasOreo() && !channelExists(channelName)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun channelExists(channelName: String): Boolean {
        return notificationManager.getNotificationChannel(channelName) != null
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(channelName: String) {
        // Created at minimum importance; since an existing id skips creation, a changed
        // description never updates a channel made earlier.
        val channel = NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_MIN)
        channel.description = channelDescription
        notificationManager.createNotificationChannel(channel)
    }

}
