/*
 * Schedules, queries and cancels the alarms that AlarmReceiver handles. Each alarm is a broadcast
 * PendingIntent carrying the alarm type and, for bookings, the booking id. The long-time-no-see
 * alarm uses its type as request code, and a booking alarm uses a code derived from its id.
 * Cancelling rebuilds the same intent and code so the system matches the scheduled PendingIntent.
 * One shared instance holds the context and AlarmManager.
 */
package fr.calnevia.campanile.reminder;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import fr.calnevia.campanile.utils.ALog;

import java.util.Calendar;
import java.util.Date;

public class ReminderManager {
    public final static String TYPE = "alarm_type";
    public final static String OBJECT = "alarm_object";
    public final static int LONG_TIME_NO_SEE_TIME = 20;
    public final static int LONG_TIME_NO_SEE_ALARM = 1;
    public final static int BOOKING_REMINDER_ALARM = 2;

    private static ReminderManager instance;

    private final Context context;
    private final AlarmManager alarmManager;

    protected ReminderManager(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Lazily creates the shared instance; the context from the first call is kept and later
     * context arguments are ignored.
     */
    public static ReminderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderManager(context);
        }
        return instance;
    }

    public boolean createReminder(int alarmType) {
        ALog.d(ReminderManager.class, "createReminder()");

        try {
            // Any failure while scheduling is logged and reported as false rather than thrown.
            this.alarmManager.set(AlarmManager.RTC_WAKEUP, getAlarmTimeStamp(alarmType), getPendingIntentForReminderType(alarmType));
            return true;
        } catch (Exception e) {
            ALog.e(ReminderManager.class, "createReminder() error", e);
        }
        return false;
    }

    @SuppressLint("NewApi")
    public boolean createReminder(int alarmType, long nameId, Date date) {
        String dateStr = String.valueOf(date);
        ALog.d(ReminderManager.class, "createReminder() " + nameId + " at date " + dateStr);

        try {
            // From KitKat, set may deliver the alarm inexactly, so setExact keeps the computed
            // time; before KitKat, set is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.alarmManager.setExact(AlarmManager.RTC_WAKEUP, getAlarmTimeStamp(alarmType, date), getPendingIntentForReminderType(alarmType, nameId));
            } else {
                this.alarmManager.set(AlarmManager.RTC_WAKEUP, getAlarmTimeStamp(alarmType, date), getPendingIntentForReminderType(alarmType, nameId));
            }
            return true;
        } catch (Exception e) {
            ALog.e(ReminderManager.class, "createReminder() error: ", e);
            return false;
        }
    }

    public PendingIntent getPendingIntentForReminderType(int alarmType) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(TYPE, alarmType);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
        // scheduling the same type again replaces one alarm instead of adding another.
        return PendingIntent.getBroadcast(this.context, alarmType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent getPendingIntentForReminderType(int alarmType, long nameId) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(TYPE, alarmType);
        intent.putExtra(OBJECT, nameId);
        ALog.e("reminder intent code: " + alarmType + " nameId: " + nameId);
        // The request code comes from the booking id, so each booking has its own alarm, and
        // scheduling the same id again replaces it.
        return PendingIntent.getBroadcast(this.context, getRequestCodeForAlarm(nameId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public boolean isReminderRunning(int alarmType) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(TYPE, alarmType);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so a non-null result
        // means one with this request code and target already exists; extras play no part in the
        // match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, alarmType, intent, PendingIntent.FLAG_NO_CREATE);

        return pendingIntent != null;
    }

    /**
     * The long-time-no-see alarm fires 20 days from now; any other type gets the current time.
     */
    public long getAlarmTimeStamp(int alarmType) {
        Calendar calendar = Calendar.getInstance();
        if (alarmType == LONG_TIME_NO_SEE_ALARM) {
            calendar.add(Calendar.DAY_OF_MONTH, LONG_TIME_NO_SEE_TIME);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * For booking alarms, takes the booking time, moves back one day and sets the clock to 15:15,
     * keeping its seconds and milliseconds; e.g. a booking at 09:30 fires at 15:15 the day before.
     * Other types get the current time.
     */
    public long getAlarmTimeStamp(int alarmType, Date bookingTime) {
        final Calendar calendar = Calendar.getInstance();
        ALog.e("reminder time current time: " + calendar.getTimeInMillis());
        if (alarmType == BOOKING_REMINDER_ALARM) {
            calendar.setTime(bookingTime);
            calendar.add(Calendar.DATE, -1);
            calendar.set(Calendar.HOUR_OF_DAY, 15);
            calendar.set(Calendar.MINUTE, 15);
        }

        ALog.e("reminder time when the alarm goes off: " + calendar.getTimeInMillis() + " === " + calendar.getTime().toString());

        return calendar.getTimeInMillis();
    }

    public boolean removeReminderByNameId(int alarmType, long nameId) {
        ALog.d(ReminderManager.class, "removeReminderByNameId()");

        try {
            // Rebuilding the PendingIntent with the same derived request code lets
            // AlarmManager.cancel match the scheduled alarm.
            PendingIntent pendingIntent = getPendingIntentForReminderType(alarmType, nameId);
            alarmManager.cancel(pendingIntent);
            return true;
        } catch (Exception e) {
            ALog.e(ReminderManager.class, "removeReminderByNameId() error ", e);
        }
        return false;
    }

    public boolean removeReminder(int alarmType) {
        ALog.d(ReminderManager.class, "removeReminder()");
        try {
            Intent intent = new Intent(this.context, AlarmReceiver.class);
            intent.putExtra(TYPE, alarmType);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, alarmType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself as well makes isReminderRunning report false
            // afterwards.
            pendingIntent.cancel();
            return true;
        } catch (Exception e) {
            ALog.e(ReminderManager.class, "removeReminder() error ", e);
        }
        return false;
    }

    /**
     * Applies the same narrowing as AlarmReceiver.getRequestCodeForAlarm, e.g. 12345678901 gives
     * 45678901; the two must stay the same for alarm and notification ids to line up per booking.
     */
    public int getRequestCodeForAlarm(long nameId) {
        if ((nameId >= Integer.MIN_VALUE) && (nameId <= Integer.MAX_VALUE)) {
            return (int) nameId;
        } else { // value does not fit in an int
            return (int) (nameId % 100000000);
        }
    }
}
