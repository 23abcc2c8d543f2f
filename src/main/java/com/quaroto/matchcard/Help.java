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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;
import java.util.List;

/**
 * @content Screen to Manage Help
 */
public class Help extends Activity{

	/**
	 * Created only in inviteMsg and null before that. onResume's isShowing() call relies on its
	 * catch for that case.
	 */
	Dialog dialog;
	AlertDialog.Builder mdialog;
	ProgressBar inviteTime;
	TextView inviteCounter;
	
	private ImageButton bt_help;
	private Bitmap bt_back;
	private Intent intent;
	private ActManager am;
	private PhoneBookData pbData;
	private Contact contact;
	private TCPClient tcpconnect;
	private Intent serviceIntent;
	
	String invite_name = "";

	/**
	 * time is the number of seconds left in the invite dialog. DialogTime lowers it once per
	 * second, and it also sets the progress bar.
	 */
	int btnWidth, btnHeight, apiLevel = 0, time = 20;

	boolean Invite_msg_chk = false;
	private boolean invite_chk = true, dial_chk = false, Join_chk = true;
	/** The countdown of the showing invite dialog; an older one stops when this changes. */
	private volatile DialogTime dtime;

	/**
	 * @content Method of to initialize and perform a screen
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* Handler Event Class for Activity Manager Singleton */
		am = ActManager.getInstance();
		// add ActivityManager
		am.addActivity(this);
		/* Screen mode is set to Full Display Mode */
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		/* Connection SenderSocket to AppSever */
		tcpconnect = TCPClient.getInstance();
		/* App Server handler to Retrieve the information of Contact List */
		pbData = PhoneBookData.getInstance(this);
		/* Get PhoneNumber Info of current phone information. */
		contact = Contact.getInstance(this);

		// The theme is set before super.onCreate and setContentView so the full-screen style
		// applies to the window.
		super.onCreate(savedInstanceState);
		/* Load to help.xml from res/layout */
		setContentView(R.layout.help);

		/* MyService.class for total Network admin class variable */
		MyService.network = true;

		/* Builder for the network error dialog */
		mdialog = new AlertDialog.Builder(this);

		/* If you have to use the BGM, playing MyService.bgm variable */
		if (MyService.bgm != null && MyService.bgm.isPlaying() == false)
			MyService.bgm.start();

		/* Main Menu Type Class Intent Generation */
		intent = new Intent(this, MainMenu.class);
		/* Main Menu Type Class Single Mode Activity */
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		/* Automatic adjust Back Button and width size */
		btnWidth = dm.widthPixels / 3;
		// Example: on a 480x800 screen the back button is scaled to 160x66 pixels.
		btnHeight = dm.heightPixels / 12;

