/*
 * Schedules reminder notifications relative to a stored first-start time and posts them when the
 * alarm fires. setFirstAlarm stores the start time through SQLHelper and calls setNextAlarm.
 * setNextAlarm takes the next reminder from getNextAlarmTime, moves night times into the day and
 * registers a wake-up broadcast to this receiver. onReceive shows the notification when the
 * broadcast carries a time and then schedules the following reminder, so each alarm chains to the
 * next until the reminder days run out.
 */
package com.lansaria.ttf2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lansaria.ttf.R;

import java.util.Calendar;

public class AlarmService extends BroadcastReceiver  
{
	private static final String NAME_TIME = "time";
	private static final String NAME_MESSAGE = "message";
	public static final int DB_INDEX_SHOW_DIALOG	= 2;
	private static final int DB_INDEX_FIRST_START	= 1;
	private static final int NOTIFY_ID = 0;
	private static final int REQUEST_CODE = 0;
	private static PendingIntent sender;
	private static int firstTime = 0;
	
	/**
	 * Gaps in days between reminders after the first one at two days: with a first start at T,
	 * reminders fall at T+2, T+7 and T+17 days.
	 */
	private static final int[] DaysAlarm = new int[]{5,10};
	private static long SecondsPerDay = 24*60*60;
	
	public static final boolean Debug = false;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Defaults to 0 when the extra is absent; then no notification is shown, but the next
		// alarm is still set.
		long currentTime = intent.getLongExtra(NAME_TIME, 0);
		
