/*
 * Shows the options screen, where three on/off image buttons switch sound, vibration and a blind
 * setting. Each change is copied into MyService's static flags and saved to the "Option"
 * preferences on pause. While the screen exists it also listens for network broadcasts (invite,
 * join, reject, connection error), registered in onResume and unregistered in onDestroy. Receivers
 * post numbered messages to mHandler, which opens the invite dialog, starts the game as client,
 * refreshes the countdown or sends a refusal. The countdown runs in a DialogTime thread that
 * lowers the shared time field once a second until the MyService timer flags stop it or a newer
 * countdown replaces it.
 */
package com.quaroto.matchcard;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;
import java.util.List;

public class Option extends Activity {
	/**
	 * Static so the current choice can be read without an instance; loaded from preferences in
	 * onCreate and written back in onPause.
	 */
	protected static boolean optSound;
	protected static boolean optVibe;
	protected static boolean optBlind;

	private Bitmap bitBack;
	private Bitmap bitOn;
	private Bitmap bitOff;
	private Bitmap bitSound;
	private Bitmap bitVibe;
	private Bitmap bitBlind;
	
	private ImageButton btOptionBack;
	ImageButton	btSound;
	ImageButton btVibe;
	ImageButton btBlind;
	
	ImageView soundView;
	ImageView vibeView;
	
	private Intent intent;
	private Intent serviceIntent;

	private TCPClient tcpconnect;
	private PhoneBookData pbData;
	private Contact contact;
	MediaPlayer mp;
	Vibrator vibe;
	
	int btnWidth;
	int btnHeight;
	
	Dialog dialog;
	ProgressBar inviteTime;
	TextView inviteCounter;
	AlertDialog.Builder mdialog;
	String invite_name = "";
	int apiLevel = 0;
	/**
	 * Seconds left on the invite countdown: 20 for a fresh invite, MyService.NotiSendingTimes when
	 * rebuilt in onResume, lowered by DialogTime and drawn by message 2.
	 */
	int time=20;
	boolean Invite_msg_chk = false;

	/**
	 * False while an invite is pending or being refused, true again after a reply, a reject or a
	 * timeout.
	 */
	private boolean invite_chk = true;
	private ActManager am = ActManager.getInstance();
	/**
	 * Lets only the first matching Join broadcast start the game, so repeated broadcasts cannot
	 * open Game twice.
	 */
	private boolean Join_chk = true;
	
	/**
	 * True from inviteMsg until the dialog is answered or times out, so onResume can rebuild a
	 * dialog that was dismissed in onPause.
	 */
	private boolean dial_chk = false;
	// The countdown of the showing invite dialog. An older one stops when this changes.
	private volatile DialogTime dtime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		// Registered with the shared ActManager here and removed again in onDestroy.
		am.addActivity(this);
		// Set before super.onCreate and setContentView so the fullscreen theme applies to the
		// inflated layout.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		tcpconnect = TCPClient.getInstance();
		pbData = PhoneBookData.getInstance(this);
		contact = Contact.getInstance(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option);
		// Stays true for the life of this screen and is reset in onDestroy.
		MyService.network = true;
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mdialog = new AlertDialog.Builder(this);
		
		if(MyService.bgm != null) {
			if(!MyService.bgm.isPlaying()) {
				MyService.bgm.start();
			}
		}
		