		/* The Return Button */
		bt_help = (ImageButton) findViewById(R.id.bt_help);
		/*
		 * Read of Bitmap to Back Button rendering Variable from res / drawable
		 * folder
		 */
		bt_back = BitmapFactory.decodeResource(getResources(),
				R.drawable.match_help_bt_back_black);
		/* Set Button Size of based on the screen size */
		bt_back = Bitmap.createScaledBitmap(bt_back, btnWidth, btnHeight, false);
		bt_help.setImageBitmap(bt_back);
		/* Setting Back Button Event listener */
		bt_help.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				/* If you push the button of a moment rendering change (Red) */
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					/* Change the color of Button */
					bt_back = BitmapFactory.decodeResource(getResources(),
							R.drawable.match_help_bt_back_red);
					/* Set Button Size of based on the screen size */
					bt_back = Bitmap.createScaledBitmap(bt_back, btnWidth,
							btnHeight, false);
					/* Show the pushed (red) button */
					bt_help.setImageBitmap(bt_back);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					/* Change the color (original) of Button */
					bt_back = BitmapFactory.decodeResource(getResources(),
							R.drawable.match_help_bt_back_black);
					/* Set Button Size of based on the screen size */
					bt_back = Bitmap.createScaledBitmap(bt_back, btnWidth,
							btnHeight, false);
					/* Push recovery Menu Button change to original color */
					bt_help.setImageBitmap(bt_back);
					/* Return to the main menu */
					startActivity(intent);
					finish();
				}
				// Returning false lets the button's own touch handling run as well.
				return false;
			}
		});// setOnTouchListener
	}

	/**
	 * @content Method of stop state of activity hierarchy
	 */
	@Override
	protected void onPause() {
		super.onPause();
		/* Pause the BGM */
		if (MyService.bgm != null)
			MyService.bgm.pause();
	}

	/**
	 * @content Method of recovery state of activity hierarchy
	 */
	@Override
	protected void onResume() {
		super.onResume();

		/* Resume the BGM if it is not playing */
		if (MyService.bgm != null && MyService.bgm.isPlaying() == false)
			MyService.bgm.start();

		/*
		 * If the invited to participate in a dialog box to send to invite_chk
		 * dial_chk is true
		 */
		if (MyService.invite_chk || dial_chk) {
			// The catch also covers dialog being null when no invite dialog has been opened yet.
			try {
				/* If it is not the preceding dialog box After sending */
				if (!dialog.isShowing()) {
					Log.d("TEST", "dialog.isShowing >> " + dialog.isShowing());
					/* If you have invited the Right Person to Game Start */
					MyService.timer_end = true;
					/* OK, If the time Dialog of waiting */
					MyService.waittime_chk = false;
					// Restarts the countdown from the service's value and reprocesses the pending
					// invite through message 1.
					time = MyService.NotiSendingTimes;
					mHandler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
			}
		}

		/* Filter to Receive Intent of broadcast message */
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quaroto.matchcardnetwork.Invite");
		// Each receiver listens for one action broadcast by the network side. All four are
		// released together in onDestroy.
		registerReceiver(Invite, filter);

		filter = new IntentFilter();
		filter.addAction("com.quaroto.matchcardnetwork.Join");
		registerReceiver(Join, filter);

		filter = new IntentFilter();
		filter.addAction("com.quaroto.matchcardnetwork.ConnectionError");
		registerReceiver(ConnectionError, filter);

		filter = new IntentFilter();
		filter.addAction("com.quaroto.matchcardnetwork.Reject");
		registerReceiver(Reject, filter);

	}

	final BroadcastReceiver Reject = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("Help Reject",
					"========================REJECT_HELP=======================");
			/* Dialog box to send text message to disable */
			invite_chk = true;
			/* Canceling the waiting */
			MyService.timer_end = false;
			MyService.waittime_chk = true;

			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			// Out_number must be non-null and at least three characters long. When the first
			// number does not match, the second test also needs a ':'.
			if (MyService.Out_number.substring(0, 3).equals("nil")
					|| MyService.Out_number.substring(0, 3).equals("dis")) {
			} else if (contact.getPhoneNumber().equals(
					MyService.Out_number.split(":")[0])
					|| contact.getPhoneNumber().equals(
							MyService.Out_number.split(":")[1])) {
			} else
				;

			Log.e("Help Reject",
					"=========================================================");
		}// onReceive()

	};

	final BroadcastReceiver ConnectionError = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// While exit_chk is false, the service is started again instead of showing the error
			// dialog.
			if (MyService.exit_chk == false)
				startService();// Turned game service stops ...
			else
				mDialog("T");// Network connections reported to have failed.
		}// onReceive()
	};

	/**
	 * @content Receiver Broadcast message to Slave Client
	 */
	final BroadcastReceiver Invite = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			Log.e("Help Invite",
					"========================INVITE_HELP=======================");
			/* Get to a successful connection to send a text message to disable */
			invite_chk = false;

			MyService.timer_end = true;
			MyService.waittime_chk = false;
			// Resets the countdown to 20 seconds, whereas onResume uses
			// MyService.NotiSendingTimes.
			time = 20;

			mHandler.sendMessage(Message.obtain(mHandler, 1));
			Log.e("Help Invite",
					"=========================================================");
		}// onReceive()
	};

	/**
	 * @content Receiver Broadcast message to Slave Client
	 */
	BroadcastReceiver Join = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("Help Join",
					"========================JOIN_HELP==========================");
			// Join_chk is cleared on the first join that matches this phone's number, so later
			// joins never start a second game.
			if (Join_chk) {// Only react to the first join
				if (MyService.Incomming_number != null)					
					if (MyService.Incomming_number.equals(contact.getPhoneNumber())) {									
						Join_chk = false;
						mHandler.sendMessage(Message.obtain(mHandler, 0));												
					}
			}
			Log.e("Help Join",
					"=========================================================");
		}// onReceive()
	};

	/**
	 * @content Event Handler Class for a message or operation of signature
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 means a join was accepted and starts Game. 1 means an invite
			// arrived. 2 is a countdown tick. 3 means the countdown expired and sends a refusal.
			String tmp = "";

			/* Tournament If you accept invitation */
			if (msg.what == 0) {

				Log.e("Help HANDLER", "0000");

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				intent = new Intent(Help.this, Game.class);// Start the Game
				intent.putExtra("Tcp", "client");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent);
				finish();

			}// 0
			/* An invitation arrived */
			else if (msg.what == 1) {

				/* The invitation is marked "nil" */
				if (MyService.invite_number != null &&MyService.invite_number.length() > 2 
						&&MyService.invite_number.substring(0, 3).equals("nil")) {
					Log.e("Help HANDLER", "11111 invite_chk is false");
					/* Cancel signal transmission waiting */
					MyService.timer_end = false;
					/* Signal transmission dialog box waiting for the time of certification information to change */
					MyService.waittime_chk = true;

					/* the dialog box waiting for the transmission signal to disable */
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();

					// substring(4) skips "nil" and the character after it. Example: "nil:A:B"
					// gives {"A","B"}, and tmp becomes the two names joined by ", ".
					String[] data = MyService.invite_number.substring(4).split(
							":");

					for (int i = 0; i < data.length; i++)
						if (i < data.length - 1)
							tmp += NameSearch(data[i].toString()) + ", ";
						else
							tmp += NameSearch(data[i].toString());

					/* Accept signal transmission invitation changes. */
					invite_chk = false;
				} else {
					Log.e("Help HANDLER", "11111 invite_chk is true");
					// Any invite without the "nil" prefix opens the invitation dialog.
					invite_chk = true;
				}

				// Show the invitation dialog to the user.
				if (invite_chk)
					inviteMsg(MyService.invite_number);
				else {
					// Send the rejected user meetings to the server.
					try {
						Log.e("Help HANDLER",
								"11111 invite_chk is false"
										+ " NO SEND NO SEND NO SEND");
						// Decline line format is "+N/<invite>:<own number>". Here the own number
						// comes from Game.MyPhoneNumber, while the other refusals use Contact.
						tcpconnect.println("+N/" + MyService.invite_number
								+ ":" + Game.MyPhoneNumber);
						Toast.makeText(Help.this, "not Join", 1000).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}// else

			}// 1
			/* invite_chk waiting time of dialog boxes change */
			else if (msg.what == 2) {

				// This handler was created on the main thread. DialogTime posts code 2 each second
				// so the views are changed here, not from the timer thread.
				inviteCounter.setText("Time Left : " + time + " sec");
				inviteTime.setProgress(time);
			}
			/* Exceeded the waiting time automatically transmission refused */
			else if (msg.what == 3) {
				try {
					// The timeout refusal uses the same "+N/" format as the No button.
					tcpconnect.println("+N/" + MyService.invite_number + ":"
							+ contact.getPhoneNumber());
				} catch (Exception e) {
					e.printStackTrace();
				}// catch

				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}// 3

		}// handleMessage
	};// Handler

	/**
	 * Only type "T" shows the dialog; any other type just configures the builder. OK closes this
	 * screen.
	 */
	public void mDialog(String type) {
		mdialog.setTitle("Network Connection Error");
		mdialog.setIcon(R.drawable.match_net_icon_73);
		mdialog.setCancelable(false);
		mdialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				Help.this.finish();
			}
		});
		if (type.equals("T")) {
			mdialog.setMessage("Please check the network connection.");
			mdialog.show();
		}
	}// mDialog()

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pauses the BGM, returns through the clear-top MainMenu intent, and consumes the
		// key.
		if (keyCode == event.KEYCODE_BACK) {
			if (MyService.bgm != null) {
				MyService.bgm.pause();
			}
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * @content It started the service for Network
	 */
	private void startService() {
		// startService is called unless a running service has exactly this class name.
		String runningMyService = "com.quaroto.matchcard.MyService";
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Query the actual system already works service list
		List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(50);

		serviceIntent = new Intent(this, MyService.class);

		// The name is inverted: it stays true when no match is found, and true means the service
		// gets started.
		Boolean isServiceRunning = true;

		for (int i = 0; i < rs.size(); i++) {
			ActivityManager.RunningServiceInfo rsi = rs.get(i);
			if (runningMyService.equals(rsi.service.getClassName())) {
				// Will first seek already running service
				isServiceRunning = false;
			}
		}
		if (isServiceRunning == true)
			startService(serviceIntent);
	} 

	/**
	 * @content Destroy all objects and variables of memory
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Receivers registered in onResume are released before the activity is removed from the
		// manager.
		unregisterReceiver();
		BitmapRecycle();

		MyService.network = false;
		am.removeActivity(this);
	}

	/**
	 * @content Close all Broadcast
	 */
	private void unregisterReceiver() {

		// Version of the Android device checks whether API 7.
		apiLevel = Integer.parseInt(Build.VERSION.SDK);

		// If they have API version is higher than or equal to 7
		if (apiLevel >= 7) {
			// On API 7 and above an unregistered receiver is ignored. An exception on one receiver
			// skips the unregister calls after it.
			try {
				// Broadcast is sent to the device API level over 7 closing
				unregisterReceiver(Invite);
				unregisterReceiver(Join);
				unregisterReceiver(ConnectionError);
				unregisterReceiver(Reject);
			} catch (IllegalArgumentException e) {
				// Ignore receivers that are not registered
			}// catch
		} else {
			// Below API 7 any unregistered receiver throws out of onDestroy.
			unregisterReceiver(Invite);
			unregisterReceiver(Join);
			unregisterReceiver(ConnectionError);
			unregisterReceiver(Reject);
		}
	}

	public String NameSearch(String PhoneNumber) {
		// A phone-book name takes priority; otherwise MyService.Name supplies the label.
		Hashtable<String, String> contactsList = pbData.getContactsList();
		String result;
		if (contactsList.containsKey(PhoneNumber)) {
			result = contactsList.get(PhoneNumber);
		} else {
			result = MyService.Name(PhoneNumber);
		}
		return result;
	}

	/**
	 * @content Method Library to see the invitation dialog
	 * @param invite_number Invited Number
	 */
	protected void inviteMsg(String invite_number) {
		/* invite_number Save to Variable */
		MyService.invite_number_save = MyService.invite_number;
		// dial_chk marks an open invite dialog. onResume uses it to restart the countdown when the
		// dialog is no longer showing.
		MyService.invite_chk = false;
		MyService.waittime_chk = false;

		invite_chk = false;
		dial_chk = true;

		// A second invite replaces the dialog that is still showing.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = new Dialog(this, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_invite);
		dialog.setCancelable(false);
		// An alpha of 0 makes the window background fully transparent, so only the layout shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		TextView invitee = (TextView) dialog.findViewById(R.id.invitee);
		invitee.setText(NameSearch(invite_number));

		Button yes = (Button) dialog.findViewById(R.id.yes);
		Button no = (Button) dialog.findViewById(R.id.no);

		// ProgressBar of the remaining time
		inviteTime = (ProgressBar) dialog.findViewById(R.id.invite_time);
		// Remaining seconds Count
		inviteCounter = (TextView) dialog.findViewById(R.id.invite_counter);

		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try {
					// MyService.invite_chk variable initialization.
					MyService.invite_chk = false;
					invite_chk = true;
					MyService.timer_end = false;
					MyService.waittime_chk = true;
					// Accept line format is "+J/<invite>:<own number>", using the invite saved
					// when this dialog opened.
					tcpconnect.println("+J/" + MyService.invite_number_save
							+ ":" + contact.getPhoneNumber());

					NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Clears notification 5990 once the invite is answered; the timeout path
					// cancels 1 instead.
					notificationmanager.cancel(5990);

				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				dial_chk = false;
				finish();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// unless you need a invite_chk invitation response.
					MyService.invite_chk = false;
					invite_chk = true;
					MyService.waittime_chk = true;
					MyService.timer_end = true;
					// Decline uses the current invite_number, not the saved copy.
					tcpconnect.println("+N/" + MyService.invite_number + ":"
							+ contact.getPhoneNumber());

					NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationmanager.cancel(5990);

				} catch (Exception e) {
					e.printStackTrace();
				}// catch

				dialog.dismiss();
				dial_chk = false;
				intent = new Intent(Help.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}// onClick()
		});

		// The timer starts before show(). It keeps running while timer_end is true and
		// waittime_chk is false, and while it is the latest timer: the one it replaces stops.
		if (dtime != null)
			dtime.interrupt();
		dtime = new DialogTime();
		dtime.start(); // Create a timer thread.
		dialog.show();
	}

	private final class DialogTime extends Thread {
		public void run() {
			// Leaves the loop when accept, decline or reject changes either flag, when a newer
			// timer replaces it, or when time reaches 0.
			while (dtime == this && MyService.timer_end && !MyService.waittime_chk) {
				if (time > 0) {
					try {
						Log.e("Help DialogTime()",
								"=================================");
						Log.e("Help DialogTime()", "time : " + time);
						Log.e("Help DialogTime()",
								"=================================");
						// Update the remaining time every second.
						mHandler.sendEmptyMessage(2);
						sleep(1000);
						// Example: a 20-second invite sends about 20 updates, then sends the
						// refusal on the next pass.
						time--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
				} else {
					// invite_chk Task Cancel
					MyService.waittime_chk = false;
					// dial_chk invitation response, transmitted, ignored.
					dial_chk = false;
					invite_chk = true;
					// Time is over: send the refusal to the server.
					mHandler.sendEmptyMessage(3);
					
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(1);
					break;
				}
			}
		}
	}

	/**
	 * @content Destroy all objects and variables of memory
	 */
	private void BitmapRecycle() {
		if (bt_back != null) {
			// Recycled only in onDestroy; the button must not draw this bitmap afterwards.
			bt_back.recycle();
			bt_back = null;
		}
	}

}