		if(TapTheFrog2Activity.TRACE) Log.i("TTF_am", "Service.onReceive: " + currentTime);
		if (currentTime > 0) 
		{
			doNotify(context, intent);
		}
		setNextAlarm(context);
	}
	
	private static PendingIntent getIntent(Context context, long time) 
	{
		Intent intent = new Intent(context, AlarmService.class);
		intent.putExtra(NAME_TIME, time);
		
		String message = context.getString(R.string.InvireMessage);
		intent.putExtra(NAME_MESSAGE, message);
		// The fixed request code plus FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for
		// this receiver, so only the latest time and message are carried.
		sender = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return sender;
	}
	
	//seconds delta from 1.1.1970
	private static long getNextAlarmTime(Context context)
	{
		float days;
		
		// A stored 0 is treated as no first start yet and replaced by the current time in seconds.
		firstTime = SQLHelper.readRecord(DB_INDEX_FIRST_START, context);
		
		if(firstTime == 0)
		{
			if(TapTheFrog2Activity.TRACE) Log.i("TTF_am", "first start");
			firstTime = (int)(System.currentTimeMillis()/1000L);
			SQLHelper.addOrUpdateRecord(DB_INDEX_FIRST_START, firstTime, context);
		}
		
		// This value is used only for logging.
		days = (float)(System.currentTimeMillis()/1000+10 - firstTime)/SecondsPerDay;
		if(TapTheFrog2Activity.TRACE) Log.i("TTF_am", "days: " + days);
		
		long nextTime = 0;
		long curTime = 0;
		
		nextTime = firstTime;
		nextTime+=2*SecondsPerDay;	//2 days after install
		
		curTime = Calendar.getInstance().getTimeInMillis()/1000;
		if(TapTheFrog2Activity.TRACE) Log.i("TTF_am", "curTime=" + curTime + ", nextTime=" + nextTime);
		
		// Steps through the reminder offsets until one is in the future. For example, at T+3 days
		// the 2-day slot is past, so 5 days are added and T+7 is returned; once T+17 is also past,
		// 0 is returned.
		for(int i = 0, k = 0; i < 10; i++)
		{
			if(nextTime > curTime)
			{
				if(TapTheFrog2Activity.TRACE) Log.i("TTF_am", "set next time: " + nextTime);
				return nextTime;
			}
			
			// all reminder days used up: no more alarms
			if(k >= DaysAlarm.length) return 0;
			
			int d = DaysAlarm[k];
			if(TapTheFrog2Activity.TRACE) Log.i("TTF_am", "add day: " + d);
			
			nextTime+=d*SecondsPerDay; k++;
		}
				
		return curTime + 10*SecondsPerDay;
	}
	
	public static void setFirstAlarm(Context context)
	{
		SQLHelper.addOrUpdateRecord(DB_INDEX_FIRST_START, (int)(System.currentTimeMillis()/1000L), context);
		setNextAlarm(context);
	}
	
	public static void setNextAlarm(Context context)
	{
		// Seconds become milliseconds; a 0 from getNextAlarmTime stays 0 and means no further
		// alarm.
		long time = getNextAlarmTime(context) * 1000;
		if(time == 0)
		{
			if(TapTheFrog2Activity.TRACE) Log.i("TTF_am", "skeep set alarm"); 
			return;
		}
		
		Time tm = new Time();
		tm.set(time);

		// Times before 10:00 or from 22:00 local time move forward 12 hours, so 23:00 becomes
		// 11:00 the next day and 08:00 becomes 20:00.
		if(tm.hour < 10 || tm.hour >= 22)
			time += SecondsPerDay/2*1000;
		
		long curTime = Calendar.getInstance().getTimeInMillis();
		// A past time resets the stored first start to now, so the next schedule counts its
		// reminders from this moment; the past time is still registered below.
		if(time < curTime) // Time in past
		{
			if(TapTheFrog2Activity.TRACE) Log.w("TTF_am", "negative alarm"); 
			curTime = System.currentTimeMillis()/1000L;
			SQLHelper.addOrUpdateRecord(DB_INDEX_FIRST_START, firstTime = (int)curTime, context);
		}
		
		float delta = (time/1000.0f - System.currentTimeMillis()/1000.0f)/SecondsPerDay;
		if (TapTheFrog2Activity.TRACE) Log.i("TTF_am", "----Set time: " + time + ", delta: " + delta);
			
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent intent = getIntent(context, time);
		
		// Cancels a matching earlier alarm before setting the new one, so only one reminder is
		// pending.
		am.cancel(intent);
		am.set(AlarmManager.RTC_WAKEUP, time, intent);
	}

	public static void cancelAlarm(Context context)
	{
		if(TapTheFrog2Activity.TRACE) Log.i("TTF_am", "cancelAlarm"); 
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Builds an intent for the same receiver and request code so that the pending reminder
		// matches; the time extra plays no part in the match.
		PendingIntent intent = getIntent(context, 0);
		am.cancel(intent);
	}
	
	public static void doNotify(Context context, Intent intent) 
	{
		if(TapTheFrog2Activity.TRACE) Log.i("TTF_am", "doNotify : " + TapTheFrog2Activity.activityActive);
		// No notification is posted while the game activity is active.
		if (TapTheFrog2Activity.activityActive) 
		{
			return;
		}
		
		// Sets the stored show-dialog record, which other code reads through DB_INDEX_SHOW_DIALOG.
		SQLHelper.addOrUpdateRecord(DB_INDEX_SHOW_DIALOG, 1, context);
		
		String str = context.getString(R.string.InvireMessage);
		String st = context.getString(R.string.app_name);
		if(intent != null) 
		{
			String mess = intent.getStringExtra(NAME_MESSAGE);
			// The message carried by the alarm intent takes precedence over the resource string.
			if(mess != null) str = mess; 
		}
		
		Intent resultIntent = new Intent(context, TapTheFrog2Activity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// setDefaults(-1) turns on all default sound, vibration and light settings.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_notify)
		.setAutoCancel(true)
		.setTicker(str)
		.setContentText(str)
		.setContentIntent(contentIntent)
		.setWhen(System.currentTimeMillis())
		.setContentTitle(st)
		.setDefaults(-1);
		
		Notification notification = builder.build();
		NotificationManager notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// A fixed id means a new reminder replaces one still in the notification shade.
		notifyManager.notify(NOTIFY_ID, notification);
	}
}
