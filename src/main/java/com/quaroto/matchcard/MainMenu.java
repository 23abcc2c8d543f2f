/*
 * Runs the app's main menu: it gets the user's consent, draws the animated title and menu buttons,
 * opens the game server handshake and then routes the user to a game, a room channel, the connect
 * list, options, help or single play. Server and service events arrive through eleven broadcast
 * receivers registered in onCreate and unregistered in onDestroy. UI work is funnelled through
 * mHandler by message code, 0 to 5. Many boolean flags are shared by the receivers, the touch
 * listeners, the lifecycle methods and the DialogTime countdown thread, so changing one flag
 * affects several paths. Static fields of MyService and Game carry state between screens.
 */
package com.quaroto.matchcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * The four Cauly listener callbacks at the end of the class have empty bodies, so implementing
 * CaulyAdViewListener only lets this activity be passed to setAdViewListener.
 */
public class MainMenu extends Activity implements CaulyAdViewListener
{
	/**
	 * Set to this activity in onCreate; handler message 4 reads resources through it, so it must
	 * be assigned before any event dialog is scaled.
	 */
	public static Context mContext;
	
	/**
	 * Created and loaded in onCreate. Its close listener loads a fresh ad and finishes the
	 * activity, so showing it from the exit dialog also ends the menu.
	 */
	InterstitialAd mInterstitialAd;
	/**
	 * Both are assigned only inside the Event receiver. eventDialog is called only from that
	 * receiver, so the event dialog's dismiss listener always finds edit_date set before it writes
	 * isEvent.
	 */
	SharedPreferences.Editor edit_date;
	SharedPreferences pre_date;
	private DisplayMetrics dm;
	Bitmap bmTarget, bmArrow, bmAttack, bmNetwork, bmPlay, bmOption, bmHelp,
			bmExit, bmSingle, bmRing;
	Bitmap bmPlayDown, bmOptionDown, bmHelpDown, bmExitDown, bmSingleDown;
	private ImageButton btnPlay, btnOption, btnHelp, btnExit, btnSingle;
	/**
	 * Sizes in pixels for the option and help buttons. tempWidth and tempHeight are scratch sizes
	 * that showAnimation sets and showMenuBtn then overwrites.
	 */
	private int ohWidth, ohHeight, tempWidth, tempHeight;
	LinearLayout linear;
	/**
	 * Starting value, in one-second ticks, of the wait countdown run by InviteTimer. It is
	 * reloaded every time the timer is posted or cancelled.
	 */
	final int InviteTimers_initioalize = 10;
	/**
	 * Seconds left in the wait countdown. InviteTimer decrements it on InviteHandler, and reaching
	 * exactly 0 restarts the app.
	 */
	int InviteTimers;
	Handler InviteHandler;
	Boolean isServiceRunning;
	

	/**
	 * goChannel holds the Channel launch intent that the room receivers start once four room
	 * broadcasts have been counted.
	 */
	private Intent intent, goChannel;
	private TCPClient tcpconnect;
	private ActManager am = ActManager.getInstance();
	private int apiLevel = 0;
	public static int instance = 0;
	/**
	 * timer_chk is set when an invite dialog opens. leave_chk is true while an invite dialog is
	 * waiting for an answer, so leaving the app declines the invite.
	 */
	private boolean timer_chk = false, leave_chk = false;
	/**
	 * bt_click_chk blocks repeated Play, connect-list and Exit actions while a request or dialog
	 * is pending. dial_chk is true while an invite dialog is open, so onResume can reopen it.
	 */
	private boolean bt_click_chk = true, dial_chk = false;
	private boolean onPause_chk = false;
	/**
	 * The DialogTime loop keeps counting only while timer_end is true and waittime_chk is false;
	 * either flag alone stops it at its next check.
	 */
	private boolean timer_end = false, waittime_chk = true;
	/**
	 * time holds the seconds left in the invite dialog. It is set to 20 or
	 * MyService.NotiSendingTimes, shown by handler message 2 and decremented by DialogTime.
	 * InternetType is 2 for Wi-Fi, 1 for mobile data and 0 for no network.
	 */
	private int time, InternetType = 0;
	/**
	 * Volatile so each DialogTime thread sees the newest reference. An older thread finds dtime !=
	 * this and exits, which leaves only one countdown active.
	 */
	private volatile DialogTime dtime;
	private AlertDialog.Builder mdialog = null, mSdialog = null;
	/**
	 * invite_chk decides whether a new invite opens a dialog or is declined, and whether
	 * connect-list results are acted on. phonebook_chk is set once a connect-list request has been
	 * sent, which lets the PhoneBook receiver open ConnectList.
	 */
	private boolean invite_chk = true, phonebook_chk = false;
	/**
	 * Join_chk makes the Join receiver start a game at most once per activity instance.
	 * _isGoChannel stops a second channel request from the multiplay dialog.
	 */
	private boolean Join_chk = true, _isGoChannel = false;
	
	protected static Socket client;
	private static PrintWriter out;
	private static final String GAME_TYPE = ":MC";
	
	protected static TelephonyManager telephonyManager;
	protected static String phoneNumber;
	
	private ConnectivityManager manager;
	private ProgressBar inviteTime;
	private TextView inviteCounter;
	private Dialog dialog, waitDialog, eventDial, exitDialog;
	private Contact contact;
	private PhoneBookData pbData;
	
	boolean invite = false;
	
	private SoundPool soundpool;
	private int sound_correct;
	String userid="dba";
	String password = "PASSWORD_PLACEHOLDER";
	public static Connection conn = null;
	public static ResultSet rs = null;
	public static PreparedStatement pstmt1 = null;
	
	
	private String EventActivation;
	private boolean Event_see, _btnagree;
	private boolean agree_;
	/**
	 * dipw is the screen width in dp, and event_width is the measured width of the event content
	 * view. m_RoomEntrance_chk counts room broadcasts; at 4 the channel opens.
	 */
	private int dipw, event_width = 0, m_RoomEntrance_chk = 0;
	private int m_today, m_lastday;
	private Bitmap bit_title;
	CheckBox event_cb;
	RelativeLayout lay_title;
	public String country;
	
	//cauly
	private CaulyAdView xmlAdView;
	
	private boolean _isEvent, _isEventView;
	
	int guideViewNumber = 0;

	/* 대기 타이머 : 1초마다 감소, 0이 되면 서비스를 멈추고 앱을 다시 시작 */
	private Runnable InviteTimer = new Runnable()
	{
		// Reposts itself before doing its work, so it ticks every second until removeCallbacks is
		// called or the count hits 0. InviteTimers is set to 10 right after post, while still on
		// the main thread, so the first run sees 10 and leaves 9. The tenth run, about nine
		// seconds after the first, reaches 0.
		public void run()
		{
			InviteHandler.postDelayed(InviteTimer, 1000);
			InviteTimers--;
			System.err.println("?\ufffd\ufffd\ubc14\uc774?\ufffd\ufffd " + InviteTimers);
			
			// An exact match on 0 is the only trigger. The service is stopped and its music
			// released first, then the menu is relaunched and the process killed, so the relaunch
			// is requested before the process ends.
			if (InviteTimers == 0)
			{
				MyService.exit_chk = true;
				MyService.WhileControl = false;
				intent = new Intent(MainMenu.this, MyService.class);

				if (intent != null)
					stopService(intent);

				if (MyService.bgm != null)
				{
					MyService.bgm.release();
					MyService.bgm = null;
				}

				System.err.println("\uaebc\uc9d01");
				finish();
				startActivity(new Intent(MainMenu.this, MainMenu.class));
				System.err.println("\uaebc\uc9d02");
				Process.killProcess(Process.myPid());
			}
		}
	};

