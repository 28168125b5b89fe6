/*
 * Manages separate alarms keyed by an integer id; each alarm makes this receiver post a
 * notification, with sound if requested. The static* methods queue Messages on the static Handler
 * made by initialize(), which then runs clearOldVersionLocalNotification, clearSchedule or
 * setSchedule on the handler's thread. The id serves as the PendingIntent request code, so each id
 * names its own alarm. Setting the same id again replaces its alarm, and clearSchedule with that
 * id cancels it. initialize() has to run before any static* call, and release() clears the shared
 * context and handler.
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

public class LocalPush extends BroadcastReceiver{
	/**
	 * コンストラクタ
	 */
	public LocalPush() {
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
	
	static Context _context;
	
	/**
	 * Static and shared across instances; it is null before initialize() and after release(), and
	 * static* calls throw NullPointerException during that time.
	 */
	static Handler _messageHandler;
	public static final int CALLFUNC_CLEAROLDVERSIONLOCALNOTIFICATION = 0;
	public static final int CALLFUNC_CLEARSCHEDULE = 1;
	public static final int CALLFUNC_SETSCHEDULE = 2;
	
	protected void createMessageHandler() {
		_messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CALLFUNC_CLEAROLDVERSIONLOCALNOTIFICATION:
					clearOldVersionLocalNotification();
					break;
				case CALLFUNC_CLEARSCHEDULE:
					clearSchedule((Integer)msg.obj);
					break;
				case CALLFUNC_SETSCHEDULE:
					Object[] objs = (Object[])msg.obj;
					// staticSetSchedule packs {id, time, message, repeat, sound} as boxed values
					// in this order, and these casts depend on that order.
					setSchedule((Integer)objs[0], (String)objs[1], (String)objs[2], (Boolean)objs[3], (Boolean)objs[4]);
					break;
				}
			}
		};
	}
	
    public static void staticClearOldVersionLocalNotification() {
		Message msg = new Message();
		msg.what = CALLFUNC_CLEAROLDVERSIONLOCALNOTIFICATION;
		_messageHandler.sendMessage(msg);
    }
    public static void staticClearSchedule(int id) {
		Message msg = new Message();
		msg.what = CALLFUNC_CLEARSCHEDULE;
		msg.obj = id;
		_messageHandler.sendMessage(msg);
    }
    public static void staticSetSchedule(int id, String time, String message, boolean repeat, boolean sound) {
		Message msg = new Message();
		msg.what = CALLFUNC_SETSCHEDULE;
		Object[] objs = {id, time, message, repeat, sound};
		msg.obj = objs;
		_messageHandler.sendMessage(msg);
    }
	
	/** 昔版のローカル通知の削除
	 */
	public void clearOldVersionLocalNotification() {
		AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);	
		// Targets LocalNotification with request code 0 and no extras; since extras take no part
		// in PendingIntent matching, this matches the alarm that LocalNotification sets and
		// cancels it.
		Intent intent = new Intent(_context, LocalNotification.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(_context  , 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingIntent);
		// Cancelling the PendingIntent as well as the alarm removes the registered token itself,
		// not only its scheduled delivery.
		pendingIntent.cancel();
	}
	
	/** ローカル通知の削除
	 * 
	 * @param id
	 */
	public void clearSchedule(int id) {
		AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);	
		Intent intent = new Intent(_context, LocalPush.class);
		// The id must equal the one given to setSchedule, or a different PendingIntent is built
		// and the real alarm stays.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingIntent);
		pendingIntent.cancel();
	}
	
	/** ローカル通知の設定
	 * 
	 * @param id
	 * @param time
	 * @param message
	 * @param repeat
	 * @param sound
	 */
	public void setSchedule(int id, String time, String message, Boolean repeat, Boolean sound) {
	    //AlarmManagerで時間が来たら
        Intent intent =new Intent(_context, LocalPush.class);
        intent.putExtra("msg",message);
        // Stored as a primitive so that onReceive can read it with getBooleanExtra; sound and
        // repeat must be non-null, since both are unboxed in this method.
        intent.putExtra("sound", sound.booleanValue());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        try {
            // If parsing fails, no alarm is set.
            Date date = DateFormat.getDateTimeInstance().parse(time);
            cal.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
		AlarmManager am =(AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		if (repeat) {
			// Example: a time of 08:00 with repeat true fires at 08:00 on that day and then about
			// every 24 hours, until clearSchedule(id) cancels it.
			am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() , AlarmManager.INTERVAL_DAY, pendingIntent);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() , pendingIntent);
		}
		Log.d("LocalPush", "setAlarm: " + cal.getTime());	
	}
	
	public void onReceive(Context context, Intent intent){
		String msg = intent.getStringExtra("msg");
		boolean sound = intent.getBooleanExtra("sound", false);
		
		Intent cIntent = new Intent(context, UnisonActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, cIntent, 0);
		
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	    builder.setContentIntent(contentIntent);
	    builder.setTicker(msg);
	    builder.setSmallIcon(R.drawable.icon);
	    builder.setContentTitle("ユニゾンリーグ");
	    builder.setContentText(msg);
	    builder.setWhen(System.currentTimeMillis());

	    int defaults = Notification.DEFAULT_LIGHTS;
	    // Lights are always on; sound is added only when the alarm was set with sound true, and a
	    // missing extra reads as false.
	    if (sound)    defaults |= Notification.DEFAULT_SOUND;
	    builder.setDefaults(defaults);
	    builder.setAutoCancel(true);
	    
	    NotificationManager  notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	    // LocalNotification uses this same notification id, so a new notification from either
	    // receiver replaces the one currently shown.
	    notificationmanager.notify(jp.co.pelvimex.lib.R.string.app_name, builder.build());
	}
}
