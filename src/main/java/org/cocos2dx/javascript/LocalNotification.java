/*
 * Schedules a single alarm that makes this same receiver post a notification. The alarm is set
 * either at a parsed date-time (schedule) or at the next of three fixed daily league slots
 * (scheduleNextLeague). Senders use the static* methods, which queue a Message on the static
 * Handler made by initialize(); that handler then runs clear, scheduleLeague or schedule. Every
 * PendingIntent here targets this class with request code 0, and intent matching ignores extras,
 * so they all share one identity. A new schedule therefore replaces the pending alarm, and clear()
 * cancels whichever one is pending. When a league alarm fires, onReceive posts the notification
 * and books the following slot, which keeps the cycle going.
 */
package org.cocos2dx.javascript;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import my.com.pelrinia.ulen.R;

/**
 * Both schedules alarms and receives them. The system creates a fresh instance for each broadcast,
 * so onReceive uses the static context set by initialize(), or the application's when the process
 * was started for the alarm.
 */
public class LocalNotification extends BroadcastReceiver{
	/**
	 * コンストラクタ
	 */
	public LocalNotification() {
	}
	
	public void initialize(Context context) {
		_context = context;
		createMessageHandler();
	}
	
	public void release() {
		_context = null;
		_messageHandler.removeCallbacksAndMessages(null);
		_messageHandler = null;
	}
	
	/**
	 * Static so that receiver instances created by the system can reach the context from
	 * initialize(). scheduleNextLeague needs it non-null; onReceive sets it when it is not.
	 */
	static Context _context;
	
	/**
	 * Shared by all instances and replaced by each initialize(); static* calls throw
	 * NullPointerException while it is null, which is before initialize() and after release().
	 */
	static Handler _messageHandler;
	/**
	 * Codes for Message.what; CALLFUNC_CLEAR is also written into the "type" extra by clear() and
	 * schedule().
	 */
	public static final int CALLFUNC_CLEAR = 0;
	public static final int CALLFUNC_SCHEDULELEAGUE = 1;
	public static final int CALLFUNC_SCHEDULE = 2;
	