	/**
	 * Builds the whole menu in order: consent dialog, guide, receivers, network check, server
	 * handshake, service start, single-play return handling, event dialog, animations, pending
	 * notifications and ads, then a possible channel re-entry. Each step reads state the earlier
	 * steps prepared.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.e("TEST", "Main onCreate");
		// The theme has to be applied before super.onCreate and setContentView create the window
		// and views, or the full-screen no-title style is not used.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Marks that the user is not in the channel and publishes this activity through mContext
		// before any dialog or handler needs it.
		MyService._isChannel = false;
		mContext = this;
		
		dm = new DisplayMetrics();
		 
		// Get Contry
		Locale locale = mContext.getResources().getConfiguration().locale;
		country = locale.getCountry();
		
		// The Korean and other-country branches differ only in the title and body string resources
		// and the button labels. Both keep consent under the "MatchCard_Agree" key.
		if (country.equals("KR"))
		{
			Log.d("TEST", "Country >> " + country);
			
			final SharedPreferences pre = getSharedPreferences("MatchCard_Agree", 0);
			boolean agree = pre.getBoolean("MatchCard_Agree", false);
			
			LinearLayout AgreeLayout = (LinearLayout) View.inflate(this, R.layout.dialog_agree, null);
			TextView agree_content = (TextView) AgreeLayout.findViewById(R.id.agree_content);
			agree_content.setHorizontalScrollBarEnabled(true);
			
			AlertDialog.Builder agreeDialog = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, so the user must either agree or refuse before
			// continuing.
			agreeDialog.setCancelable(false);
			
			agreeDialog.setTitle(R.string.agree_title);
			agreeDialog.setIcon(R.drawable.match_net_icon_72);
			
			agree_content.setText(R.string.agree_content);
			agreeDialog.setView(AgreeLayout);
	
			final SharedPreferences preferences = pre;
			// Agreeing saves the flag, creates the Contact singleton when the server socket
			// exists, shows the guide and starts the service. It also sets _btnagree so the next
			// Event broadcast may show the event dialog.
			agreeDialog.setNeutralButton("동의", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface arg0, int arg1)
				{
					Editor e = preferences.edit();
					e.putBoolean("MatchCard_Agree", true);
					e.commit();
				
					// Check TCPClient -> Contact
					if (tcpconnect.isSocketCreated())
						contact = Contact.getInstance(MainMenu.this);  
					else if (!tcpconnect.isSocketCreated()){}
					
					guidelineMsg();
					startService();
					_btnagree = true;
				}
			});
			
			agreeDialog.setNegativeButton("거절", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface arg0, int arg1)
				{
					Editor e = preferences.edit();
					e.putBoolean("MatchCard_Agree", false);
					e.commit();
					
					// Refusal saves false and posts message 5, which asks the activity manager
					// singleton to finish all activities.
					mHandler.sendEmptyMessage(5);
				}
			});
			
			// The dialog is shown only while consent has never been saved as true; after an
			// earlier agreement the menu opens straight away.
			if (!agree)
				agreeDialog.show();
		}
		// Other Country
		else
		{
			// Mirrors the Korean branch step for step, using the foreign-language string resources
			// and English button labels.
			Log.d("TEST", "Country >> " + country);
			
			final SharedPreferences pre = getSharedPreferences("MatchCard_Agree", 0);
			boolean agree = pre.getBoolean("MatchCard_Agree", false);
			
			LinearLayout AgreeLayout = (LinearLayout) View.inflate(this, R.layout.dialog_agree, null);
			TextView agree_content = (TextView) AgreeLayout.findViewById(R.id.agree_content);
			agree_content.setHorizontalScrollBarEnabled(true);
			
			AlertDialog.Builder agreeDialog = new AlertDialog.Builder(this);
			agreeDialog.setCancelable(false);
			
			agreeDialog.setTitle(R.string.agree_title_fore);
			agreeDialog.setIcon(R.drawable.match_net_icon_72);
			
			agree_content.setText(R.string.agree_content_fore);
			agreeDialog.setView(AgreeLayout);
	
			final SharedPreferences preferences = pre;
			agreeDialog.setNeutralButton("Agree", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface arg0, int arg1)
				{
					Editor e = preferences.edit();
					e.putBoolean("MatchCard_Agree", true);
					e.commit();
				
					// Check TCPClient -> Contact
					if (tcpconnect.isSocketCreated())
						contact = Contact.getInstance(MainMenu.this);  
					else if (!tcpconnect.isSocketCreated()){}
					
					guidelineMsg();
					startService();
					_btnagree = true;
				}
			});
			
			agreeDialog.setNegativeButton("Refusal", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface arg0, int arg1)
				{
					Editor e = preferences.edit();
					e.putBoolean("MatchCard_Agree", false);
					e.commit();
					
					mHandler.sendEmptyMessage(5);
				}
			});
			
			if (!agree)
				agreeDialog.show();
		}
		
		final SharedPreferences pre = getSharedPreferences("MatchCard_Agree", 0);
		// Read after the dialog is shown but before any answer, so on a first launch agree_ is
		// false and the guide is postponed to the Agree click.
		agree_ = pre.getBoolean("MatchCard_Agree", false);
		
		// Guide Message
		SharedPreferences GuideLine = getSharedPreferences("Guide", 0);
		// Defaults to true, so the guide keeps appearing until the user ticks its checkbox when
		// closing it.
		boolean guide_see = GuideLine.getBoolean("GuideSee", true);
		Log.d("TEST", "guide_see >> " + guide_see);
		if (guide_see)
		{
			if (agree_)
				guidelineMsg();
		}
		
		// 이벤트 보는 설정
		SharedPreferences EventPrefer = getSharedPreferences("event", 0);
		Event_see = EventPrefer.getBoolean("eventSee", true);
		
		// Registers this activity with the activity manager singleton; onDestroy removes it again.
		am.addActivity(this);
		
		/* Broadcast Receiver Insert */
		IntentFilter a1 = new IntentFilter();
		a1.addAction("com.quaroto.matchcardnetwork.Invite");
		registerReceiver(Invite, a1);

		IntentFilter a2 = new IntentFilter();
		a2.addAction("com.quaroto.matchcardnetwork.Join");
		registerReceiver(Join, a2);

		IntentFilter a3 = new IntentFilter();
		a3.addAction("com.quaroto.matchcardnetwork.PhoneBook");
		registerReceiver(PhoneBook, a3);

		IntentFilter a4 = new IntentFilter();
		a4.addAction("com.quaroto.matchcardnetwork.ConnectionError");
		registerReceiver(ConnectionError, a4);

		IntentFilter a5 = new IntentFilter();
		a5.addAction("com.quaroto.matchcardnetwork.Reject");
		registerReceiver(Reject, a5);

		IntentFilter a6 = new IntentFilter();
		a6.addAction("com.quaroto.matchcardnetwork.VersionCheck");
		registerReceiver(VersionCheck, a6);
		
		IntentFilter a7 = new IntentFilter();
		a7.addAction("com.quaroto.matchcardnetwork.Event");
		registerReceiver(Event, a7);
		
		IntentFilter a8 = new IntentFilter();
		a8.addAction("com.quaroto.matchcardnetwork.RoomNumbers");
		registerReceiver(RoomNumbers, a8);
		
		IntentFilter a9 = new IntentFilter();
		a9.addAction("com.quaroto.matchcardnetwork.RoomNames");
		registerReceiver(RoomNames, a9);
		
		IntentFilter a10 = new IntentFilter();
		a10.addAction("com.quaroto.matchcardnetwork.RoomScores");
		registerReceiver(RoomScores, a10);
		
		IntentFilter a11 = new IntentFilter();
		a11.addAction("com.quaroto.matchcardnetwork.People");
		registerReceiver(RoomPeople, a11);
		/* Broadcast Receiver Insert */
		
		
		MyService.network = true;
		
		// Created on the main thread, so InviteTimer runs there and can safely finish the activity
		// and start another.
		InviteHandler = new Handler();
		
		// Fills the metrics that showAnimation, showMenuBtn and eventDialog all use for sizing; it
		// has to run before they are called.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		tcpconnect = TCPClient.getInstance();

		mdialog = new AlertDialog.Builder(this);
		mSdialog = new AlertDialog.Builder(this);

		manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is checked first, so a device connected to both Wi-Fi and mobile data gets 2.
		if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnectedOrConnecting())
		{
			InternetType = 2;
		}
		else
		if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null	// Wi-Fi 전용 기기에는 없다
				&& manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting())
		{
			InternetType = 1;
		}
		else
			InternetType = 0;
		
		// With no network the error dialog opens, and its OK button finishes all activities.
		if (InternetType == 0)
			mDialog("T");

		// instance is static. A value of 1 closes everything right away; any other value is reset
		// to 0, which later allows the service to start.
		if (instance == 1)
			mHandler.sendEmptyMessage(5);
		else
			instance = 0;

		/* TCP Client Creation */
		try
		{
			// Check TCPClient -> Contact
			if (tcpconnect.isSocketCreated())
			{
				contact = Contact.getInstance(this); 
				if (contact.getPhoneNumber() != null)
				{
					// A substitute number is chosen only when the stored number is empty. A
					// matching serial selects a fixed number, and any other device uses the SIM
					// line number from TelephonyManager.
					if (contact.getPhoneNumber().equals(""))
					{
						// 번호가 없는 기기 : 시리얼에 따라 고정 번호, 그 외에는 단말기 번호 사용
						System.out.println("build : "  + android.os.Build.SERIAL );
						if(android.os.Build.SERIAL.equals("0a1cc022")){
							contact.setPhoneNumber("01012121212");
						}
						else if (android.os.Build.SERIAL.equals("07e9f3e6")){
							contact.setPhoneNumber("01013131313");
						}
						else if (android.os.Build.SERIAL.equals("00364307c75144e5")){
							contact.setPhoneNumber("01066666666");
						}
						else if (android.os.Build.SERIAL.equals("42f6f900af95cf73")){
							contact.setPhoneNumber("01044444444");
						}
						else if (android.os.Build.SERIAL.equals("LGF400Ld4798de2")){
							contact.setPhoneNumber("01055555555");
						}
						else if (android.os.Build.SERIAL.equals("d309c4e9")){
							contact.setPhoneNumber("01022222222");
						}
						else if (android.os.Build.SERIAL.equals("58704bbd")){
							contact.setPhoneNumber("01033333333");
						}
						else if (android.os.Build.SERIAL.equals("42f6630771eccf6d")){
							contact.setPhoneNumber("01077777777");
						}
						else
						{
							TelephonyManager TM = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			                contact.setPhoneNumber(TM.getLine1Number());
						}
						
						MyService.myPhoneNumber = contact.getPhoneNumber();
						Game.MyPhoneNumber = contact.getPhoneNumber();
					}
				}
				// Repeated outside the empty-number branch so that an already known number is also
				// copied to MyService and Game.
				MyService.myPhoneNumber = contact.getPhoneNumber();
				Game.MyPhoneNumber = contact.getPhoneNumber();
				// Sends "+I/<number>:A:<version>". AppVersion also stores the version in
				// MyService.version, which showAnimation then shows under the title. Without a
				// socket this call is skipped, and the label shows whatever MyService.version
				// already held.
				tcpconnect.println("+I/" + Game.MyPhoneNumber + ":A:" + AppVersion());
				Log.d("TEST", "Send Message +I >> +I/" + Game.MyPhoneNumber + ":A:" + AppVersion());
			}
			else if (!tcpconnect.isSocketCreated())
			{
				Log.d("TEST", "Can't connect server");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		pbData = PhoneBookData.getInstance(this);
		
		/* Service Start */
		if (instance == 0)
		{
			SharedPreferences agree = getSharedPreferences("MatchCard_Agree", 0);
			if (agree.getBoolean("MatchCard_Agree", false))
			{
				startService();
				Log.d("TEST", "MainMenu startService");
			}
		}
		
		SharedPreferences isSingle = getSharedPreferences("isSingle", 0);
		Editor isSingle_edit = isSingle.edit();
		MyService.isSingle = isSingle.getBoolean("isSingle", false);
		Log.e("TEST", "Main after single? >> " + MyService.isSingle);
		// A saved isSingle flag means the app came back from single play. The flag is cleared
		// first, then the service is stopped, the music released and the app relaunched in a new
		// process, the same way the wait timer does it.
		if (MyService.isSingle)
		{
			Log.e("TEST", "Main after single!");
			isSingle_edit.putBoolean("isSingle", false);
			isSingle_edit.commit();
			MyService.exit_chk = true;
			MyService.WhileControl = false;
			MyService.isSingle = false;
			intent = new Intent(this, MyService.class);

			if (intent != null)
				stopService(intent);

			if (MyService.bgm != null)
			{
				MyService.bgm.release();
				MyService.bgm = null;
			}

			finish();
			startActivity(new Intent(this, MainMenu.class));
			Process.killProcess(Process.myPid());
		}
				
		// 이벤트 다이얼로그 설정
		eventDial = new Dialog(this, R.style.Theme_dialog);
		eventDial.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		eventDial.setContentView(R.layout.dialog_event);
		eventDial.setCancelable(true);
		eventDial.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (event_cb.isChecked())
				{
					edit_date.putBoolean("isEvent", false);
					edit_date.commit();
				}
				else
				{
					edit_date.putBoolean("isEvent", true);
					edit_date.commit();
				}
			}
		});

		// 에니매이션 실행..
		showAnimation();
		// showMenuBtn must run after showAnimation because it overwrites tempWidth and tempHeight
		// with the button sizes.
		showMenuBtn();

		// ConnectListener Destroy 뒤의 동작 설정
		new Thread()
		{
			public void run()
			{
				if (MyService.ConnectBack_chk)
					while (true)
					{
						if (MyService.ConnectDestroy_chk)
							break;
						else
						{
							Log.d("TEST", "C.L Destroy is not called yet ");
							btnPlay.setClickable(false);
							bt_click_chk = false;
						}

						try
						{
							Thread.sleep(300);
						}
						catch (Exception e)
						{
						}
					}
				else
					return;

				Log.d("TEST", "C.L Destroy is called");
				btnPlay.setClickable(true);
				bt_click_chk = true;
				MyService.ConnectBack_chk = false;
			}
		}.start();
		
		// 방 입장 거절 당했을 시
		if (getIntent().hasExtra("notJoin"))
		{
			// After the toast, the extra is replaced with an empty string on the same Intent
			// object, so a later read of it from getIntent finds "" and shows nothing.
			intent = getIntent();

			if (!intent.getStringExtra("notJoin").equals(""))
				Toast.makeText(this, intent.getStringExtra("notJoin"), 1000).show();
			
			intent.putExtra("notJoin", "");
		}
		
		try{
			Intent i = getIntent();			
			// A missing extras bundle throws NullPointerException, which is caught and leaves
			// invite false. A missing "invite_ck" string parses as false.
			invite = Boolean.parseBoolean(i.getExtras().getString("invite_ck"));
			Log.d("TEST", "Notification is pressed, MainMenu >> " + invite);			
		}catch(NullPointerException e){}
		
		// Coming from an invite notification, this sends "+J/<inviter>:<own number>" to accept and
		// cancels notification 5990. The catch covers only IOException from println.
		if (invite)
		{				
			try{	
				MyService.invite_chk = false;			
				tcpconnect.println("+J/" + MyService.invite_number + ":" + contact.getPhoneNumber());					
				
				Intent gameIntent = new Intent(this, Game.class);		
				gameIntent.putExtra("Tcp", "client");						
				MyService.myPhoneNumber = contact.getPhoneNumber();	
				Game.MyPhoneNumber = contact.getPhoneNumber();				

				NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				mNotificationManager.cancel(5990);
				
				Log.d("TEST","Notification is pressed, game will start");				
				
			}catch(IOException e){
				e.printStackTrace();
			}
			invite = false;
		}
		
		//광고설정
				mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				mInterstitialAd.setAdListener(new AdListener() {
				    @Override
				    public void onAdClosed() {
				        requestNewInterstitial();
				        finish();
				    }
				});
				requestNewInterstitial();
				
				AdView mAdView = (AdView) findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice("6036EB6B4B5FAC857E58B1C7CED8159F")
						.addTestDevice("67E7B95843EF0FACB3B20FCA8C43EAB0")
				 		.addTestDevice("A955FE27A1DA02B9DED5D69ED28ADECC")
				 		.addTestDevice("103E7E053F9F2A8849522F4231A3CA8F")
				 		.addTestDevice("253052BAA2D6ACCC3F2571AE4EDACBDB")
				 		.addTestDevice("129361CD4152762349D6CC6011DA9E6B")
				 		.addTestDevice("C999D520DF5199CFB0FC75E56FFEAD05")
				 		.addTestDevice("CB3188CFE7B94D25E8BEC8D7E4A106C5")
				 		.addTestDevice("99FD23A8AD829C6879767E62EF6C6BC8")
				 		.addTestDevice("A3F42B6380603925790C11F51A1828AE")
						.build();
				mAdView.loadAd(adRequest);
				
				// Get Channel data if leave room
				Intent ch = getIntent();
				boolean _isCh = ch.getBooleanExtra("isCh", false);
				Log.d("TEST", "MainAct onCreate _isCh >>" + _isCh);
				// "isCh" means the user is returning from a room. The saved room number and name
				// go into the Channel intent, the channel handshake is sent, and the wait timer
				// starts; four room broadcasts then open the channel before the timer restarts the
				// app.
				if (_isCh)
				{
					SharedPreferences sp = getSharedPreferences("GameInstance", 0);
					String RoomNumber = sp.getString("RoomNumber", "");
					String RoomName = sp.getString("RoomName", "");				
					
					Log.d("TEST", "MainAct onCreate _isCh 2 >>" + _isCh + " / will go RoomChannel");
					
					goChannel = new Intent(this, Channel.class);
					goChannel.putExtra("goRoom", true);
					goChannel.putExtra("RoomNumber", RoomNumber);
					goChannel.putExtra("RoomName", RoomName);
					try
					{
						//Channel HandShaking
						tcpconnect.println("+A/ent:" + MyService.myPhoneNumber);
					}
					catch (Exception e){}
					
					InviteHandler.post(InviteTimer);
					InviteTimers = InviteTimers_initioalize;
				}
				
				//cauly 설정---------------------------------------------------------------------------------------------
				xmlAdView = (CaulyAdView)findViewById(R.id.xmladview);
				xmlAdView.setAdViewListener(this);
				
				// Korean users see the Cauly banner and everyone else sees the AdMob banner; both
				// views are loaded, and only their visibility differs.
				if(country.equals("KR")){
					mAdView.setVisibility(View.GONE);
					
				}else{
					
					xmlAdView.setVisibility(View.GONE);
					
				}
	}

	// 광고설정
	private void requestNewInterstitial() {
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("6036EB6B4B5FAC857E58B1C7CED8159F")
			.addTestDevice("67E7B95843EF0FACB3B20FCA8C43EAB0")
			.addTestDevice("A955FE27A1DA02B9DED5D69ED28ADECC")
			.addTestDevice("103E7E053F9F2A8849522F4231A3CA8F")
			.addTestDevice("253052BAA2D6ACCC3F2571AE4EDACBDB")
			.addTestDevice("129361CD4152762349D6CC6011DA9E6B")
			.addTestDevice("C999D520DF5199CFB0FC75E56FFEAD05")
			.addTestDevice("CB3188CFE7B94D25E8BEC8D7E4A106C5")
			.addTestDevice("99FD23A8AD829C6879767E62EF6C6BC8")
			.addTestDevice("A3F42B6380603925790C11F51A1828AE")
			.build();
			mInterstitialAd.loadAd(adRequest);
	}
	
	/**
	 * Scales each title bitmap from the screen size. On a 1080×1920 screen tempWidth is 540 and
	 * tempHeight 192: the target becomes 540×594, the arrow 648×216, the attack text 702×268 and
	 * the network text 648×384.
	 */
	private void showAnimation()
	{
		// Animation 설정부분 ( 타겟, 화살, 어택, 네트워크, 버전 )
		
		tempWidth = dm.widthPixels / 2;
		tempHeight = dm.heightPixels / 10;
		
		FrameLayout frameRing = (FrameLayout) findViewById(R.id.frame_ring);
		ImageView targetBoard = (ImageView) findViewById(R.id.target_board);
		bmTarget = BitmapFactory.decodeResource(getResources(), R.drawable.match_target_board_220);
		bmTarget = Bitmap.createScaledBitmap(bmTarget, tempWidth, (int) (tempWidth * 1.1), false);
		targetBoard.setPadding(0, tempHeight / 10, tempWidth / 15, 0);

		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		bmArrow = BitmapFactory.decodeResource(getResources(), R.drawable.match_arrow_292);
		bmArrow = Bitmap.createScaledBitmap(bmArrow, (int) (tempWidth * 1.2), (int) (tempWidth * 0.4), false);
		arrow.setPadding(((tempWidth / 2) + 10), ((tempHeight / 2) + 10), 0, 0);

		ImageView attack = (ImageView) findViewById(R.id.attack);
		bmAttack = BitmapFactory.decodeResource(getResources(), R.drawable.match_attack_334);
		bmAttack = Bitmap.createScaledBitmap(bmAttack, (int) (tempWidth * 1.3), (int) (tempHeight * 1.4), false);
		attack.setPadding(((tempWidth / 2) + (tempWidth / 10)), ((int) (tempHeight + (tempHeight * 0.2))), 0, 0);

		ImageView network = (ImageView) findViewById(R.id.network);
		bmNetwork = BitmapFactory.decodeResource(getResources(), R.drawable.match_network_300);
		bmNetwork = Bitmap.createScaledBitmap(bmNetwork, (int) (tempWidth * 1.2), tempHeight * 2, false);
		network.setPadding((int) ((tempWidth / 1.4)), (int) (tempHeight * 1.8), 0, 0);
		
		TextView txtVersion = (TextView) findViewById(R.id.version);
		txtVersion.setText("V " + MyService.version);
		
		
		arrow.setImageBitmap(bmArrow);
		targetBoard.setImageBitmap(bmTarget);
		attack.setImageBitmap(bmAttack);
		network.setImageBitmap(bmNetwork);
		

		FrameLayout.LayoutParams plControl = (FrameLayout.LayoutParams) frameRing
				.getLayoutParams();
		// Negative right and bottom margins let the ring frame extend past the screen edges. The
		// left padding of -1.15 screen widths, -1242 px on a 1080 px screen, starts its contents
		// off-screen to the left.
		plControl.rightMargin = -dm.widthPixels;
		plControl.bottomMargin = -dm.heightPixels;

		frameRing.setLayoutParams(plControl);
		frameRing.setPadding((int) (-(dm.widthPixels * 1.15)), dm.heightPixels / 6, 0, 0);

		Animation aniTarget = AnimationUtils.loadAnimation(this, R.anim.anim_target);
		targetBoard.startAnimation(aniTarget);

		Animation aniArrow = AnimationUtils.loadAnimation(this, R.anim.anim_arrow);
		arrow.startAnimation(aniArrow);

		Animation aniAttack = AnimationUtils.loadAnimation(this, R.anim.anim_attack);
		attack.setAnimation(aniAttack);

		Animation aniNetwork = AnimationUtils.loadAnimation(this, R.anim.anim_network);
		network.setAnimation(aniNetwork);
		
		Animation aniVersion = AnimationUtils.loadAnimation(this, R.anim.anim_version);
		txtVersion.setAnimation(aniVersion);
	}

	// 메뉴 버튼 설정 : 플레이, 옵션, 도움말, 종료, 싱글
	private void showMenuBtn()
	{
		LinearLayout buttonLinear = (LinearLayout) findViewById(R.id.button_linear);
		buttonLinear.setPadding(0, (dm.heightPixels / 2), 0, 0);
		tempWidth = (int) ((dm.widthPixels / 4) * 2.5);
		tempHeight = ((dm.heightPixels / 9) * 1);
		ohWidth = ((dm.widthPixels / 11) * 2);
		ohHeight = ((dm.heightPixels / 9));
		
		// A translucent progress dialog that cannot be cancelled. It is shown while a server
		// request is pending and dismissed by the PhoneBook, Reject and room receivers.
		waitDialog = new Dialog(this, R.style.Theme_Translucent);
		waitDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		waitDialog.setCancelable(false);
		
		btnPlay = (ImageButton) findViewById(R.id.btn_Play);
		btnOption = (ImageButton) findViewById(R.id.btn_Option);
		btnHelp = (ImageButton) findViewById(R.id.btn_Help);
		btnExit = (ImageButton) findViewById(R.id.btn_Exit);
		btnSingle = (ImageButton) findViewById(R.id.btn_SinglePlay);

		bmSingle = BitmapFactory.decodeResource(getResources(),
				R.drawable.single);
		bmSingle = Bitmap.createScaledBitmap(bmSingle, tempWidth, tempHeight,
				false);
		bmSingleDown = BitmapFactory.decodeResource(getResources(), R.drawable.single2);
		bmSingleDown = Bitmap.createScaledBitmap(bmSingleDown, tempWidth, tempHeight, false);
		
		bmPlay = BitmapFactory.decodeResource(getResources(),
				R.drawable.match_bt_play);
		bmPlay = Bitmap.createScaledBitmap(bmPlay, tempWidth, tempHeight, false);
		bmPlayDown = BitmapFactory.decodeResource(getResources(), R.drawable.match_bt_play_off);
		bmPlayDown = Bitmap.createScaledBitmap(bmPlayDown, tempWidth, tempHeight, false);
		
		bmOption = BitmapFactory.decodeResource(getResources(),
				R.drawable.match_bt_option);
		bmOption = Bitmap.createScaledBitmap(bmOption, ohWidth, ohHeight,
				false);
		bmOptionDown = BitmapFactory.decodeResource(getResources(), R.drawable.match_bt_option_off);
		bmOptionDown = Bitmap.createScaledBitmap(bmOptionDown, ohWidth, ohHeight, false);
		
		bmHelp = BitmapFactory.decodeResource(getResources(),
				R.drawable.match_bt_help);
		bmHelp = Bitmap.createScaledBitmap(bmHelp, ohWidth, ohHeight, false);
		bmHelpDown = BitmapFactory.decodeResource(getResources(), R.drawable.match_bt_help_off);
		bmHelpDown = Bitmap.createScaledBitmap(bmHelpDown, ohWidth, ohHeight, false);
		
		bmExit = BitmapFactory.decodeResource(getResources(),
				R.drawable.match_bt_exit);
		bmExit = Bitmap.createScaledBitmap(bmExit, tempWidth, tempHeight, false);
		bmExitDown = BitmapFactory.decodeResource(getResources(), R.drawable.match_bt_exit_off);
		bmExitDown = Bitmap.createScaledBitmap(bmExitDown, tempWidth, tempHeight, false);
		

		btnPlay.setImageBitmap(bmPlay);
		btnOption.setImageBitmap(bmOption);
		btnHelp.setImageBitmap(bmHelp);
		btnExit.setImageBitmap(bmExit);
		btnSingle.setImageBitmap(bmSingle);

		Animation ani = AnimationUtils.loadAnimation(this,
				R.anim.anim_translate_play);
		Animation ani2 = AnimationUtils.loadAnimation(this,
				R.anim.anim_translate_option);
		Animation ani3 = AnimationUtils.loadAnimation(this,
				R.anim.anim_translate_help);
		Animation ani4 = AnimationUtils.loadAnimation(this,
				R.anim.anim_translate_exit);
		Animation ani5 = AnimationUtils.loadAnimation(this,
				R.anim.anim_translate_single);

		btnPlay.startAnimation(ani);
		btnOption.startAnimation(ani2);
		btnHelp.startAnimation(ani3);
		btnExit.startAnimation(ani4);
		btnSingle.startAnimation(ani5);

		/* 버튼의 변화, 이벤트 설정 부분 */
		btnPlay.setOnTouchListener(new OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event)
			{
				// DOWN returns true even when bt_click_chk is false, so the UP event still reaches
				// this listener after other code has made Play non-clickable.
				boolean result = true;

				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (bt_click_chk)
					{
						((ImageView)v).setImageBitmap(bmPlayDown);

						invite_chk = true;
						btnPlay.setClickable(true);
					}
				}
				else
				{
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						((ImageView)v).setImageBitmap(bmPlay);
						btnPlay.setPadding(0, 0, 0, 0);
						
						// On release the multiplay dialog opens whether or not bt_click_chk was
						// set. The connect-list button inside it checks the flag again before
						// sending anything.
						multi_Dialog();
					}
					result = false;
				}
				return result;
			}
		});

		btnOption.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Option and Help return false so the clickable ImageButton still gets the
				// gesture. On UP they open their screen with CLEAR_TOP and finish the menu.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					Intent intent = new Intent(MainMenu.this, Option.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					btnOption.setPadding(0, 0, 0, 0);
					((ImageView)v).setImageBitmap(bmOption);
					finish();
				}
				
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView)v).setImageBitmap(bmOptionDown);
				}
				return false;
			}
		});

		btnHelp.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					Intent intent = new Intent(MainMenu.this, Help.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					btnHelp.setPadding(0, 0, 0, 0);
					((ImageView)v).setImageBitmap(bmHelp);
					finish();
				}
				
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView)v).setImageBitmap(bmHelpDown);
				}
				return false;
			}
		});

		btnExit.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					((ImageView)v).setImageBitmap(bmExitDown);
				else
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// bt_click_chk stops a second exit dialog from stacking while one is open. The
					// dialog's No button sets the flag again.
					if (bt_click_chk)
					{
						bt_click_chk = false;
						btnExit.setPadding(0, 0, 0, 0);
						((ImageView)v).setImageBitmap(bmExit);

						exit_Dialog();
					}
				}

				return false;
			}
		});

		btnSingle.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					((ImageView)v).setImageBitmap(bmSingleDown);
				else
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					btnSingle.setBackgroundResource(R.drawable.single);
					
					Intent single;
					
					// MyService.optBlind is reloaded from the "Option" preferences in each
					// onResume, so it follows the latest setting when choosing between the blind
					// and normal single-play screens.
					if (MyService.optBlind)
						single = new Intent(MainMenu.this, SinglePlayBlind.class);
					else
						single = new Intent(MainMenu.this, SinglePlay.class);
					startActivity(single);
					finish();
				}

				return false;
			}
		});
	}

	/**
	 * Only type "S" sets a message and shows the dialog; any other type just configures the
	 * builder. OK stops the service and exits the process.
	 */
	public void mSDialog(String type)
	{
		mSdialog.setTitle("Network Connection Error");
		mSdialog.setIcon(R.drawable.match_net_icon_72);
		mSdialog.setCancelable(false);
		mSdialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				Intent serviceEndIntent = new Intent(MainMenu.this,
						MyService.class);

				stopService(serviceEndIntent);

				finish();
				System.exit(0);
			}
		});

		if (type.equals("S"))
		{
			mSdialog.setMessage("Can't connect to server");
			mSdialog.show();
		}
	}

	/**
	 * Only type "T" shows the dialog, and its OK button posts message 5 to close every activity.
	 */
	public void mDialog(String type)
	{
		mdialog.setTitle("Network Connection Error");
		mdialog.setIcon(R.drawable.match_net_icon_72);
		mdialog.setCancelable(false);
		mdialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				mHandler.sendEmptyMessage(5);
			}
		});

		if (type.equals("T"))
		{
			mdialog.setMessage("Please check the network connection.");
			mdialog.show();
		}
	}

	/* 초대 메시지가 왔을 경우 다이얼로그를 생성, 생성된 다이얼로그가 존재한다면 전송되는 메시지 처리 */
	protected void inviteMsg(String invite_number)
	{
		Log.d("TEST", "inviteMsg");
		// The inviter is copied to invite_number_save because MyService.invite_number may change
		// before the user answers; Yes and No send the saved number.
		MyService.invite_number_save = MyService.invite_number;
		Log.d("Main INVITE MSG", "MyService.invite_number : " + invite_number);
		
		invite_chk = false;
		timer_chk = true;
		waittime_chk = false;
		leave_chk = true;
		
		// While the activity is paused, the dialog opens with its countdown disabled. Otherwise
		// timer_end is set and the DialogTime thread started below counts down.
		if (onPause_chk)
		{
			timer_end = false;
			waittime_chk = true;
		}
		else
		{
			timer_end = true;
			waittime_chk = false;
		}
		dial_chk = true;  
		
		// 두 번째 초대는 떠 있는 다이얼로그를 대신한다
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = new Dialog(this, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_invite);
		// The colour has a zero alpha byte, so the dialog window background is fully transparent.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FF00));
		dialog.setCancelable(false);

		TextView invitee = (TextView) dialog
				.findViewById(R.id.invitee);
		invitee.setText(NameSearch(invite_number));

		Button yes = (Button) dialog.findViewById(R.id.yes);
		Button no = (Button) dialog.findViewById(R.id.no);
		inviteTime = (ProgressBar) dialog.findViewById(R.id.invite_time);
		inviteCounter = (TextView) dialog.findViewById(R.id.invite_counter);

		// Yes sends "+J/<inviter>:<own number>", disables Play and cancels notification 5990. The
		// Join receiver then opens the game when the server echoes this device's number.
		yes.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MyService.invite_chk = false;
					leave_chk = false;
					invite_chk = true;
					timer_end = false;
					waittime_chk = true;

					bt_click_chk = false;
					tcpconnect.println("+J/" + MyService.invite_number_save + ":" + contact.getPhoneNumber());
					btnPlay.setClickable(false);

					NotificationManager mNotificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(5990);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				dialog.dismiss();
				dial_chk = false;
			}
		});

		// No sends "+N/<inviter>:<own number>" and re-enables Play.
		no.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MyService.invite_chk = false;
					invite_chk = true;
					waittime_chk = true;
					bt_click_chk = true;
					timer_end = false;

					Log.d("TEST", "inviteMsg No");
					
					tcpconnect.println("+N/" + MyService.invite_number_save + ":" + contact.getPhoneNumber());
					
					NotificationManager mNotificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(5990);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				dialog.dismiss();
				dial_chk = false;
			}
		});

		// 앞의 타이머는 멈추고 새 타이머만 센다
		if (dtime != null)
			dtime.interrupt();
		// Started after the old thread is interrupted and replaced, so at most one thread has
		// dtime == this and keeps counting.
		dtime = new DialogTime();
		dtime.start();

		dialog.show();
	}

	/* 초대메지가 왔을경우 타이머로 생성되어 해당 시간 흘러갈 경우 Reject 메시지 보냄 */
	private final class DialogTime extends Thread
	{
		@Override
		public void run()
		{
			while (true)
			{
				if (dtime != this || !timer_end || waittime_chk)
					break;

				// The display is refreshed before each sleep. With time = 2 it shows 2, then 1,
				// then 0; the 0 pass takes the else branch, so the last number seen is 0.
				mHandler.sendEmptyMessage(2);

				if (time > 0)
				{
					try
					{
						Log.d("TEST", "Main DialogTime >> " + time);
						Log.d("TEST", "Main DialogTime timer_end >> " + timer_end + " waittime_chk >> " + waittime_chk);
						
						Thread.sleep(1000);
						time--;
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// On expiry the flags are reset, message 3 sends the decline and closes the
					// dialog, and notification 1 is cancelled.
					waittime_chk = false;
					invite_chk = true;
					dial_chk = false;
					mHandler.sendEmptyMessage(3);

					NotificationManager mNotificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(1);
					break;
				}
			}
		}
	}

	/* 서비스로부터 받은 메시지 핸들러 처리부분 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				
				intent = new Intent(MainMenu.this, Game.class);
				intent.putExtra("Tcp", "client");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;

			case 1:
				Log.d("Main HANDLER 1111111","MAINMENU HANDLER 1111111");
				
				// An invite_number starting with "nil" is declined automatically. substring(4)
				// skips those three letters and one separator before splitting: "nil:A:B" yields
				// ["A","B"], and tmp becomes "nameA, nameB".
				if (MyService.invite_number != null
						&& MyService.invite_number.length() > 2 
						&& MyService.invite_number.substring(0, 3).equals("nil"))
				{
					Log.d("Main HANDLER 1111111","invite_chk is false");
					timer_end = false;
					waittime_chk = true;
					
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();

					String data[] = MyService.invite_number.substring(4)
							.split(":");
					String tmp = "";

					for (int i = 0; i < data.length; i++)
					{
						if (i < data.length - 1)
							tmp += NameSearch(data[i].toString()) + ", ";
						else
							tmp += NameSearch(data[i].toString());
					}
					invite_chk = false;
				}
				else
				{
					Log.d("Main HANDLER 1111111","invite_chk is true");
					invite_chk = true;
				}
				
				// Any other invite opens the invite dialog. The automatic-decline path sends
				// "+N/<invite_number>:<own number>" using Game.MyPhoneNumber.
				if (invite_chk)
					inviteMsg(MyService.invite_number);
				else
					try
					{
						Log.d("Main HANDLER 1111111","invite_chk is false NO SEND NO SEND NO SEND");
						tcpconnect.println("+N/" + MyService.invite_number + ":"
								+ Game.MyPhoneNumber);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				break;

			case 2:
				inviteCounter.setText("Time Left : " 
						+ time + " sec");
				// The bar shows the raw seconds left, so its maximum in the layout sets how full
				// 20 seconds looks.
				inviteTime.setProgress(time);
				break;

			case 3:
				try
				{
					Log.d("TEST", "mHandler 3");
					tcpconnect.println("+N/" + MyService.invite_number + ":"
							+ contact.getPhoneNumber());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				
				NotificationManager mNotificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(1);
				break;
			case 4:
				// Runs once the background thread in eventDialog has a non-zero content width. The
				// title bitmap is scaled to that width and 0.7 of the width in dp; at 360 dp the
				// height is 252.
				bit_title = Bitmap.createScaledBitmap(bit_title, event_width, (int) (dipw * 0.7), false);
				lay_title.setBackground(new BitmapDrawable(MainMenu.mContext.getResources(),bit_title));
				break;
				
			case 5:
				am.finishAllActivity();
				break;
			}
		}
	};

	/* 전화번호부를 통해 이름을 검색하여 이름을 반환하는 메소드 */
	public String NameSearch(String PhoneNumber)
	{
		Hashtable<String, String> contactsList = pbData.getContactsList();
		String result;

		if (contactsList.containsKey(PhoneNumber))
			result = contactsList.get(PhoneNumber);
		else
			result = MyService.Name(PhoneNumber);

		return result;
	}

	/* unused Routine method */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		return null;
	}

	/* 다이얼로그 종료시 해당 프로세서 kill */
	private void stopProcess()
	{
		MyService.exit_chk = true;
		MyService.WhileControl = false;

		intent = new Intent(this, MyService.class);

		if (intent != null)
			stopService(intent);

		if (MyService.bgm != null)
		{
			MyService.bgm.release();
			MyService.bgm = null;
		}
		
		try
		{
			tcpconnect.println("bye");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		System.exit(0);
		Process.killProcess(Process.myPid());
	}

	/* 라이프 싸이클 메소드 : 생명 주기를 재정의 하여 메시지를 보낸다. */
	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		Log.d("TEST", "onUserLeaveHint");
		if (leave_chk)
		{
			try
			{
				tcpconnect.println("+N/" + MyService.invite_number + ":"
						+ contact.getPhoneNumber());
				Log.d("TEST", "onUser >> +N/" + MyService.invite_number + ":"
						+ contact.getPhoneNumber());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			NotificationManager mNotificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(5990);
		}
	}

	/* 라이프 싸이클 메소드 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// Setting waittime_chk stops the invite countdown at its next check, and onPause_chk makes
		// later invites open without a running timer.
		onPause_chk = true;
		waittime_chk = true;
		Log.d("TEST", "MainMenu onPause timer_end >> " + timer_end + " waittime_chk >> " + waittime_chk);
		if (MyService.bgm != null)
			MyService.bgm.pause();
	}

	/* 라이프 싸이클 메소드 */
	@Override
	protected void onDestroy()
	{
		// Cleanup order: unregister receivers, recycle bitmaps, leave the activity manager, then
		// stop the wait timer so it cannot restart the app after this screen is gone.
		super.onDestroy();

		unRegisterReceiver();

		BitmapRecycle();

		am.removeActivity(this);
		InviteHandler.removeCallbacks(InviteTimer);

		if (dialog != null) 
		{
			if (dialog.isShowing())
			{
				dialog.dismiss();
				dialog = null;
			}
		}

		MyService.network = false;
		finish();
	}
	
	/* Broadcast Receiver 소멸 */
	private void unRegisterReceiver()
	{
		// Build.VERSION.SDK is the SDK level as a string. On level 7 and above an
		// IllegalArgumentException for a receiver that is not registered is swallowed; below that
		// it propagates.
		apiLevel = Integer.parseInt(android.os.Build.VERSION.SDK);

		if (apiLevel >= 7)
		{
			try
			{
				unregisterReceiver(Invite);
				unregisterReceiver(Join);
				unregisterReceiver(PhoneBook);
				unregisterReceiver(ConnectionError);
				unregisterReceiver(Reject);
				unregisterReceiver(VersionCheck);
				unregisterReceiver(Event);
				unregisterReceiver(RoomNumbers);
				unregisterReceiver(RoomNames);
				unregisterReceiver(RoomScores);
				unregisterReceiver(RoomPeople);
			}
			catch (IllegalArgumentException e)
			{
			}
		}
		else
		{
			unregisterReceiver(Invite);
			unregisterReceiver(Join);
			unregisterReceiver(PhoneBook);
			unregisterReceiver(ConnectionError);
			unregisterReceiver(Reject);
			unregisterReceiver(VersionCheck);
			unregisterReceiver(Event);
			unregisterReceiver(RoomNumbers);
			unregisterReceiver(RoomNames);
			unregisterReceiver(RoomScores);
			unregisterReceiver(RoomPeople);
		}
	}

	/* 라이프 싸이클 메소드 : 초대 대기 중이면 초대 처리 메시지를 보낸다. */
	@Override
	protected void onResume()
	{
		// Resets the game and connection flags, reloads the blind option and resumes the music.
		super.onResume();
		Log.e("TEST", "onResume");

		MyService.isGame = false;
		MyService.Connect_chk = true;
		invite_chk = true;
		onPause_chk = false;
		
		SharedPreferences Option = getSharedPreferences("Option",0);
		MyService.optBlind = Option.getBoolean("Blind", false);
		MyService.GameIn = true;
		if (MyService.bgm != null)
			if (!MyService.bgm.isPlaying())
				MyService.bgm.start();

		// An invite dialog that was open before pausing but is no longer showing is rebuilt
		// through message 1 with a fresh MyService.NotiSendingTimes countdown.
		if (dial_chk)
		{
			if (!dialog.isShowing())
			{
				timer_end = true;
				waittime_chk = false;
				time = MyService.NotiSendingTimes;
				mHandler.sendEmptyMessage(1);
			}
		}
		
		// An invite the service flagged while the menu was away is also replayed through message 1
		// with a fresh countdown.
		if (MyService.invite_chk)
		{
			timer_end = true;
			waittime_chk = false;
			time = MyService.NotiSendingTimes;
			mHandler.sendEmptyMessage(1);
		}

		MyService.network = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Home, Power, Camera, Menu and Search are consumed and do nothing here. Back opens the
		// exit dialog, without the bt_click_chk guard that the Exit button uses.
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_POWER:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		case KeyEvent.KEYCODE_BACK:
			exit_Dialog();
			return true;
		}

		return false;
	}

	/* 게임 종료를 선택할 경우 다이얼로그 생성 */
	public void exit_Dialog()
	{
		exitDialog = new Dialog(this, R.style.Theme_dialog);
		exitDialog.setContentView(R.layout.dialog_exit);
		exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FF00));
		exitDialog.setCancelable(false);

		Button exit_yes = (Button) exitDialog.findViewById(R.id.exit_yes);
		Button exit_no = (Button) exitDialog.findViewById(R.id.exit_no);

		// When an interstitial is loaded it is shown and message 5 is posted as well; otherwise
		// message 5 is posted twice.
		exit_yes.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				
				//광고보여주는소스
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					mHandler.sendEmptyMessage(5);
				}
				mHandler.sendEmptyMessage(5);
			}
		});

		exit_no.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (!bt_click_chk)
					bt_click_chk = true;
				exitDialog.dismiss();
			}
		});
		
		exitDialog.show();
	}

	/* 서비스 함수호출 메소드 */
	private void startService()
	{
		Log.d("TEST", "startService");
		
		String runningMyService = "com.quaroto.matchcard.MyService";
		List<ActivityManager.RunningServiceInfo> rs = ((ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE)).getRunningServices(50);

		int size = 0;
		Boolean isServiceRunning = true;
		intent = new Intent(this, MyService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		size = rs.size();
		
		for (int i = 0; i < size; i++)
		{
			final ActivityManager.RunningServiceInfo rsi = rs.get(i);

			if (runningMyService.equals(rsi.service.getClassName()))
			{
				Log.d("TEST", "startService getClassName >> " + rsi.service.getClassName());
				isServiceRunning = false;
			}
		}
		
		Log.d("TEST", "isServiceRunning >> " + isServiceRunning);
		if (isServiceRunning == true)
		{
			Log.d("TEST", "start MyService");
			startService(intent);
		}
	}

	/* 패키지 매니저로 부터 버전을 얻는 메소드 */
	private String AppVersion()
	{
		PackageInfo i = null;
		try
		{
			i = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
			MyService.version = i.versionName;
			
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return MyService.version;
	}

	/* 비트맵 재활용 메소드 */
	private void BitmapRecycle()
	{
		bmTarget.recycle();
		bmTarget = null;

		bmArrow.recycle();
		bmArrow = null;

		bmAttack.recycle();
		bmAttack = null;

		bmNetwork.recycle();
		bmNetwork = null;

		bmPlay.recycle();
		bmPlay = null;

		bmOption.recycle();
		bmOption = null;

		bmHelp.recycle();
		bmHelp = null;

		bmExit.recycle();
		bmExit = null;
	}

	// Broadcast
	BroadcastReceiver Invite = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d("Main Invite Invite Invite ", "========================INVITE_MAIN=======================");
			
			// A paused menu only disables the countdown. A visible menu starts a 20-second
			// countdown and lets message 1 decide between opening the dialog and declining.
			if (onPause_chk)
			{
				timer_end = false;
				waittime_chk = true;
			}
			else
			{
				timer_end = true;
				waittime_chk = false;
				time = 20;				
				mHandler.sendMessage(Message.obtain(mHandler, 1));
			}
			
			Log.d("Main Invite Invite Invite ", "=========================================================");
		}
	};

	BroadcastReceiver Join = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d("Main Join Join Join", "=========================JOIN_MAIN=======================");
			// Starts the game through message 0 only the first time MyService.Incomming_number
			// equals this device's number; Join_chk then blocks any repeat.
			if (Join_chk)
			{
				if (MyService.Incomming_number != null) 
				{
					if (MyService.Incomming_number.equals(contact.getPhoneNumber())) 
					{
						Join_chk = false;
						mHandler.sendMessage(Message.obtain(mHandler, 0));
					}
				}
			}
			Log.d("Main Join Join Join", "=========================================================");
		}
	};

	BroadcastReceiver PhoneBook = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d("Main PhoneBook PhoneBook PhoneBook", "=======================PHONEBOOK_MAIN======================");
			// Acts only after a connect-list request (phonebook_chk) and only while invite_chk is
			// set. The wait timer is stopped and message 5 is queued, so startActivity for
			// ConnectList runs before the queued message is handled.
			if (phonebook_chk)
			{
				Intent connectIntent = new Intent(MainMenu.this, ConnectList.class);
				connectIntent.putExtra("connector", MyService.connect_number);
				connectIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				if (waitDialog != null)
				{
					if (waitDialog.isShowing())
					{
						waitDialog.dismiss();
					}
				}
				
				if (invite_chk)
				{
					InviteHandler.removeCallbacks(InviteTimer);
					InviteTimers = InviteTimers_initioalize;
					mHandler.sendEmptyMessage(5);
					startActivity(connectIntent);
				}
			}
			Log.d("Main PhoneBook PhoneBook PhoneBook", "=========================================================");
		}
	};

	BroadcastReceiver ConnectionError = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.e("Main", "ConnectionError ConnectionError ConnectionError ");
			// If the app is not exiting the service is simply restarted; otherwise the network
			// error dialog is shown.
			if (MyService.exit_chk == false)
			{
				Log.e("main", "startService()");
				startService();
			}
			else
			{
				Log.e("main", "mDialog(T) mDialog(T) mDialog(T)");
				mDialog("T");
			}
		}
	};
	
	final BroadcastReceiver Reject = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d("Main Reject Reject Reject ", "=========================REJECT_MAIN==========================");
			// Stops any countdown and closes the invite and wait dialogs. The rest only logs,
			// choosing a branch from MyService.Out_number split on ':'.
			timer_end = false;
			waittime_chk = true;

			if (dialog != null)
			{
				if (dialog.isShowing())
					dialog.dismiss();
			}

			if (waitDialog != null)
			{
				if (waitDialog.isShowing())
					waitDialog.dismiss();
			}
			
			Log.e("Main"
					, "Out_number.substring(0,3) : " + MyService.Out_number.substring(0,3));
			
			// The prefixes "nil" and "dis" take the name from field 2; otherwise this device's
			// number is compared with fields 0 and 1. Out_number must have at least three
			// characters, and enough ':' fields for the branch taken.
			if(MyService.Out_number.substring(0,3).equals("nil"))
			{
				Log.e("main", "Out_number = nil :\t");
				Log.e("main"
						, "MyService.Out_number.split(:)[2]  "
						+ MyService.Out_number.split(":")[2]);
				Log.e("main" 
						, "NameSearch(MyService.Out_number.split(:)[2] " 
						+ NameSearch(MyService.Out_number.split(":")[2]));

				Log.e("main", "already playing game");
			}
			else if(MyService.Out_number.substring(0,3).equals("dis"))
			{
				Log.e("main", "Out_number = dis :\t");
				Log.e("main"
						, "MyService.Out_number.split(:)[2]  "
						+ MyService.Out_number.split(":")[2]);
				Log.e("main" 
						, "NameSearch(MyService.Out_number.split(:)[2] " 
						+ NameSearch(MyService.Out_number.split(":")[2]));
				
				Log.e("main", "is disconnect");
			}
			else if (contact.getPhoneNumber().equals(
					MyService.Out_number.split(":")[0]))
			{
				Log.e("main", "getPhoneNumber=Out_number  :\t"
						+ contact.getPhoneNumber() + "=="
						+ MyService.Out_number.split(":")[0]);
				Log.e("main"
						, "MyService.Out_number.split(:)[1]  "
						+ MyService.Out_number.split(":")[1]);
				Log.e("main" 
						, "NameSearch(MyService.Out_number.split(:)[1] " 
						+ NameSearch(MyService.Out_number.split(":")[1]));
				Log.e("main", "rejected Your invitation.");
			}
			else if (contact.getPhoneNumber().equals(
					MyService.Out_number.split(":")[1]))
			{
				Log.e("main", "getPhoneNumber=Out_number  :\t"
						+ contact.getPhoneNumber() + "=="
						+ MyService.Out_number.split(":")[0]);
				Log.e("main"
						, "MyService.Out_number.split(:)[1]  "
						+ MyService.Out_number.split(":")[1]);
				Log.e("main" 
						, "NameSearch(MyService.Out_number.split(:)[1] " 
						+ NameSearch(MyService.Out_number.split(":")[1]));
				
				Log.e("main", "rejected Your invitation.");
			}
			else
			{
				Log.e("Main", "ELSE ELSE ELSE ELSE : ");
				Log.e("Main", "Out_number[1] "
						+ NameSearch(MyService.Out_number.split(":")[1])
						+ " rejected Out_number[0] "
						+ NameSearch(MyService.Out_number.split(":")[0])
						+ "s invitation");
			}
			Log.d("Main Reject Reject Reject ", "=========================================================");
		}
	};

	BroadcastReceiver VersionCheck = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d("TEST", "In main VersionCheck");

			final boolean _gametype = getSharedPreferences("gametype", 0).getBoolean("gametype", false);
			
			Dialog VersionDialog = new Dialog(MainMenu.this, R.style.Theme_dialog);
			VersionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			VersionDialog.setContentView(R.layout.dialog_vesion);

			Button yesButton = (Button) VersionDialog.findViewById(R.id.Version_yes);
			Button noButton = (Button) VersionDialog.findViewById(R.id.Version_no);

			yesButton.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// With the "gametype" preference true, Yes opens a web store page; otherwise
					// it opens the market details page for this package. No calls stopProcess,
					// which exits the process.
					if (_gametype)
					{
						Uri uri = Uri.parse("http://nstore.naver.com/appstore/web/detail.nhn?productNo=1932587");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						MyService.Service_chk = false;
					}
					else
					{
						Uri uri = Uri.parse("market://details?id=com.quaroto.matchcard");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						MyService.Service_chk = false;
					}
				}
			});

			noButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					stopProcess();
					MyService.Service_chk = false;
				}
			});

			VersionDialog.show();
		}
	};
	
	// Event
	BroadcastReceiver Event = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d("TEST", "Main Event Broadcast");
			// Creates the isEvent editor that the event dialog's dismiss listener uses. This must
			// happen before eventDialog is called below.
			pre_date = getSharedPreferences("isEvent", 0);
			edit_date = pre_date.edit();
			
			SharedPreferences prefer_event = getSharedPreferences("MatchCardevent", 0);
			EventActivation = prefer_event.getString("EventActivation", "");
			
			Log.d("TEST", "Main isEventAct >> " + EventActivation);
			
			// Only "ON"/"on" and "OFF"/"off" change _isEventView; any other value keeps the
			// previous setting.
			if (EventActivation.equals("ON") || EventActivation.equals("on"))
				_isEventView = true;
			else if (EventActivation.equals("OFF") || EventActivation.equals("off"))
				_isEventView = false;
			
			Log.d("TEST", "Main Event Broadcast >> " + _btnagree + _isEventView);
			
			// The event dialog appears only after an Agree click in this session, in Korea, with
			// events switched on. Clearing _btnagree afterwards limits it to one showing per
			// agreement.
			if (_isEventView && _btnagree && country.equals("KR"))
				eventDialog();	// 한국에서는 나와야함
			
			_btnagree = false;
		}
	};
	
	//-----------------------------------------//	
	final BroadcastReceiver RoomNumbers = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The four room receivers share one counter. Any mix of four broadcasts opens the
			// channel: two RoomNames plus two RoomPeople reach 4 just as one of each does.
			// Receivers run on the main thread, so the increments do not race.
			m_RoomEntrance_chk++;
			
			if (m_RoomEntrance_chk == 4)
			{
				// Unlike the other three room receivers, this one closes the wait dialog only when
				// the count reaches 4.
				if (waitDialog != null && waitDialog.isShowing())
					waitDialog.dismiss();
				
				m_RoomEntrance_chk = 0;
				InviteHandler.removeCallbacks(InviteTimer);
				startActivity(goChannel);
				finish();
			}
		}
	};
	
	final BroadcastReceiver RoomNames = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			m_RoomEntrance_chk++;
			
			if (waitDialog != null && waitDialog.isShowing())
				waitDialog.dismiss();
			
			if (m_RoomEntrance_chk == 4)
			{
				m_RoomEntrance_chk = 0;
				InviteHandler.removeCallbacks(InviteTimer);
				startActivity(goChannel);
				finish();
			}
		}
	};
	
	final BroadcastReceiver RoomScores = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			m_RoomEntrance_chk++;
			
			if (waitDialog != null && waitDialog.isShowing())
				waitDialog.dismiss();
			
			if (m_RoomEntrance_chk == 4)
			{
				m_RoomEntrance_chk = 0;
				InviteHandler.removeCallbacks(InviteTimer);
				startActivity(goChannel);
				finish();
			}
		}
	};
	
	final BroadcastReceiver RoomPeople = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			m_RoomEntrance_chk++;
			
			if (waitDialog != null && waitDialog.isShowing())
				waitDialog.dismiss();
			
			if (m_RoomEntrance_chk == 4)
			{
				m_RoomEntrance_chk = 0;
				InviteHandler.removeCallbacks(InviteTimer);
				startActivity(goChannel);
				finish();
			}
		}
	};	
	//-----------------------------------------//

	
	public void multi_Dialog()
	{
		// Offers two ways into multiplay: the connect list and the room channel.
		Dialog multi_dial = new Dialog(this, R.style.Theme_dialog);
		multi_dial.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FF00));
		multi_dial.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				btnPlay.setBackgroundResource(R.drawable.match_bt_play);
			}
		});
		multi_dial.setContentView(R.layout.dialog_multiplay);
		Button connectlist = (Button)multi_dial.findViewById(R.id.btn_connectlist);
		connectlist.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean result = true;
				Log.d("TEST", "MainAct connectlist onClick");
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (bt_click_chk)
					{
						v.setBackgroundResource(R.drawable.btn_connectlist2);
		
						invite_chk = true;
						btnPlay.setClickable(true);
					}
				}
				else
				{
					result = false;

					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						v.setBackgroundResource(R.drawable.btn_connectlist);
							
						btnPlay.setPadding(0, 0, 0, 0);
							
						// The invite countdown is switched off first. A request is sent only when
						// bt_click_chk and invite_chk both allow it; otherwise the flags are
						// simply restored.
						timer_end = false;
						if (bt_click_chk)
						{
							if (invite_chk)
							{
								bt_click_chk = false;
							
								btnPlay.setClickable(false);
							
								// The wait dialog and the wait timer start before the request is
								// sent. If no PhoneBook broadcast arrives within about ten
								// seconds, the timer restarts the app.
								waitDialog.show();
							
								InviteHandler.post(InviteTimer);
								InviteTimers = InviteTimers_initioalize;
							
								try 
								{
									// Sends the phonebook numbers and then "+S/<own number>", and
									// clears invite_number. If either send throws, the method
									// returns early and phonebook_chk stays false.
									tcpconnect.println(pbData.getSendPhoneNumber().toString());
									tcpconnect.println("+S/" + contact.getPhoneNumber());
									MyService.invite_number = null;
								} catch (Exception e) {
									e.printStackTrace();
									return false;
								}
								
								phonebook_chk = true;
							} 
							else
							{
								bt_click_chk = true;
								invite_chk = true;
								btnPlay.setClickable(true);
							}
							result = true;
						}
					}
				}
				return result;
			}
		});
		
		Button channel = (Button)multi_dial.findViewById(R.id.btn_channel);
		channel.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundResource(R.drawable.btn_channel2);
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundResource(R.drawable.btn_channel);
					
					// _isGoChannel lets only the first tap send "+A/ent:<number>". The Channel
					// intent built here has no room extras, unlike the one built when returning
					// from a room.
					if (!_isGoChannel)
					{
						goChannel = new Intent(MainMenu.this, Channel.class);
						_isGoChannel = true;
						waitDialog.show();
						try
						{
							//Channel HandShaking
							tcpconnect.println("+A/ent:" + MyService.myPhoneNumber);
						}
						catch (Exception e){}
						
						InviteHandler.post(InviteTimer);
						InviteTimers = InviteTimers_initioalize;
					}
				}
				return false;
			}
		});
		multi_dial.show();
	}
	
	/**
	 * Builds the dialog only when it is not already showing. dipw is the screen width in dp: 1080
	 * px at density 3.0 gives 360, so the title text size is 39 and the content text size is 21.
	 */
	public void eventDialog()
	{
		Log.d("TEST", "Main eventDialog");
		if (!eventDial.isShowing())
		{
			dipw = (int) (dm.widthPixels/dm.density);
			LinearLayout layout = (LinearLayout) eventDial.findViewById(R.id.layout_eventbot);
			layout.setBackgroundResource(0);
			event_cb = (CheckBox) eventDial.findViewById(R.id.event_check);
			Button event_close = (Button) eventDial.findViewById(R.id.event_close);
			Button event_go = (Button) eventDial.findViewById(R.id.event_go);
			lay_title = (RelativeLayout) eventDial.findViewById(R.id.layout_title);
			TextView event_Title = (TextView) eventDial.findViewById(R.id.event_title);
			bit_title = BitmapFactory.decodeResource(getResources(), R.drawable.event_title);

			TextView event_Content = (TextView) eventDial.findViewById(R.id.event_content);
			
			// Title, content and link come from MyService.prefer_event, and each defaults to an
			// empty string when missing.
			final String EventContent = MyService.prefer_event.getString("EventContent", "");
			final String EventTitle = MyService.prefer_event.getString("EventTitle", "");
			final String EventURI = MyService.prefer_event.getString("EventURI", "");

			// Polls the content view's width every 100 ms until layout gives a non-zero value,
			// then posts message 4 so the title bitmap is scaled on the main thread.
			new Thread()
			{
				public void run()
				{
					try
					{
						while (true)
						{
							Thread.sleep(100);
							
							// Object initialization delay
							Log.d("TEST", "Main EventContent Width >>" + event_Content.getWidth());
							event_width = event_Content.getWidth();

							if (event_width != 0)
							{
								Log.d("TEST", "Main EventContent Width Not zero >>" + event_Content.getWidth());
								mHandler.sendEmptyMessage(4);
								break;
							}
						}
					} catch (Exception e) {}
				}
			}.start();
				
			Typeface TitleFont = Typeface.createFromAsset(getAssets(), "fonts/NanumPen.ttf");
			Typeface ContentFont = Typeface.createFromAsset(getAssets(), "fonts/NanumBarunpenR.ttf");
			
			event_Title.setTypeface(TitleFont);
			event_Title.setText(EventTitle);
			event_Title.setTextSize((int) (dipw * 0.11));
			event_Content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (dm.heightPixels * 0.6)));
			event_Content.setTypeface(ContentFont);
			event_Content.setVerticalScrollBarEnabled(true);
			event_Content.setMovementMethod(new ScrollingMovementMethod());
			event_Content.setText(Html.fromHtml(EventContent));
			event_Content.setTextSize((int) (dipw * 0.06));
	
			event_go.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						event_go.setBackgroundResource(R.drawable.event_go2);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						Log.d("TEST", "EventURI >> " + EventURI);
						
						event_go.setBackgroundResource(R.drawable.event_go);
	
						// Opens the event link with ACTION_VIEW on release; the pressed image is
						// restored first.
						Uri uri = Uri.parse(EventURI);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						
						startActivity(intent);
					}
					return false;
				}
			});
			
			event_cb.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (event_cb.isChecked())
						event_cb.setChecked(true);
					else
						event_cb.setChecked(false);
				}
			});
			
			event_close.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						event_close.setBackgroundResource(R.drawable.offclose);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						event_close.setBackgroundResource(R.drawable.close);
				
						eventDial.dismiss();
					}
					// Returning true consumes every touch on the close button, so only this
					// listener handles it.
					return true;
				}
			});
			
			eventDial.show();
		}
	}

	/**
	 * Shows the usage guide. Closing it saves GuideSee as false when the box is ticked, which
	 * stops onCreate from showing the guide again.
	 */
	@SuppressLint("CommitPrefEdits")
	public void guidelineMsg()
	{
		Dialog guide = new Dialog(this, R.style.Theme_dialog);
		guide.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		guide.setContentView(R.layout.dialog_guideline);
		
		LinearLayout layout = (LinearLayout) guide.findViewById(R.id.layout_guidebot);
		layout.setBackgroundResource(0);
		final CheckBox guide_cb = (CheckBox) guide.findViewById(R.id.guide_check);
		Button guide_close = (Button) guide.findViewById(R.id.guide_close);
		final ImageView view = (ImageView) guide.findViewById(R.id.guide_image);
		
		BitmapFactory.decodeResource(getResources(), R.drawable.guide_1);
		BitmapFactory.decodeResource(getResources(), R.drawable.guide_2);
		
		final SharedPreferences GuideLine = getSharedPreferences("Guide", 0);
		final SharedPreferences.Editor guideEditor = GuideLine.edit();
		
		guide_cb.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (guide_cb.isChecked())
					guide_cb.setChecked(true);
				else
					guide_cb.setChecked(false);
			}
		});
		guide_close.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					guide_close.setBackgroundResource(R.drawable.offclose);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					guide_close.setBackgroundResource(R.drawable.close);
	
					// The checkbox state is read only when the close button is released, so
					// ticking it has no effect until the guide is closed.
					if (guide_cb.isChecked())
					{
						guideEditor.putBoolean("GuideSee", false);
						guideEditor.commit();
					}
					else
					{
						guideEditor.putBoolean("GuideSee", true);
						guideEditor.commit();
					}
	
					guide.dismiss();
				}
				return true;
			}
		});
		
		guide.show();
	}
	
	// Cauly Ad Listener 1
	@Override
	public void onCloseLandingScreen(CaulyAdView arg0) {
		
	}

	// Cauly Ad Listener 2
	@Override
	public void onFailedToReceiveAd(CaulyAdView arg0, int arg1, String arg2) {
		
	}

	// Cauly Ad Listener 3
	@Override
	public void onReceiveAd(CaulyAdView arg0, boolean arg1) {
		
	}

	// Cauly Ad Listener 4
	@Override
	public void onShowLandingScreen(CaulyAdView arg0) {
		
	}
}