		intent = new Intent(Option.this , MainMenu.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		mp = MediaPlayer.create(this, R.raw.sucess);
		vibe = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		// Sizes are fractions of the screen: on 480x800 pixels the toggle images are 96 wide and
		// 57 high (800/14), the back button 160 by 66 (800/12).
		btnWidth = dm.widthPixels/5;
		btnHeight = dm.heightPixels/12;
		
		final int btnBackWidth = dm.widthPixels/3;
		
		soundView = (ImageView)findViewById(R.id.sound_view);
		soundView.setImageBitmap(bitSound);
	
		vibeView = (ImageView)findViewById(R.id.vibe_view);
		vibeView.setImageBitmap(bitVibe);
	
		btOptionBack = (ImageButton)findViewById(R.id.bt_option_back);
		bitBack = BitmapFactory.decodeResource(getResources(),
				R.drawable.match_help_bt_back_black);
		bitBack = Bitmap.createScaledBitmap(bitBack, btnBackWidth, btnHeight, false);
		btOptionBack.setImageBitmap(bitBack);
		btOptionBack.setPadding(10, 0,0, 0);
		btSound = (ImageButton)findViewById(R.id.btnSound);
		btVibe = (ImageButton)findViewById(R.id.btnVibe);
		btBlind = (ImageButton)findViewById(R.id.btnBlind);
		
		bitOn = BitmapFactory.decodeResource(getResources(),
				R.drawable.match_option_bt_on);
		bitOn = Bitmap.createScaledBitmap(bitOn, btnWidth, dm.heightPixels/14, false);
		bitOff = BitmapFactory.decodeResource(getResources(),
				R.drawable.match_option_bt_off);
		bitOff = Bitmap.createScaledBitmap(bitOff, btnWidth, dm.heightPixels/14, false);
		
		// Mode 0 is private mode; on first run sound and vibration default to on and blind to off.
		SharedPreferences getP = getSharedPreferences("Option", 0);
		
		optSound = getP.getBoolean("Sound", true);
		optVibe = getP.getBoolean("Vibe", true);
		optBlind = getP.getBoolean("Blind", false);
		
		// Images are chosen from the loaded values so each button shows its stored state.
		if(optSound) {
			btSound.setImageBitmap(bitOn);
		}
		else {
			btSound.setImageBitmap(bitOff);
		}
		
		if(optVibe) {
			btVibe.setImageBitmap(bitOn);
		}
		else {
			btVibe.setImageBitmap(bitOff);
		}
		
		if(optBlind) {
			btBlind.setImageBitmap(bitOn);
		}
		else {
			btBlind.setImageBitmap(bitOff);
		}

		// Each toggle flips both the local static and the MyService copy; the new value is only
		// stored on disk in onPause. Turning sound on plays the success clip as a sample.
		btSound.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(optSound)
				{
					btSound.setImageBitmap(bitOff);
					optSound = false;
					MyService.optSound = false;
				}
				else
				{
					btSound.setImageBitmap(bitOn);
					optSound = true;
					MyService.optSound = true;
					mp.start();
				}
			}
			
		});
		
		btVibe.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(optVibe)
				{
					btVibe.setImageBitmap(bitOff);
					optVibe = false;
					MyService.optVibe = false;
				}
				else
				{
					btVibe.setImageBitmap(bitOn);
					MyService.optVibe = true;
					optVibe = true;
					// Vibrates for 500 ms as feedback that vibration is now on.
					vibe.vibrate(500);
				}
			}
			
		});
		
		btBlind.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(optBlind)
				{
					btBlind.setImageBitmap(bitOff);
					optBlind = false;
					MyService.optBlind = false;
				}
				else
				{
					btBlind.setImageBitmap(bitOn);
					MyService.optBlind = true;
					optBlind = true;
				}
			}
			
		});
		
		// Swaps to the red image while pressed and back to black on release, then returns to
		// MainMenu with CLEAR_TOP and closes this screen. Returning false leaves the event to the
		// button's own handling.
		btOptionBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Decoded again on each press and scaled to the same size as in onCreate.
					bitBack = BitmapFactory.decodeResource(getResources(),
							R.drawable.match_help_bt_back_red);
					bitBack = Bitmap.createScaledBitmap(bitBack, btnBackWidth, btnHeight, false);
					btOptionBack.setImageBitmap(bitBack);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					bitBack = BitmapFactory.decodeResource(getResources(),
							R.drawable.match_help_bt_back_black);
					bitBack = Bitmap.createScaledBitmap(bitBack, btnBackWidth, btnHeight, false);
					btOptionBack.setImageBitmap(bitBack);
					
					startActivity(intent);
					finish();
				}
				return false;
			}
			
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(MyService.bgm != null)
			MyService.bgm.pause();
		// Dismissed here so the dialog window is not left attached to a paused activity; dial_chk
		// lets onResume rebuild it.
		if(dialog != null)
			if(dialog.isShowing())
				dialog.dismiss();

		SharedPreferences sp = getSharedPreferences("Option", 0);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putBoolean("Sound", optSound);
		editor.putBoolean("Vibe", optVibe);
		editor.putBoolean("Blind", optBlind);
		// commit writes synchronously, so the values are on disk before the activity may be
		// stopped.
		editor.commit();
	}
	
	/**
	 * Back pauses the music and opens MainMenu (without CLEAR_TOP) before finishing; any other key
	 * gets the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		 boolean bResult = false;
		 
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if(MyService.bgm != null)
				 MyService.bgm.pause();
			 intent = new Intent(Option.this , MainMenu.class);
			 startActivity(intent);
			 finish();
			 bResult = true;
		 } else {
			 bResult = super.onKeyDown(keyCode, msg);
		 }
		 return bResult;
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();
		
		if(MyService.bgm != null) {
			if(!MyService.bgm.isPlaying()) {
				MyService.bgm.start();
			}
		}
		
		// If an invite is pending or a dialog was open before the pause, the timer flags are
		// re-armed so DialogTime's loop can run, time is taken from NotiSendingTimes and message 1
		// rebuilds the dialog. If dialog is still null the call throws and the catch skips the
		// rebuild.
		if (MyService.invite_chk || dial_chk) {
			try{
				if (!dialog.isShowing()) {  
					Log.d("TEST","dialog.isShowing >> "+ dialog.isShowing());
					MyService.timer_end = true;
					MyService.waittime_chk = false;
					time = MyService.NotiSendingTimes;
					mHandler.sendEmptyMessage(1);
				}
			}catch(Exception e){}
		} 
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.quaroto.matchcardnetwork.Invite");
		registerReceiver(Invite, intentFilter);
		
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.quaroto.matchcardnetwork.Join");
		registerReceiver(Join, intentFilter2);
		
		IntentFilter intentFilter3 = new IntentFilter();
		intentFilter3.addAction("com.quaroto.matchcardnetwork.ConnectionError");
		registerReceiver(ConnectionError, intentFilter3);
		
		IntentFilter intentFilter4 = new IntentFilter();
		intentFilter4.addAction("com.quaroto.matchcardnetwork.Reject");
		registerReceiver(Reject, intentFilter4);
	}
	
	// Called when an invite is rejected.
	final BroadcastReceiver Reject = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Option Reject Reject Reject","========================REJECT_OPTION=======================");
			invite_chk = true;
			MyService.timer_end = false;
			MyService.waittime_chk = true;

			if(dialog != null)
				if(dialog.isShowing())
					dialog.dismiss();
			
			if (!(MyService.Out_number.substring(0,3).equals("nil")) &&!(MyService.Out_number.substring(0,3).equals("dis"))){
				if(!contact.getPhoneNumber().equals(MyService.Out_number.split(":")[0])){
					contact.getPhoneNumber().equals(MyService.Out_number.split(":")[1]);
				}
			}
			Log.d("Option Reject Reject Reject","=========================================================");
		}
	};
	
	/**
	 * While the app is not exiting it makes sure MyService runs again; otherwise it shows the
	 * error dialog, whose OK closes this screen.
	 */
	final BroadcastReceiver ConnectionError = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!MyService.exit_chk){
					startService();
			} else {
				mDialog("T");
			}
		}
	};
	
	final BroadcastReceiver Invite = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Option Invite Invite Invite","========================INVITE_OPTION=======================");
			// timer_end true and waittime_chk false are the conditions DialogTime's loop needs;
			// the countdown restarts at 20 seconds before message 1 builds the dialog.
			invite_chk = false;
			MyService.timer_end = true;
			MyService.waittime_chk = false;
			time = 20;
			mHandler.sendMessage(Message.obtain(mHandler, 1));
			Log.d("Option Invite Invite Invite","=========================================================");
		}
	};
	
	/**
	 * Acts only once and only when the incoming number equals this device's number; message 0 then
	 * starts the game.
	 */
	BroadcastReceiver Join = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Option Join Join Join","========================JOIN_OPTION=======================");
			if(Join_chk) {
				if (MyService.Incomming_number != null){
					if(MyService.Incomming_number.equals(contact.getPhoneNumber())) {	
						Join_chk = false;
						mHandler.sendMessage(Message.obtain(mHandler, 0));
					}
				}
			}
			Log.d("Option Join Join Join","=========================================================");
		}
	};
	
	/**
	 * The builder is configured on every call, but only type "T" sets a message and shows it. The
	 * dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
	 */
	public void mDialog(String type) {
		mdialog.setTitle("Network Connection Error");
		mdialog.setIcon(R.drawable.match_net_icon_73);
		mdialog.setCancelable(false);
		mdialog.setNeutralButton("OK",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
			
		});
		
		if(type.equals("T")) {
			mdialog.setMessage("Please check the network connection.");
			mdialog.show();
		}
	}
	
	// Handles join, invite, countdown and timeout messages
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Message 0 closes any dialog and opens Game in the "client" role with CLEAR_TOP, then
			// finishes this screen.
			if (msg.what == 0) {

				if(dialog != null)
					if(dialog.isShowing())
						dialog.dismiss();

				intent = new Intent(Option.this, Game.class);
				intent.putExtra("Tcp", "client");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (msg.what == 1) {
				String tmp = "";
				// Message 1: an invite number of at least three characters starting with "nil"
				// stops the countdown and closes the dialog. The numbers after the fourth
				// character are split on ":" and looked up, so "nil:111:222" gives the names for
				// 111 and 222 joined by ", ".
				if (MyService.invite_number != null && MyService.invite_number.length() > 2
						&& MyService.invite_number.substring(0,3).equals("nil")) {
					Log.d("OPTION HANDLER 1111111","invite_chk is false");
					MyService.timer_end = false;
					MyService.waittime_chk = true;
					
					if(dialog != null)
						if(dialog.isShowing())
							dialog.dismiss();
				
					String[] data = MyService.invite_number.substring(4).split(":");
				
					for (int i = 0; i < data.length; i++) {
						if (i < data.length - 1)
							tmp += NameSearch(data[i].toString()) + ", ";
						else
							tmp += NameSearch(data[i].toString());
					}
					invite_chk = false;
				} else {
					Log.d("OPTION HANDLER 1111111","invite_chk is true");
					invite_chk = true;
				}
				
				// A normal invite opens the dialog; the "nil" case instead sends a "+N/" refusal
				// carrying Game.MyPhoneNumber and shows a toast.
				if (invite_chk) {
					inviteMsg(MyService.invite_number);
				} else {
					try {
						Log.d("OPTION HANDLER 1111111","invite_chk is false NO SEND NO SEND NO SEND");
						tcpconnect.println("+N/" + MyService.invite_number + ":" + Game.MyPhoneNumber);
						Toast.makeText(Option.this, "not Join", 1000).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if(msg.what == 2) {
				// Message 2 is posted once a second by DialogTime and redraws the counter and
				// progress bar from time.
				inviteCounter.setText("Time Left : " + time +" sec");
				inviteTime.setProgress(time);
			} else if(msg.what == 3){
				// Message 3 is the timeout: it sends a "+N/" refusal with this device's number and
				// closes the dialog.
				try{
					tcpconnect.println("+N/" + MyService.invite_number + ":" + contact.getPhoneNumber());
				}catch(Exception e){
					e.printStackTrace();
				}
				if(dialog != null)
					if(dialog.isShowing())
						dialog.dismiss();
			}
		};
	};

	/**
	 * Looks through up to 50 running services for MyService's class name. isServiceRunning stays
	 * true only when none matches, and only then is the service started.
	 */
	private void startService() {
		String runningMyService = "com.quaroto.matchcard.MyService";
		
    	List<ActivityManager.RunningServiceInfo> rs;
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        rs = am.getRunningServices(50);
        serviceIntent = new Intent(this,MyService.class);
        Boolean isServiceRunning = true;
        
        for(int i =0; i < rs.size(); i++ ){
                ActivityManager.RunningServiceInfo rsi = rs.get(i);
                
                if(runningMyService.equals(rsi.service.getClassName())){
                	isServiceRunning = false;
                }
        }
        if(isServiceRunning){
                startService(serviceIntent);
        }
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Receivers are removed first so no broadcast can reach the handler after the bitmaps and
		// player are released.
		unregisterReceiver();
		BitmapRecycle();
		if(mp != null)
			mp.release();
		MyService.network = false;
		am.removeActivity(this);
	}
	
	private void unregisterReceiver(){
		// Build.VERSION.SDK is a string and is parsed to compare API levels.
		apiLevel = Integer.parseInt(Build.VERSION.SDK);
		// Unregistering a receiver that is not registered throws an error.
		if (apiLevel >= 7) {
			try {
				unregisterReceiver(Invite);
				unregisterReceiver(Join);
				unregisterReceiver(ConnectionError);
				unregisterReceiver(Reject);
			} catch (IllegalArgumentException e) {

			}

		}
		else{
			unregisterReceiver(Invite);
			unregisterReceiver(Join);
			unregisterReceiver(ConnectionError);
			unregisterReceiver(Reject);
		}
	}
	
	/**
	 * Prefers the phone book name for the number and falls back to MyService.Name when the number
	 * is not a key there.
	 */
	public String NameSearch(String PhoneNumber) {
		String name = "";
		Hashtable<String, String> tmpStringSet = pbData.getContactsList();

		if (tmpStringSet.containsKey(PhoneNumber)) {
			name = tmpStringSet.get(PhoneNumber);
		} else {
			name = MyService.Name(PhoneNumber);
		}

		return name;
	}
	protected void inviteMsg(String invite_number) {
		// The number is saved because the yes button replies with the saved copy, while no and the
		// timeout use the current MyService.invite_number.
		MyService.invite_number_save = MyService.invite_number;
		MyService.waittime_chk = false;
		invite_chk = false;
		dial_chk = true;

		// A second invite replaces the dialog that is still showing.
		if(dialog != null)
			if(dialog.isShowing())
				dialog.dismiss();
		// Not cancelable, so only yes, no or the timeout can close it; the colour has alpha 0,
		// which makes the window background transparent.
		dialog = new Dialog(this, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_invite);

		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(0x0000FF00));
		TextView invitee = (TextView) dialog.findViewById(R.id.invitee);
		invitee.setText(NameSearch(invite_number));

		Button yes = (Button) dialog.findViewById(R.id.yes);
		Button no = (Button) dialog.findViewById(R.id.no);
		inviteTime = (ProgressBar)dialog.findViewById(R.id.invite_time);
		inviteCounter = (TextView)dialog.findViewById(R.id.invite_counter);
		
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Clears the pending flags and stops the countdown, then sends a "+J/" join
					// with the saved inviter number and this device's number and cancels
					// notification 5990.
					MyService.invite_chk = false;
					invite_chk = true;
					MyService.timer_end = false;
					MyService.waittime_chk = true;
					tcpconnect.println("+J/" + MyService.invite_number_save + ":" + contact.getPhoneNumber());
					NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(5990);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				dial_chk = false;
				finish();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Same reset as yes, but replies with a "+N/" refusal and returns to MainMenu
					// with CLEAR_TOP.
					MyService.invite_chk = false;
					invite_chk = true;
					MyService.waittime_chk = true;
					MyService.timer_end = false;
					tcpconnect.println("+N/" + MyService.invite_number + ":"
							+ contact.getPhoneNumber());
					NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(5990);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				dial_chk = false;

				intent = new Intent(Option.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		// The countdown thread starts before the dialog shows and ends when the flags close its
		// loop, a newer countdown replaces it, or time reaches 0.
		if(dtime != null)
			dtime.interrupt();
		dtime = new DialogTime();
		dtime.start();
		dialog.show();
	}
	
	/**
	 * Ticks once a second: with time at 20 it posts message 2 twenty times, then at 0 clears the
	 * dialog flags, posts message 3 for the refusal and cancels notification 1. An interrupt
	 * during sleep skips that second's decrement, and the loop then exits because dtime no longer
	 * points to this thread.
	 */
	private final class DialogTime extends Thread {
		@Override
		public void run() {
			// dtime is volatile, so this check sees the replacement made by a newer inviteMsg.
			while (dtime == this && MyService.timer_end && !MyService.waittime_chk) {
				if (time > 0) {
					try {
						Log.d("Option DialogTime()","=================================");
						Log.d("Option DialogTime()","time : " + time);
						Log.d("Option DialogTime()","=================================");
						mHandler.sendEmptyMessage(2);
						sleep(1000);
						time--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					Log.d("Option DialogTime", "time<=0");
					dial_chk = false;
					MyService.waittime_chk = false;
					invite_chk = true;
					mHandler.sendEmptyMessage(3);
					NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(1);
					break;
				}
			}
		}
	}
	/**
	 * Frees the bitmaps' pixel memory after the views are gone; each field is set to null so a
	 * second call skips it.
	 */
	private void BitmapRecycle() {	
		if(bitBack != null) {
			bitBack.recycle();
			bitBack = null;
		}
		
		if(bitOn != null) {
			bitOn.recycle();
			bitOn = null;
		}
		
		if(bitOff != null) {
			bitOff.recycle();
			bitOff = null;
		}

		if(bitSound != null) {
			bitSound.recycle();
			bitSound = null;
		}
		
		if(bitVibe != null) {
			bitVibe.recycle();
			bitVibe = null;
		}
	}
}