	protected void createMessageHandler() {
		_messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CALLFUNC_CLEAR:
					clear();
					break;
				case CALLFUNC_SCHEDULELEAGUE:
					scheduleLeague((Integer)msg.obj);
					break;
				case CALLFUNC_SCHEDULE:
					// staticSchedule packs {time, message} in this order, and the casts here
					// depend on it.
					Object[] objs = (Object[])msg.obj;
					schedule((String)objs[0], (String)objs[1]);
					break;
				}
			}
		};
	}
	
    public static void staticClear() {		
		Message msg = new Message();
		msg.what = CALLFUNC_CLEAR;
		_messageHandler.sendMessage(msg);
    }
    public static void staticScheduleLeague(int type) {		
		Message msg = new Message();
		msg.what = CALLFUNC_SCHEDULELEAGUE;
		msg.obj = type;
		_messageHandler.sendMessage(msg);
    }
    public static void staticSchedule(String time, String message) {
		Message msg = new Message();
		msg.what = CALLFUNC_SCHEDULE;
		Object[] objs = {time, message};
		msg.obj = objs;
		_messageHandler.sendMessage(msg);
    }
	
	/** ローカル通知の削除
	 */
	public void clear() {
		AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);	
		Intent intent = new Intent(_context, LocalNotification.class);
		// Extras take no part in PendingIntent matching, so this intent still matches the one
		// behind any alarm set by scheduleNextLeague or schedule, and cancel removes that alarm.
		intent.putExtra("mode","");
		intent.putExtra("msg","");
		intent.putExtra("type", CALLFUNC_CLEAR);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingIntent);
	}
	
	/** リーグ戦の通知
	 */	
	public void scheduleLeague(int type) {
		scheduleNextLeague(type);
	}
	
	public void scheduleNextLeague(int type) {
		Calendar nowCal = Calendar.getInstance();
		nowCal.getTime();
		int year = nowCal.get(Calendar.YEAR);
		int month = nowCal.get(Calendar.MONTH);
		int date = nowCal.get(Calendar.DATE);
		
		Calendar[] scheduleCals = new Calendar[]{
								Calendar.getInstance(),
								Calendar.getInstance(),
								Calendar.getInstance()
							};
		
		// Type 0 turns league alarms off: clear() cancels the shared alarm and no new alarm is
		// set.
		if (0 == type) {
			clear();
			return;			
		} else if (1 == type) {
			// 11:55,17:55,20:55で設定
			scheduleCals[0].set(year, month, date, 11, 55, 0);
			scheduleCals[1].set(year, month, date, 17, 55, 0);
			scheduleCals[2].set(year, month, date, 20, 55, 0);
		} else if (2 == type) {
			// 12:55,18:55,21:55で設定
			scheduleCals[0].set(year, month, date, 12, 55, 0);
			scheduleCals[1].set(year, month, date, 18, 55, 0);
			scheduleCals[2].set(year, month, date, 21, 55, 0);
		}
		
		// Picks the first slot later than now. Example for type 1 at 18:30: 11:55 and 17:55 have
		// passed and 20:55 is later, so index becomes 2 and the alarm is set for 20:55 today.
		int index = -1;
		// 次の時間を取得
		for (int i = 0; i < scheduleCals.length; ++i) {
			// set(year, month, date, hour, minute, second) keeps the milliseconds from
			// getInstance(), so they are zeroed here to land each slot exactly on the second.
			scheduleCals[i].set(Calendar.MILLISECOND, 0);
			int compare = scheduleCals[i].compareTo(nowCal);
			//未来ならば
			if(compare > 0){
				if(nowCal.getTime().getTime() < scheduleCals[i].getTime().getTime()){
					index = i;
					break;
				}
			}
		}
		
		// 今日の時間が全て過ぎていれば翌日の最初の時間
		if (-1 == index) {
			index = 0;
			// Example: type 1 at 21:00 finds no later slot, so the alarm goes to 11:55 on the next
			// day; add carries over into the month and year as needed.
			scheduleCals[0].add(Calendar.DATE, 1);
		}
		
	    //AlarmManagerで時間が来たら
        Intent intent =new Intent(_context, LocalNotification.class);
        intent.putExtra("mode","League");
        intent.putExtra("msg", "まもなくギルドバトルが始まります！");
        intent.putExtra("type", type);
        // FLAG_UPDATE_CURRENT writes these extras into the shared PendingIntent, so the alarm that
        // fires carries this mode and type.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP works in wall-clock time and wakes the device; because the PendingIntent is
        // shared, this replaces any earlier alarm from this class.
        am.set(AlarmManager.RTC_WAKEUP, scheduleCals[index].getTimeInMillis(), pendingIntent);
        Log.d("LocalNotification", "setAlarm: " + scheduleCals[index].getTime());
	}
	
	/** 通知
	 * 
	 * @param time
	 * @param msg
	 */
	public void schedule(String time, String msg) {
        Intent intent =new Intent(_context, LocalNotification.class);
        intent.putExtra("mode","Normal");
        intent.putExtra("msg",msg);
        // Mode Normal makes onReceive post the notification only, with no rescheduling; onReceive
        // reads the type only in League mode.
        intent.putExtra("type", CALLFUNC_CLEAR);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        try {
            // Parses with the default locale's date-time format. If parsing fails, no alarm is set.
            Date date = DateFormat.getDateTimeInstance().parse(time);
            cal.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
		AlarmManager am =(AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() , pendingIntent);
		Log.d("LocalNotification", "setAlarm: " + cal.getTime());	
	}
	
	public void onReceive(Context context, Intent intent){
		String msg = intent.getStringExtra("msg");
		
		Intent cIntent = new Intent(context, UnisonActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, cIntent, 0);
		
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	    builder.setContentIntent(contentIntent);
	    builder.setTicker(msg);
	    builder.setSmallIcon(R.drawable.icon);
	    builder.setContentTitle("ユニゾンリーグ");
	    builder.setContentText(msg);
	    builder.setWhen(System.currentTimeMillis());

	    builder.setDefaults(Notification.DEFAULT_LIGHTS);
	    builder.setAutoCancel(true);
	    
	    NotificationManager  notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	    // Every notification from this receiver and from LocalPush uses this same id with no tag,
	    // so a new one replaces the one still shown.
	    notificationmanager.notify(jp.co.pelvimex.lib.R.string.app_name, builder.build());
	    
	    
		String mode = intent.getStringExtra("mode");
		// ギルドバトルの通知
	    if ("League".equals(mode)) {
	    	// A missing type extra reads as 0, which makes scheduleNextLeague cancel the alarm
	    	// instead of booking a new one.
	    	int type = intent.getIntExtra("type", 0);
	    	if (_context == null) {
	    		_context = context.getApplicationContext();
	    	}
	    	// The fired slot has passed by now, so this picks the next one.
	    	scheduleNextLeague(type);
	    }
	}
}
