/*
 * Turns reminder alarms into notifications. onReceive reads the alarm type extra set by
 * ReminderManager. The long-time-no-see type posts a fixed notification that opens HomeActivity.
 * The booking type acts only when the my-booking notification preference is on: it finds the
 * persisted reservation whose confirmation number equals the alarm's id and posts a notification
 * that opens that booking's details. Booking notifications and ReminderManager derive their ids by
 * the same rule, so one booking maps to one alarm and one notification.
 */
package fr.calnevia.campanile.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.LouvreSharedPreferences;
import fr.calnevia.campanile.utils.PersistedResorts;

public class AlarmReceiver extends BroadcastReceiver {

    // this method is called when the alarm goes off - show the notification.
    @Override
    public void onReceive(Context context, Intent intent) {
        ALog.e(AlarmReceiver.class, "reminder onReceive()");

        try {
            // A missing type extra gives 0, which matches neither alarm type, so nothing is shown.
            int type = intent.getIntExtra(ReminderManager.TYPE, 0);

            if (type == ReminderManager.LONG_TIME_NO_SEE_ALARM) {
                createNotification(context, type);
            } else if (type == ReminderManager.BOOKING_REMINDER_ALARM) {
                if (LouvreSharedPreferences.getBooleanPreference(context, HomeActivity.NOTIFICATION_MY_BOOKING, false)) {
                    // -1 stands in when the extra is absent.
                    long nameId = intent.getLongExtra(ReminderManager.OBJECT, -1);

                    //show notification only for the right booking
                    PersistedResorts persistedResorts = PersistedResorts.getCurrent(context);
                    for (Reservation reservation : persistedResorts.reservations) {
                        // A confirmation number that does not parse as a long throws
                        // NumberFormatException; the catch below logs it, and the remaining
                        // reservations are not checked.
                        if (Long.parseLong(reservation.confirmationNo) == nameId) {
                            String resortName = persistedResorts.getResortWithCode(reservation.resortCode).fullName();
                            //show notification for reservation
                            createNotification(context, type, reservation, resortName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ALog.e(AlarmReceiver.class, "onReceive() exception:", e);
        }
    }

    public void createNotification(Context context, int type) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The request code is the alarm type, and FLAG_UPDATE_CURRENT reuses any pending intent
        // already registered under it.
        PendingIntent pending = PendingIntent.getActivity(context, type, new Intent(context, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)
            .setContentTitle(context.getText(R.string.reminder_message_title))
            .setContentText(context.getText(R.string.reminder_message_long_time))
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentIntent(pending)
            .setAutoCancel(true).build();
        // Posting under the type as id replaces an earlier long-time-no-see notification rather
        // than adding a second.
        nm.notify(type, notification);
    }

    public void createNotification(Context context, int type, Reservation reservation, String title) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(HomeActivity.SHOULD_RUN_BOOKING_DETAILS, true);
        intent.putExtra(HomeActivity.BOOKING_DETAILS_DATA, reservation);

        // A request code per booking keeps each notification's extras apart; with one shared code,
        // FLAG_UPDATE_CURRENT would overwrite the reservation carried by an earlier notification.
        PendingIntent pending = PendingIntent.getActivity(context, getRequestCodeForAlarm(reservation.confirmationNo), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String text = context.getString(R.string.reminder_message_booking);
        // The kiosk wording is used only when the reservation has a resort code and the int
        // preference stored under that code is above 0; a missing preference reads as -1.
        if (!TextUtils.isEmpty(reservation.resortCode) && LouvreSharedPreferences.getIntPreference(context, reservation.resortCode, -1) > 0) {
            text = context.getString(R.string.reminder_message_booking_with_kiosk);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(context.getText(R.string.reminder_message_title)).bigText(title + text))
            .setContentTitle(context.getText(R.string.reminder_message_title))
            .setContentText(title + text)
            .setTicker(title + text)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentIntent(pending)
            .setAutoCancel(true);

        nm.notify(getRequestCodeForAlarm(reservation.confirmationNo), builder.build());
    }

    /**
     * Narrows a numeric confirmation number to an int for use as request code and notification id.
     * Values in int range pass through, and larger ones keep their remainder modulo 100000000,
     * e.g. 12345678901 gives 45678901. Non-numeric input throws NumberFormatException.
     */
    public int getRequestCodeForAlarm(String nameId) {
        long alarmCode = Long.parseLong(nameId);
        if ((alarmCode >= Integer.MIN_VALUE) && (alarmCode <= Integer.MAX_VALUE)) {
            return (int) alarmCode;
        } else { // value does not fit in an int
            return (int) (alarmCode % 100000000);
        }
    }
}
