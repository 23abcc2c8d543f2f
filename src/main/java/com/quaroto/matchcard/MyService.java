/*
 * Runs the client side of the game's line-based TCP protocol inside a started Android service, and
 * shares everything it receives through public static fields. onStartCommand fetches the TCPClient
 * singleton, sends a "+I/" greeting when the stored phone number is empty, and starts a
 * TCPClientThread. That thread reads server lines and branches on each prefix. Each branch fills
 * the matching static fields or lists, then sends the broadcast named by one of the action
 * constants, so receivers read the statics only after the broadcast arrives. Invite notifications
 * with a 20-second auto-decline countdown, digit-based pseudonyms, and a connectivity receiver
 * that asks for a reconnect share the same static state.
 */
package com.quaroto.matchcard;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Nothing binds to this service, since onBind returns null. Other classes reach its data only
 * through the static members and the broadcasts.
 */
public final class MyService extends Service {
	/**
	 * Holds the TCPClient singleton assigned in onStartCommand. The reader thread, the invite
	 * countdown, ReconectionReceiver and onDestroy all write to it or close it, so they rely on
	 * onStartCommand having run first.
	 */
	private TCPClient tcpconnect;
	private NotificationManager notiManager;
	private final String GameStart = "com.quaroto.matchcardnetwork.GameStart";
	private final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	private final String LifeTimeOver = "com.quaroto.matchcardnetwork.LifeTimeOver";
	private final String nil = "com.quaroto.matchcardnetwork.nil";
	/**
	 * RECONNECTION is both sent and handled here: the reader thread's SocketException path and
	 * ConnReceiver broadcast it, and ReconectionReceiver listens for it.
	 */
	private final String RECONNECTION = "com.quaroto.matchcardnetwork.Reconnenction";
	private final String VERSIONCHECK = "com.quaroto.matchcardnetwork.VersionCheck";
	private final String Ramdom ="com.quaroto.matchcardnetwork.ramdom";
	private final String Ramdom_Join ="com.quaroto.matchcardnetwork.ramdom_join";
	private final String Ramdom_Reject ="com.quaroto.matchcardnetwork.ramdom_reject";
	/**
	 * These package-visible actions are broadcast once the reader thread has written the static
	 * fields they announce. For example, GameEnd follows GameEnd_number and Turn follows
	 * Turn_number.
	 */
	static final String GameEnd = "com.quaroto.matchcardnetwork.GameEnd";
	static final String Invite = "com.quaroto.matchcardnetwork.Invite";
	static final String Reject = "com.quaroto.matchcardnetwork.Reject";
	static final String Join = "com.quaroto.matchcardnetwork.Join";
	static final String Turn = "com.quaroto.matchcardnetwork.Turn";
	static final String Game_2 = "com.quaroto.matchcardnetwork.Game";
	static final String UserList = "com.quaroto.matchcardnetwork.UserList";
	static final String Event = "com.quaroto.matchcardnetwork.Event";
	static final String ConnectionError = "com.quaroto.matchcardnetwork.ConnectionError";
	static final String PhoneBook ="com.quaroto.matchcardnetwork.PhoneBook";
	private Contact contact;//contact
	/**
	 * Replaced in full on every "+P/" line, one entry per colon-separated field.
	 */
	public static ArrayList<String> connect_number = new ArrayList<String>();//연결된 PhoneNumber
	
	/**
	 * Filled from a "+u/" line, skipping the first colon field. It is cleared before each parse,
	 * so a "nil" payload leaves it empty.
	 */
	public static ArrayList<String> User = new ArrayList<String>();
	
	public static boolean invite_chk = false;//초대을 받았냐 아니냐 chk
	
	public static String Ramdom_join = "";
	/**
	 * Ramdom_server and Ramdom_client come from the second and third fields of a "+SJ" line.
	 */
	public static String Ramdom_server = "";
	public static String Ramdom_client = "";
	
	public static String version = "";
	
	public static String invite_name = "";
	/**
	 * A "+V/" invite sets this to the caller's number, and a nil reply sets it to the text after
	 * "+V/". The countdown puts this value in the "+N/" and "+E/" replies it sends.
	 */
	public static String invite_number = "";// invite받은 번호를 저장
	/**
	 * isNil keeps the last inviter's number. isNil_chk decides whether a nil reply is broadcast,
	 * and it is cleared as soon as an Invite broadcast goes out.
	 */
	public static String isNil = "nil";
	public static boolean isNil_chk = true;
	/**
	 * The game rule for the next match. It is set from a "+V/" invite, a "+SJ" random match, a
	 * room "start" message or RandCard.
	 */
	public static int invite_game_rule = 0;
	public static String invite_number_save="";//invite 번호 저장
	public static String GameEnd_number ="";
	public static String Incomming_number ="";
	public static String Out_number ="";
	public static String Turn_number ="";
	public static String Turn_DataString ="";
	//게임데이타기본값
	public static String Game_Data="";
	public static String Game_DataString ="";
	public static String User_Data = "";
	public static String UserList_Data = "";
 
	public static String Ready_number="";
	
	/**
	 * Assigned only when onStartCommand performs the phone-number greeting. Otherwise it keeps
	 * whatever value it already had.
	 */
	public static String myPhoneNumber;
	
	/**
	 * Counts the entries AddGameData has placed in Data_Heap.
	 */
	public static int Data_Heap_Count = 0;

	public static String[] EventMsg ;
	private static final int BINGO = 1;
	final int MyNoti = 0;
	public static boolean noti_chk = false;
	public static String win;
	public static String lose;
	/**
	 * Set to true when the server answers "VersionFalse". While it is true, neither the reader
	 * thread nor ConnReceiver requests a reconnect.
	 */
	public static boolean Service_chk;
	public static boolean _isRandom = false;
	public static String Country = "";
	
	public static boolean timer_end = false;
	public static boolean waittime_chk = false;
	/**
	 * The reader thread's loop keeps running while this flag is true. onCreate sets it to true.
	 */
	public static boolean WhileControl;
	public static boolean socket_chk = false;
	
	/**
	 * The reader thread sets isGame on "+SV" and clears it on "+SN". While it is true, invites are
	 * declined and reconnect requests are skipped.
	 */
	public static boolean isGame = false;//게임중인가?
	public static boolean isSingle = false;//싱글플레이중인가?
	public static boolean isGameData = false;
	public static boolean isGameT = false;//Game_DataString, 턴이 왔을때
	static SharedPreferences _isSingle;
	public static Context context;
	
	/**
	 * ConnReceiver requests a reconnect on a network type change only while this flag is false.
	 */
	public static Boolean network= false;
	/**
	 * The last network state ConnReceiver saw: 0 before the first event, 1 for wifi, 2 for mobile
	 * and 3 after a loss of connection.
	 */
	private int past_network;
	private int current_network;

	public static boolean Connect_chk= true;
	public static boolean ConnectDestroy_chk = true;
	public static boolean ConnectBack_chk = false;
	
	public static boolean _isEvent = false;
	public static boolean exit_chk;
	private static boolean ko_chk;

	public static float bgm_vol= (float)1.5;
	public static float effect_vol= (float)1.5;
	public static int game_rule = 5;
	public static MediaPlayer bgm; // bgm class
	
	public static boolean optSound;//sound가 on,off 설정된 상태
	public static boolean optVibe;//vibe가 on,off 설정된 상태
	public static boolean optBlind;//blind 게임
	public static boolean vibrationFlag = true;

	public static int Incomming_number_cnt = 0;
	/**
	 * Settings from the "Option" file. onCreate reads them, and the "+N/" branch reads "Blind"
	 * again to undo the mode an invite applied.
	 */
	static SharedPreferences preferences;//setting
	/**
	 * Stores the latest event announcement. The "+EV/" and "+EVU/" branches write it through
	 * event_edit and commit at once.
	 */
	static SharedPreferences prefer_event;
	static SharedPreferences.Editor event_edit;
	public static boolean paidVersion = true;
	
	public static String EventContent = "";
	public static String EventTitle;
	public static String EventActivation = "";
	public static String EventURI ="";
	
	public static final String RoomNumbers = "com.quaroto.matchcardnetwork.RoomNumbers";
	public static final String RoomNames = "com.quaroto.matchcardnetwork.RoomNames";
	public static final String RoomScores = "com.quaroto.matchcardnetwork.RoomScores";
	public static final String RoomSetScore = "com.quaroto.matchcardnetwork.RoomSetScore";
	public static final String RoomPeople = "com.quaroto.matchcardnetwork.People";
	public static final String RoomSetPerson = "com.quaroto.matchcardnetwork.RoomSetPerson";
	public static final String RoomCreate = "com.quaroto.matchcardnetwork.RoomCreate";
	public static final String RoomCondi = "com.quaroto.matchcardnetwork.Condition";
	public static final String RoomSetCondi = "com.quaroto.matchcardnetwork.SetCondition";
	public static final String RoomAdd = "com.quaroto.matchcardnetwork.RoomAdd";
	public static final String RoomDelete = "com.quaroto.matchcardnetwork.RoomDelete";
	public static final String RoomUser = "com.quaroto.matchcardnetwork.RoomUser";
	public static final String RoomChat = "com.quaroto.matchcardnetwork.RoomChat";
	public static final String RoomReady = "com.quaroto.matchcardnetwork.RoomReady";
	public static final String RoomMode = "com.quaroto.matchcardnetwork.RoomMode";
	public static final String RoomState = "com.quaroto.matchcardnetwork.RoomState";
	public static final String RoomStart = "com.quaroto.matchcardnetwork.RoomStart";
	public static final String RoomExit = "com.quaroto.matchcardnetwork.RoomExit";
	
	/**
	 * Room lists filled by the "+A/" branches. Most of them are replaced per message, and a first
	 * field of "-1" empties the list.
	 */
	public static ArrayList<String> Room_Numbers = new ArrayList<String>();
	public static ArrayList<String> Room_Names = new ArrayList<String>();
	public static ArrayList<String> Room_Scores  = new ArrayList<String>();
	public static ArrayList<String> Room_SetScore  = new ArrayList<String>();
	public static ArrayList<String> Room_People  = new ArrayList<String>();
	public static ArrayList<String> Room_Condi  = new ArrayList<String>();
	public static ArrayList<String> Room_SetCondi  = new ArrayList<String>();
	public static ArrayList<String> Room_Add  = new ArrayList<String>();
	public static ArrayList<String> Room_Mode = new ArrayList<String>();
	public static ArrayList<String> Room_SetPerson  = new ArrayList<String>();
	public static ArrayList<String> Room_Create  = new ArrayList<String>();
	public static ArrayList<String> Room_User  = new ArrayList<String>();
	public static ArrayList<String> Room_UserState  = new ArrayList<String>();
	public static ArrayList<String> Room_Ready  = new ArrayList<String>();
	public static ArrayList<String> Room_Chat  = new ArrayList<String>();
	
	/**
	 * The room members known before the latest "user" message. It is compared with Room_User to
	 * detect newcomers.
	 */
	public static ArrayList<String> Origin_User = new ArrayList<String>();
	public static ArrayList<String> Chat_Msg = new ArrayList<String>();
	
	/**
	 * The room number carried as the first field of the latest "user" message.
	 */
	public static String ChangedRoomNumber ="";			
	public static String RoomDelNumber = "";	
	
	/**
	 * When true, a newcomer to the room raises welcomeNoti.
	 */
	public static boolean _isPause = false;
	
	public static boolean _isChannel =false;
	public static boolean _isKorea =false;
	
	/**
	 * Syllable and name tables that anonymousList fills and that Name and Nick index by
	 * phone-number digits.
	 */
	public static ArrayList<String> anonymous = new ArrayList<String>();
	public static ArrayList<String> anonymous2 = new ArrayList<String>();
	public static ArrayList<String> anonymous3 = new ArrayList<String>();
	public static ArrayList<String> anonymous4 = new ArrayList<String>();
	
	@Override
	public void onCreate() {
		super.onCreate();

		// The permitAll thread policy lets this thread do network I/O. The countdown runnable and
		// the receivers write to the socket from the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.enableDefaults();
		Log.d("TEST","Service onCreate");
		
		// The device locale's country decides _isKorea, which is true only for "KR".
		Locale locale = MyService.this.getResources().getConfiguration().locale;
		Country = locale.getCountry();
		Log.d("TEST","Service onCreate / Country >> "+ Country);
		if(Country.equals("KR")){
			MyService._isKorea = true;
		}
		
		
		WhileControl = true;
		exit_chk = false;
		
		// Five slots, each holding the literal text "null". AddGameData treats that text as the
		// marker of a free slot.
		Data_Heap = new String[]{"null","null","null","null","null"};
		
		// Takes the context that MainMenu stored statically, not this service.
		context=MainMenu.mContext;
		
		// Created on the thread that runs onCreate. NotiSendingTimer therefore runs there too.
		NotiSendingHandler = new Handler();
		
		// The receivers are registered here and unregistered in onDestroy. The two calls must stay
		// paired, or unregisterReceiver fails for a receiver that is not registered.
		IntentFilter a1 = new IntentFilter();
		a1.addAction(CONNECTIVITY_CHANGE);//network onoff
		registerReceiver(ConnReceiver, a1);

		IntentFilter a2 = new IntentFilter();
		a2.addAction(RECONNECTION);
		registerReceiver(ReconectionReceiver, a2);
		
		preferences=getSharedPreferences("Option", MODE_PRIVATE);
		optSound=preferences.getBoolean("Sound", true);
		optVibe=preferences.getBoolean("Vibe", true);
		optBlind=preferences.getBoolean("Blind", false);

		// isSingle is loaded from its own preference file. The reconnect checks read it again
		// before deciding.
		_isSingle = getSharedPreferences("isSingle", MODE_PRIVATE);
		isSingle = _isSingle.getBoolean("isSingle", false);
	
		prefer_event=getSharedPreferences("MatchCardevent", MODE_PRIVATE);
		event_edit =prefer_event.edit();

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				break;
			}
		}
	};

	public IBinder onBind(Intent arg0) {
		return null;
	}

	TCPClientThread thread;

	/**
	 * Sets up the TCP session each time the service is started. It returns START_STICKY, so the
	 * system may recreate the service after killing it.
	 */
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("TEST","onStartCommand");

		thread = null;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes any invite notification left from an earlier run. Id 5990 is the id that
		// notification() posts under.
		nm.cancel(5990);
		// Builds the pseudonym tables and sets ko_chk before any reader branch might need Name.
		anonymousList();
		
		Log.d("TEST","TCP >> "+tcpconnect);
		
		tcpconnect = TCPClient.getInstance();
		
		try {
			
			// The greeting runs only when the socket already exists and the contact's stored
			// number is an empty, non-null string.
			if(tcpconnect.isSocketCreated()){
				Log.d("TEST","tcp is created >> "+tcpconnect.isSocketCreated());
				contact=Contact.getInstance(this);
				Log.d("TEST", "contact get Instance >> "+contact.getPhoneNumber());
				// 핸드폰번호 저장
				if(contact.getPhoneNumber()!=null){
					if(contact.getPhoneNumber().equals("")){
						TelephonyManager TM = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
						Log.d("TEST","contact.getPhoneNumber != null ");
						System.out.println("build : "  + android.os.Build.SERIAL);
						// 테스트 기기는 고정 번호 사용
						if(android.os.Build.SERIAL.equals("0a1cc022")){
							contact.setPhoneNumber("01012121212");
						}else if(android.os.Build.SERIAL.equals("07e9f3e6")){
							contact.setPhoneNumber("01013131313");
						}else if(android.os.Build.SERIAL.equals("00364307c75144e5")){
							contact.setPhoneNumber("01066666666");
						}else if(android.os.Build.SERIAL.equals("42f6f900af95cf73")){
							contact.setPhoneNumber("01044444444");
						}else if(android.os.Build.SERIAL.equals("LGF400Ld4798de2")){
							contact.setPhoneNumber("01055555555");
						}else if(android.os.Build.SERIAL.equals("d309c4e9")){
							contact.setPhoneNumber("01022222222");
						}else if(android.os.Build.SERIAL.equals("58704bbd")){
							contact.setPhoneNumber("01033333333");
						}else if(android.os.Build.SERIAL.equals("42f6630771eccf6d")){
							contact.setPhoneNumber("01077777777");
						}else{
							// On a device whose serial matches none of the listed ones, the number
							// is taken from TelephonyManager.getLine1Number.
							contact.setPhoneNumber(TM.getLine1Number());	
						}
						
						// The resolved number is copied into three static fields so that Game and
						// SinglePlay can read it without this service.
						myPhoneNumber = contact.getPhoneNumber();
						Game.MyPhoneNumber = contact.getPhoneNumber();
						SinglePlay.MyPhoneNumber = contact.getPhoneNumber();
						
						// The greeting has the form "+I/<number>:A:<versionName>". The server
						// answers it with "+I/" lines, which the reader thread handles.
						tcpconnect.println("+I/" + myPhoneNumber + ":A:"+AppVersion());

					}
						}		
			}else{
				tcpconnect.isSocketCreated();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.d("TEST","onStartCommand Exception >> "+e1.getMessage());
		}
		// A new reader thread starts on every start command, whether or not the greeting was sent.
		thread = new TCPClientThread(handler);
		thread.start();
		
		return START_STICKY;
	}
	
	/**
	 * Returns the package's versionName and also stores it in the static version field. If the
	 * package lookup fails, it returns the previous value of version, which starts as "".
	 */
	private String AppVersion() {

		try {
			PackageInfo i = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
			version = i.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Says "bye" to the server before closing the socket, then tears down the receivers, the
	 * invite notification and the countdown.
	 */
	public void onDestroy() {
		super.onDestroy();
		Log.d("TEST","onDestroy");
		if(bgm != null)
			bgm.release();
		if (notiManager != null)
			notiManager.cancel(BINGO);
		
		try {
			Log.d("TEST","Send Message >> bye ");
			
			tcpconnect.println("bye");
			tcpconnect.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// These receivers must match the ones registered in onCreate.
		unregisterReceiver(ReconectionReceiver);
		unregisterReceiver(ConnReceiver);
		stopSelf();
		checkUpdate1 = null;

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(5990);
		
		// Stops the countdown so it cannot send a decline after the service is gone.
		NotiSendingHandler.removeCallbacks(NotiSendingTimer);
	}

	Handler NotiSendingHandler ;
	
	/**
	 * Seconds left before an unanswered invite is declined. Each "+V/" invite resets it to 20.
	 */
	static int NotiSendingTimes = 20;
	
	/**
	 * When false, an invite that times out also sends "+E/". The "+E/" branch resets it to false.
	 */
	static boolean GameIn = false;
	
	// 초대 알림을 1초마다 세다가 시간이 지나면 거절과 종료를 보냄
	private Runnable NotiSendingTimer = new Runnable() {
		@Override
		public void run() {
			// The next tick is scheduled before the check. The removeCallbacks below cancels
			// exactly that pending tick once time runs out. Starting from 20 via post, the count
			// reaches -1 on the 21st run, about 20 seconds later.
			NotiSendingHandler.postDelayed(NotiSendingTimer, 1000);
			NotiSendingTimes--;
			if(NotiSendingTimes <= -1){
				NotiSendingHandler.removeCallbacks(NotiSendingTimer);			
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(5990);
				
				// The decline sends "+N/<inviter>:<own number>" and then "+E/" with the same
				// numbers. Any exception is only printed.
				if(!GameIn){
					try {
						Log.d("TEST","MyService No ");
						tcpconnect.println("+N/"+invite_number +":"+contact.getPhoneNumber());
						tcpconnect.println("+E/"+invite_number +":"+contact.getPhoneNumber());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			}
		}
	};
	
	/**
	 * Posts the invite notification under id 5990. Tapping it opens MainMenu with the extra
	 * invite_ck="true". The body names the inviter through NameSearch.
	 */
	@SuppressLint("NewApi")
	public void notification(String phonenumber) {
		notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(getApplicationContext(), MainMenu.class);//MainMenu
		intent.putExtra("invite_ck", "true");
		// CLEAR_TOP together with SINGLE_TOP brings an existing MainMenu to the front instead of
		// stacking a new one. NEW_TASK is needed because the intent starts from a service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with request code
		// 0.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(getApplicationContext());
		builder.setSmallIcon(R.drawable.match_net_icon_72);
		builder.setTicker("Let's play MatchCard!!");
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle("Let's play Matchcard!!");
		builder.setContentText(NameSearch(phonenumber) + " invtes you.");
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);
		
		Log.d("TEST","optVibe >> "+optVibe+" | optSound >> "+optSound);
		//알림이 진동함
		builder.setVibrate(new long[]{150,100,150,150});
		//알림이 소리를 냄
		Uri soundUri = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.invite);
		// The vibration pattern above alternates delay and duration: wait 150 ms, vibrate 100 ms,
		// pause 150 ms, vibrate 150 ms. The sound is the raw "invite" resource, addressed by
		// package name.
		builder.setSound(soundUri);
		
		// The built notification is kept in the notification field as well as posted.
		notification = builder.getNotification();
		int notiId = 5990;
		notiManager.notify(notiId, notification);
	}
	
	/**
	 * Posts the room-visitor notification under id 5991 with the same vibration and sound as the
	 * invite. It sets no content intent. The next "user" message cancels it.
	 */
	public void welcomeNoti(){
		
		NotificationManager noti_manager;
		noti_manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(getApplicationContext());
		builder.setSmallIcon(R.drawable.icon);
		
		builder.setTicker( "딩동! 손님이 찾아왔어요!". toString());
		builder.setContentTitle("주인님의 방으로 손님이 찾아왔어요!");
		builder.setContentText("지금 방으로 가보는게 어떨까요?");
		builder.setAutoCancel(true);
		
		//알림이 진동함
		builder.setVibrate(new long[]{150,100,150,150});
		//알림이 소리를 냄
		Uri soundUri = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.invite);
		builder.setSound(soundUri);
		
		Notification noti = builder.getNotification();
		int notiId = 5991;
		noti_manager.notify(notiId, noti);
	}

	/**
	 * Maps a phone number to a contact name from the PhoneBookData table, and returns the number
	 * itself when there is no entry. Hashtable.containsKey throws on a null key, so the argument
	 * must not be null.
	 */
	public String NameSearch(String PhoneNumber) {
		
		PhoneBookData pbData = PhoneBookData.getInstance(this);
		Hashtable<String, String> contactsList = pbData.getContactsList();		
		
		if( contactsList.containsKey(PhoneNumber) ){
			return contactsList.get(PhoneNumber);
		}else{
			return PhoneNumber;
		}
	}
	
	/**
	 * Builds a pseudonym from the last three digits of the number, which must be digits. For a
	 * Korean locale, each digit picks a syllable: for a number ending in "123", the digits are 3,
	 * 2 and 1, which give anonymous[3] + anonymous2[2] + anonymous3[1] = "문준영". For other locales,
	 * the sum is 3+2+1 = 6, which selects anonymous4[6] = "Daniel".
	 */
	public static String Name(String _Number){
		String Name = "";
		if(ko_chk){	
	
			int j = _Number.length();
			 for(int i = 0; i< 3; i++){
				 // With i counting from the end, this substring is one character: index j-1 when i
				 // is 0, then j-2, then j-3.
				 int nick = Integer.parseInt(_Number.substring(j-1-i,j-i));
				 Name += Nick(i, nick);
			 }		
		}else{
			int sum = 0;
			int j = _Number.length();
			 for(int i = 0; i< 3; i++){
				 sum += Integer.parseInt(_Number.substring(j-1-i,j-i));
			 }		
			 // Three digits sum to between 0 and 27, so the index stays below 28.
			 Name = anonymous4.get(sum).toString();
			 
		}
		 return Name;
	}
	
	/**
	 * Selects syllable _num from the table for position i: anonymous for 0, anonymous2 for 1,
	 * anonymous3 for 2. Any other i gives "". The _num value must be 0 to 9.
	 */
	public static String Nick(int i , int _num){
		String Name ="";
		if(i == 0){
			Name = anonymous.get(_num).toString();
		}else if(i== 1){
			Name = anonymous2.get(_num).toString();
		}else if(i== 2){
			Name = anonymous3.get(_num).toString();
		}
		 return Name;
	}
	
	
	/**
	 * Sets ko_chk from the locale language, then appends to the four tables. Each call appends
	 * again, but lookups start at index 0, so the entries that are read stay the same.
	 */
	public void anonymousList(){
		Locale locale = MyService.this.getResources().getConfiguration().locale;
		Log.d("my",""+locale.getLanguage());
		if(locale.getLanguage().equals("ko")){
			ko_chk = true;
		}else{
			ko_chk = false;
		}
										 
		anonymous.add("유");
		anonymous.add("전");                                                              
		anonymous.add("박");                                                             
		anonymous.add("문");                                                               
		anonymous.add("이");                                                               
		anonymous.add("김");                                                               
		anonymous.add("장");                                                               
		anonymous.add("왕");                                                               
		anonymous.add("최");                                                               
		anonymous.add("송"); 
		
		anonymous2.add("상");
		anonymous2.add("진");                                                              
		anonymous2.add("준");                                                             
		anonymous2.add("용");                                                               
		anonymous2.add("승");                                                               
		anonymous2.add("정");                                                               
		anonymous2.add("명");                                                               
		anonymous2.add("천");                                                               
		anonymous2.add("동");                                                               
		anonymous2.add("광"); 
		
		anonymous3.add("재");
		anonymous3.add("영");                                                              
		anonymous3.add("석");                                                             
		anonymous3.add("우");                                                               
		anonymous3.add("건");                                                               
		anonymous3.add("현");                                                               
		anonymous3.add("혁");                                                               
		anonymous3.add("철");                                                               
		anonymous3.add("호");                                                               
		anonymous3.add("헌"); 
		
		anonymous4.add("Jacob");                            
		anonymous4.add("Michael");
		anonymous4.add("Joshua");                                                           
		anonymous4.add("Matthew");
		anonymous4.add("Andrew");                                                             
		anonymous4.add("Christopher");
		anonymous4.add("Daniel");                                                               
		anonymous4.add("Joseph");
		anonymous4.add("Ethan");                                                               
		anonymous4.add("Nicholas");
		anonymous4.add("William");                                                             
		anonymous4.add("Anthony");
		anonymous4.add("David");                                                               
		anonymous4.add("Ryan");
		anonymous4.add("Emily");                                                               
		anonymous4.add("Madison");
		anonymous4.add("Emma");                                                             
		anonymous4.add("Hannah");
		anonymous4.add("Abigail");                                                               
		anonymous4.add("Olivia");
		anonymous4.add("Ashley");                                                               
		anonymous4.add("Samantha");
		anonymous4.add("Alexis");                                                            
		anonymous4.add("Sarah");                                                              
		anonymous4.add("Elizabeth");                                                           
		anonymous4.add("Isabella");                                                          
		anonymous4.add("Alyssa");                                                           
		anonymous4.add("Grace");
		anonymous4.add("Lauren");                                                               
		anonymous4.add("Taylor");                                                            
		anonymous4.add("Jessica");                                                               
		anonymous4.add("Brianna");                                                              
		anonymous4.add("Kayla");                                                            
		anonymous4.add("SoPhia");                                                               
		anonymous4.add("Anna");                                                               
		anonymous4.add("Natalie");     
		
		
	}
	
	
	/**
	 * Stores one "+G/" payload in the first Data_Heap slot still holding "null". At least one such
	 * slot must exist, or the scan runs past the array and throws.
	 */
	public static void AddGameData(String _gameData) {
		Log.d("TEST", "MySerivce AddGameData");
		Log.d("MCM", "MyService AddGameData >> " + _gameData);
		int i = 0;
		for(i=0;;i++) {
			
			if ("null".equals(Data_Heap[i])) {
				break;
			}
				
		}
		Log.d("jkd","_gameData : "+_gameData);
		Data_Heap[i] = _gameData;
		Data_Heap_Count++;
		Log.d("jkd","Data_Heap["+i+"] : "+Data_Heap[i]);
		
		// The payload needs at least three colon fields. For "a:b:T", the third field is "T",
		// which sets isGameT.
		if (Data_Heap[i].split(":")[2].equals("T")) {
			MyService.isGameT = true;
			Log.d("TEST", "Myservice RoomState is T >> " + Data_Heap[i]);
		}

	}
	
	/**
	 * Sets invite_game_rule from ConnectList.card_size, not from the argument.
	 */
	public static void RandCard(int card_size){
		Log.d("MyService","MyService_RandCard ========================================== ");
		invite_game_rule = ConnectList.card_size;
		Log.d("TEST","MyService invite_game_rule2 >> "+invite_game_rule);
	}
	
	/**
	 * The queue of pending game-move payloads that AddGameData fills. onCreate creates its five
	 * slots.
	 */
	public static String[] Data_Heap ;
	
	

	/**
	 * The reader loop. It runs on its own thread, and each service start or read failure creates a
	 * new instance.
	 */
	class TCPClientThread extends Thread {
		Handler handler;
		String strInfomation = "";
		boolean isRun;

		public TCPClientThread(Handler handler) {
			isRun = true;
			this.handler = handler;
		}

		public void stopForever() {
			synchronized (this) {
				this.isRun = false;
				notify();
			}

		}

		/**
		 * Each line is matched by its leading characters. The first matching branch wins, so the
		 * three-character test for "+E/" does not swallow "+EV/" and "+EVU/": their third
		 * character differs. Any exception, including one from a short or malformed line, ends
		 * this loop and falls into the catch.
		 */
		public void run() {
			try {
				
				while (WhileControl) {
					strInfomation = tcpconnect.readLine();
					if (strInfomation == null) {
						Log.d("TEST", "readLine >> null ");
					} else {
						Log.e("TEST", "Receive Message : " + strInfomation.toString());
					}
					
					if (strInfomation.substring(0, 3).equals("+I/")) {
						strInfomation = strInfomation.split("I/")[1];
						// Only the "VersionFalse" answer acts. Any other "+I/" answer is ignored.
						if(strInfomation.equals("VersionFalse")){
							Service_chk = true;
							
							Intent intent = new Intent(VERSIONCHECK);
							sendBroadcast(intent);
							
							// Closing here makes the next readLine fail. The catch then sees
							// Service_chk set to true and does not ask to reconnect.
							tcpconnect.close();
		    				Log.d("TEST","com.quaroto.matchcardnetwork.VersionCheck Broadcast");
						}
						
						strInfomation = null;	
					}
					else if (strInfomation.substring(0, 3).equals("+P/")) {
						// Clears the BINGO notification. For "+P/a:b", connect_number becomes [a,
						// b] before PhoneBook is broadcast.
						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
						nm.cancel(BINGO);
						connect_number.clear();
						strInfomation = strInfomation.split("P/")[1];
						String number[] = strInfomation.split(":");
						
						for (int i = 0; i < number.length; i++) {
							connect_number.add(number[i]);
						}
						Log.d("MCM", "Service connect_number >> " + connect_number);
						Intent invite_intent = new Intent(PhoneBook);
						sendBroadcast(invite_intent);
					} else if(strInfomation.substring(0, 3).equals("+V/")) { // 초대 수신
						System.out.println("strInfomation "+ strInfomation);
						System.out.println("substring(6) "+ strInfomation.substring(6));
						System.out.println("getPhoneNumber() "+ contact.getPhoneNumber());
						invite_number = null;
						String[] receivemsg = strInfomation.split(":");
						// The fields are split on ":". For "+V/05:123:1", the first field trimmed
						// to "05" is the rule, field 1 "123" is the inviter and field 2 "1"
						// selects blind mode. A payload starting "nil" is a nil reply instead.
						receivemsg[0] = receivemsg[0].substring(3, 5);
						for(int i =0; i<receivemsg.length;i++){
							Log.e("TEST","Service Invite msg" + i +" >> "+receivemsg[i]);
						}
						
						if(!strInfomation.substring(3, 6).equals("nil")){
							invite_game_rule = Integer.parseInt(strInfomation.substring(3, 5));
							invite_number = receivemsg[1];
							isNil = invite_number;
							
							Log.d("MyService +V","invite_number : "+invite_number);
							Log.d("TEST","Service invite_game_rule >> "+ invite_game_rule);
							Log.d("MyService +V", "++++++++++++++++++++++++++++++++++++++++++++++++");
							// An invite whose number equals the device's own number raises no
							// notification. The Invite broadcast below still goes out.
							if(!invite_number.equals(contact.getPhoneNumber())){
								Log.e("MYSERVICE", "strInfomation : "+strInfomation+" equals getPhoneNumber "+contact.getPhoneNumber());
								if(!isGame){
									Log.d("TEST","MyService >> Thank you for inviting me");
									 // Field 2 is parsed as an integer: 1 turns blind mode on, 0
									 // turns it off, and any other value leaves optBlind as it
									 // was.
									 if(Integer.parseInt(receivemsg[2]) == 1){
										 optBlind = true;
										 Log.d("TEST","MyService >> Invite, Mode is Blind? >> "+optBlind);
									 }else if(	Integer.parseInt(receivemsg[2]) == 0){
										 optBlind = false;
										 Log.d("TEST","MyService >> Invite, Mode is Blind?2 >> "+optBlind);
									 }
									invite_chk = true;	
									Log.d("TEST","MyService isGame >> "+isGame);
									// The counter is reset before the first tick is posted, so
									// every invite gets the full 20 seconds.
									NotiSendingTimes = 20;
									notification(invite_number);
									
									NotiSendingHandler.post(NotiSendingTimer);
									
								}else{
									// While a game is running, the invite is declined at once with
									// "+N/" and no countdown starts.
									try {
										Log.d("TEST","MyService >> Thank you for inviting me. But I'm already playing game");
										NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										mNotificationManager.cancel(5990);
										
										tcpconnect.println("+N/"+invite_number +":"+contact.getPhoneNumber());
										
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									invite_chk = false;
								}
							}
							
							// This runs for every non-nil invite received outside a game,
							// including one from the device's own number.
							if(!isGame){
								Intent intent = new Intent(Invite);
								sendBroadcast(intent);	
								isNil_chk = false;
								Log.d("TEST", "Service Invite sendBroadcast");
							}
						}
						// The test reads the same three characters as the check above, so a line
						// takes exactly one of the two paths.
						if(strInfomation.substring(3, 6).equals("nil")){
							invite_number = strInfomation.substring(3);
							Log.d("TEST", "Service nil >> invite_number = strInfomation.substring(3) : "+strInfomation.substring(3));
							// Once an Invite broadcast has cleared isNil_chk, later nil replies
							// send no broadcast.
							if(isNil_chk){
								Intent intent = new Intent(nil);
				    			sendBroadcast(intent);
				    			Log.e("TEST","Send nil broadcast ");
							}
							
						}				
					} else if (strInfomation.substring(0, 3).equals("+J/")) {
						// Joins carry the joiner's number after "+J/", which is stored before the
						// Join broadcast.
						Log.d("MyService +J", "++++++++++++++++++++++++++++++++++++++++++++++++");
						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
						nm.cancel(BINGO);
						Incomming_number = null;
						Incomming_number = strInfomation.substring(3);
						Log.d("MyService Join" , " Incomming_number : "+Incomming_number);
						
						Intent intent = new Intent(Join);
				    	sendBroadcast(intent);
					} else if (strInfomation.substring(0, 3).equals("+N/")) {
						// A rejection clears both the BINGO and invite notifications. The same
						// manager is fetched twice for this.
						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
						nm.cancel(BINGO);
						
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.cancel(5990);
						Log.d("TEST","Myservice +N/ ");
						invite_chk = false;
						Out_number = null;
						Out_number = strInfomation.substring(3);
						Log.d("MyService +N","Out_number : "+Out_number);
						// The countdown is stopped, so the automatic decline never fires after the
						// peer has already answered.
						NotiSendingHandler.removeCallbacks(NotiSendingTimer);
						// Restores the saved blind setting, which a "+V/" invite may have
						// overridden.
						optBlind = preferences.getBoolean("Blind",false);
						Intent intent = new Intent(Reject);
						sendBroadcast(intent);
						
					} else if (strInfomation.substring(0, 3).equals("+T/")) {
						// The text after "+T/" is stored whole in Turn_number for the Turn
						// broadcast.
						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(BINGO);
						Turn_number =null;
						Turn_number = strInfomation.substring(3);
						Log.d("TEST","Turn_number : "+Turn_number);
					    	
						Intent intent = new Intent(Turn);
						sendBroadcast(intent);
					}  else if (strInfomation.substring(0, 3).equals("+G/")) {

						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(BINGO);
						Game_Data =null;
						Game_Data = strInfomation.substring(3);
					    // Move data is queued and no broadcast is sent. Consumers poll Data_Heap
					    // or react to isGameT.
					    AddGameData(Game_Data);	
					}  else if (strInfomation.substring(0, 3).equals("+E/")) {
						
						// The text after "+E/" goes to GameEnd_number. GameIn is cleared only
						// after the broadcast.
						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(BINGO);
						GameEnd_number = null;
						strInfomation = strInfomation.substring(3);
						Log.d("MyService GameEnd", "================================");
						Log.d("MyService GameEnd_ strInfomaiton",strInfomation );
						Log.d("MyService GameEnd", "================================");
						GameEnd_number = strInfomation ;
						Intent intent = new Intent(GameEnd);
						sendBroadcast(intent);
						
						GameIn = false;
					   	
					}else if (strInfomation.substring(0, 3).equals("+u/")) {

						User.clear();
						UserList_Data = strInfomation.substring(3);
						if(UserList_Data!=null){
							Log.d("MyService UserList" , " ?\ufffd\ufffd?\ufffd\ufffd\uc908\ufffd\ubc76\uf9e6\ufffd??\ufffd\ufffd\ufffd\ub4c3\ufffd\ube50\ufffd\uaf4c +u\ufffd\uc7fe\ufffd\ub596\ufffd\ube3f \n UserList_Data : "+UserList_Data);
						}
						
						// A "nil" payload leaves User empty and sends no UserList broadcast.
						if(!UserList_Data.equals("nil")){
							Log.d("MyService UserList" , " ?\ufffd\ufffd?\ufffd\ufffd\uc908\ufffd\ubc76\uf9e6\ufffd??\ufffd\ufffd\ufffd\ub4c3\ufffd\ube50\ufffd\uaf4c +u\ufffd\uc7fe\ufffd\ub596\ufffd\ube3f \n UserList_Data : "+UserList_Data);
							String[] data = UserList_Data.split(":");
							// The loop starts at 1, so the first colon field of the payload is
							// never added.
							for( int i = 1; i < data.length; i++){
								User.add(data[i]);
							}
							
						
							Intent intent = new Intent(UserList);
							sendBroadcast(intent);
					    }
					}else if (strInfomation.substring(0, 3).equals("lto")) {
						
						// The server's "lto" is echoed back unchanged.
						Log.d("TEST","Recieve Message >> lto");
						tcpconnect.println("lto");
					
					}
					
					else if (strInfomation.substring(0, 3).equals("+S/")) {

						// For "+S/12:3", win becomes "12" and lose becomes "3".
						strInfomation = strInfomation.split("S/")[1];
						String number[] = strInfomation.split(":");
						win = number[0];
						lose = number[1];
				
					}
					
					else if (strInfomation.substring(0, 3).equals("+W/")||strInfomation.substring(0, 3).equals("+L/")) {
						
						
						
					}else if(strInfomation.substring(0, 3).equals("+SV")){
						// A "+SV" line marks a game in progress before any opponent data arrives.
						Log.d("TEST","+SV");
						Intent intent = new Intent(Ramdom);
						sendBroadcast(intent);
						isGame = true;
						Log.d("TEST","+SV isGame >> "+isGame);
					}else if(strInfomation.subSequence(0, 3).equals("+SJ")){
						String[] TEST;
						// Skips "+SJ" plus one separator character. For "+SJ/05:a:b", the rule is
						// 5, the server is "a" and the client is "b".
						strInfomation = strInfomation.substring(4);
							
						TEST = strInfomation.split(":");

						invite_game_rule = Integer.parseInt(TEST[0]); 
						Ramdom_server = TEST[1];
						Ramdom_client = TEST[2];
						
						Intent intent = new Intent(Ramdom_Join);
						sendBroadcast(intent);
					}else if(strInfomation.subSequence(0, 3).equals("+SN")){
						// A rejected random match clears isGame, which allows invites and
						// reconnects again.
						Intent intent = new Intent(Ramdom_Reject);
						sendBroadcast(intent);
						isGame = false;
					}else if(strInfomation.substring(0, 4).equals("+EV/")){   //이벤트수신
						// The payload is "activation:title:line:line...". Field 0 and field 1 are
						// read, and each later field becomes one line of HTML in EventContent. A
						// colon inside the text starts a new line.
						String msg = strInfomation.substring(4);
						MyService._isEvent = true;
						EventContent = "";
						EventMsg = msg.split(":");
						
						// If fewer than two fields arrive, the exception is swallowed. EventTitle
						// then keeps its previous value.
						try{
							EventActivation = EventMsg[0];
							EventTitle= EventMsg[1];
						}catch (Exception e){
							
						}

						for(int i = 2; i < EventMsg.length;i++){
							 if(EventMsg[i].contains("@*")){
								 //@ 앞은 일반텍스트, 뒤는 글자수#색상코드+색상텍스트+일반텍스트로 처리
								 Log.d("TEST","1 / EventMsg >> "+EventMsg[i]);
								 // For "Hi@*3#FF0000RedRest": txt[0] is "Hi", and
								 // "*3#FF0000RedRest" loses its "*". It then splits into "3" and
								 // "FF0000RedRest", which give the color "#FF0000", the colored
								 // text "Red" and the plain text "Rest".
								 String[] txt = EventMsg[i].split("@");
								 txt[1] = txt[1].replace("*", "");
							
								 Log.d("TEST","2 / txt [0] >> "+txt[0]+" / txt[1] >> "+txt[1]);
								
								 String[] str = txt[1].split("#");
								 Log.d("TEST","3 / str.lenth >> "+str.length);
								 for(int k = 0; k < str.length;k++){
									 Log.d("TEST","3 / str ["+k+"] >> "+str[k]);
								 }
								 // The count before "#" sets how many characters after the
								 // six-digit color code are colored. If it exceeds the remaining
								 // text, substring throws and the loop ends.
								 int m_ColorText_count = Integer.valueOf(str[0]);
								 Log.d("TEST","4 / m_ColorText_count >> "+m_ColorText_count);
								 
								 String ColorCode = "#"+str[1].substring(0, 0+6);
								 Log.d("TEST","5 / ColorCode >> "+ColorCode+" / str[1] >> "+str[1]);

								 String ColorText = str[1].substring(6, 6+m_ColorText_count);
								 Log.d("TEST","6 / ColorText >> "+ColorText+" / str[1] >> "+str[1]);			
								 String NormalText = str[1].substring(6+m_ColorText_count);
								 Log.d("TEST","7 / NormalText >> "+NormalText+" / str[1] >> "+str[1]);
						
								
								
								 // Every part is HTML-escaped before being wrapped in font tags,
								 // so markup characters in server text appear as text.
								 EventMsg[i] = "<font color = #000000>"+TextUtils.htmlEncode(txt[0])+"</font>"+"<font color = "+TextUtils.htmlEncode(ColorCode)+">"+TextUtils.htmlEncode(ColorText)+"</font>"+
										 "<font color = #000000>"+TextUtils.htmlEncode(NormalText)+"</font>";
								 Log.d("TEST","8 / EventMsg >> "+EventMsg[i]);
							 }else if(EventMsg[i].contains("%c")){
								 // A line containing "%c" has the marker removed and is centered
								 // rather than colored.
								 EventMsg[i] = EventMsg[i].replace("%c", "");
								 EventMsg[i] = "<center>"+TextUtils.htmlEncode(EventMsg[i])+"</center>";
								
							 }else{
								 // An ordinary line is escaped and shown in black.
								 EventMsg[i] = "<font color = #000000>"+TextUtils.htmlEncode(EventMsg[i])+"</font>";
							 }
							 // Lines are joined with "<br>", so EventContent ends with a trailing
							 // break.
							 EventContent += EventMsg[i]+"<br>";
						}
						
						// commit writes synchronously, so the stored event is on disk before the
						// Event broadcast.
						event_edit.putString("EventActivation", EventActivation);
						event_edit.putString("EventTitle", EventTitle);
						event_edit.putString("EventContent", EventContent);
						event_edit.commit();
						
						Log.d("TEST","Service Event receive >> "+EventContent);

						Intent intent = new Intent(Event);
						sendBroadcast(intent);
					}else if(strInfomation.substring(0, 5).equals("+EVU/")){   //URI수신
						
						// The URI is stored and committed, but no broadcast is sent, unlike
						// "+EV/".
						Log.d("TEST","Service EVU");
						String msg = strInfomation.substring(5);
						MyService._isEvent = true;
						EventURI = "";
						try{
							EventURI = msg;
						}catch (Exception e){
							
						}
						
						event_edit.putString("EventURI", EventURI);
						event_edit.commit();
						
						Log.d("TEST","Service EventURI receive >> "+EventURI);
						
					}else if(strInfomation.subSequence(0, 3).equals("+A/")){   //방정보수신

						// Field 0 holds "+A/" and a tag, and the first tag the chain finds in it
						// wins. For example, "rscore" is handled inside "score", and "rper" inside
						// "per".
						String[] msg = strInfomation.split(":");
						
						Log.d("TEST","Service msg >> " + msg[0]);
						if(msg[0].contains("num")){
							
							// "-1" as the first value stands for an empty list. Otherwise every
							// value from field 1 on becomes an entry.
							if(msg[1].equals("-1")){
								Room_Numbers.clear();
							}else{
								Room_Numbers.clear();
								for(int i = 1; i < msg.length; i++){
									Room_Numbers.add(msg[i]);
								}
							}
							Log.d("TEST","Service "+msg[0]+" >> " +Room_Numbers);
					  		Intent roomnumbers = new Intent(RoomNumbers);
							sendBroadcast(roomnumbers);
						
						}else if(msg[0].contains("name")){
							if(msg[1].equals("-1")){
								Room_Names.clear();
							}else{
								Room_Names.clear();
								for(int i = 1; i < msg.length; i++){
									Room_Names.add(msg[i]);
								}
							}
							Log.d("TEST","Service "+msg[0]+" >> "+Room_Names);
							Intent intent = new Intent(RoomNames);
							sendBroadcast(intent);
						}else if(msg[0].contains("score")){
							// Set scores replace the list each time and have no "-1" case.
							if(msg[0].contains("rscore")){
								Room_SetScore.clear();
								for(int i = 1; i < msg.length; i++){
									Room_SetScore.add(msg[i]);
								}
								Log.d("TEST","Service rscore >> " +Room_SetScore);
								Intent intent = new Intent(RoomSetScore);
								sendBroadcast(intent);
							}else{
								if(msg[1].equals("-1")){
									Room_Scores.clear();
								}else{
									Room_Scores.clear();
									for(int i = 1; i < msg.length; i++){
										Room_Scores.add(msg[i]);
									}
								}
								Log.d("TEST","Service "+msg[0]+" >> " +Room_Scores);
								Intent intent = new Intent(RoomScores);
								sendBroadcast(intent);	
							}			
						}else if(msg[0].contains("per")){
							// Set-person and set-condition values are appended without clearing,
							// so they build up across messages.
							if(msg[0].contains("rper")){
								for(int i = 1; i < msg.length; i++){
									Room_SetPerson.add(msg[i]);
								}
								Log.d("TEST","Service rper / Room_Person >> " +Room_SetPerson);
								Intent intent = new Intent(RoomSetPerson);
								sendBroadcast(intent);
							}else{
								if(msg[1].equals("-1")){
									Room_People.clear();
								}else{
									Room_People.clear();
									for(int i = 1; i < msg.length; i++){
										// Each count is stored with "/2" appended: "1" becomes
										// "1/2".
										Room_People.add(msg[i]+"/2");
									}
								}
								Log.d("TEST","Service "+msg[0]+" >> "+Room_People);
								Intent intent = new Intent(RoomPeople);
								sendBroadcast(intent);	
							}	
						}else if(msg[0].contains("condi")){
							if(msg[0].contains("rcondi")){
								for(int i = 1; i < msg.length; i++){
									Room_SetCondi.add(msg[i]);
								}
								Log.d("TEST","Service rcondi / Room_SetCondi >> " +Room_SetCondi);
								Intent intent = new Intent(RoomSetCondi);
								sendBroadcast(intent);	
							}else{
								if(msg[1].equals("-1")){
									Room_Condi.clear();
								}else{
									Room_Condi.clear();
									for(int i = 1; i < msg.length; i++){
										Room_Condi.add(msg[i]);
									}
								}
						
								Log.d("TEST","Service "+msg[0]+" >> " +Room_Condi);
								Intent intent = new Intent(RoomCondi);
								sendBroadcast(intent);	
							}			
						}else if(msg[0].contains("add")){
							// New rooms are appended to Room_Add, which is never cleared here.
							for(int i = 1; i < msg.length; i++){
								Room_Add.add(msg[i]);
							}
							Log.d("TEST","Service add / Room_add >> " +Room_Add);
							Intent intent = new Intent(RoomAdd);
							sendBroadcast(intent);	
						}else if(msg[0].contains("del")){
							// Only the first value, the deleted room's number, is kept.
							RoomDelNumber = null;
							RoomDelNumber = msg[1];
							Log.d("TEST","Service del / RoomDelNumber >> " +RoomDelNumber);
							Intent intent = new Intent(RoomDelete);
							sendBroadcast(intent);	
						}else if(msg[0].contains("rper")){
							Room_SetPerson.clear();
							for(int i = 1; i < msg.length; i++){
								Room_SetPerson.add(msg[i]);
							}
							Log.d("TEST","Service rper 2 / Room_Person >> " +Room_SetPerson);
							Intent intent = new Intent(RoomSetPerson);
							sendBroadcast(intent);
						}else if(msg[0].contains("mode")){
							// Modes replace the list each time, from field 1 on.
							Room_Mode.clear();
							for(int i = 1; i < msg.length; i++){
								Room_Mode.add(msg[i]);
							}
							Log.d("TEST","Service Mode / Room_Mode >> " +Room_Mode);
							Intent intent = new Intent(RoomMode);
							sendBroadcast(intent);	
						}else if(msg[0].contains("user")){

							// Field 1 is the room number. The members start at field 2.
							Room_User.clear();
							
							ChangedRoomNumber = "";
							ChangedRoomNumber = msg[1];
							
							for(int i = 2; i < msg.length; i++){
								Room_User.add(msg[i]);
							}
							Log.d("TEST","Service user / Room_User >> " +Room_User);
							
							NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							// Removes the previous visitor notification before deciding whether to
							// post a new one.
							nm.cancel(5991);
							
							// On the first "user" message, Origin_User starts as a copy of the
							// members, so nobody counts as a newcomer.
							if(Origin_User.size()==0){
								for(int i = 0; i < Room_User.size(); i++){
									Origin_User.add(Room_User.get(i));
								}
							}
							
							// The HashSet copy removes duplicates but does not keep list order.
							// Size comparisons below count distinct earlier members.
							HashSet hs = new HashSet(Origin_User);
							Origin_User = new ArrayList(hs);
							
							Log.d("TEST","Service Origin_user.size >> ["+Origin_User.size()+"] >> "+Origin_User+" / Room_User.size >> ["+Room_User.size()+"]");
							
							// If the room grew, each member missing from Origin_User is a
							// newcomer. With Origin_User [a] and Room_User [a, b], b triggers
							// welcomeNoti when _isPause is set, and Origin_User becomes [a, b].
							if(Origin_User.size()<Room_User.size()){
								for(int i = 0; i < Room_User.size(); i++){
									if(!Origin_User.contains(Room_User.get(i))){
										Log.d("TEST","Service 유저입장 >> "+Room_User.get(i)+" / _isPause >> "+_isPause);
										
										if(_isPause){
											welcomeNoti();
										}
									}
								}
								
								Origin_User.clear();
								for(int i = 0; i < Room_User.size(); i++){
									
									Origin_User.add(Room_User.get(i));
								}	
							}else if(Origin_User.size()>Room_User.size()){
								
								for(int i = 0; i < Origin_User.size(); i++){
									if(!Room_User.contains(Origin_User.get(i))){
										
									}
								}
								
								// If the room shrank, Origin_User is replaced by the current
								// members. When the sizes are equal, it keeps its earlier
								// contents.
								Origin_User.clear();
								
								for(int i = 0; i < Room_User.size(); i++){
									
									Origin_User.add(Room_User.get(i));
								}	
							}
							
							Intent intent = new Intent(RoomUser);
							sendBroadcast(intent);	
						}else if(msg[0].contains("state")){
							
							// State and ready lists skip field 1 and take values from field 2 on.
							Room_UserState.clear();
							for(int i = 2; i < msg.length; i++){
								Room_UserState.add(msg[i]);
							}
							Log.d("TEST","Service state / Room_UserState >> " +Room_UserState);
							Intent intent = new Intent(RoomState);
							sendBroadcast(intent);	
						}else if(msg[0].contains("chat")){
							
							// Chat lines are appended from field 2 on, so Room_Chat keeps the
							// whole history.
							for(int i = 2; i < msg.length; i++){
								Room_Chat.add(msg[i]);
								
								Log.d("TEST","Service Chat / Room_Chat add >> " +msg[i]);
							}
							
							
							Log.d("TEST","Service Chat / Room_Chat >> " +Room_Chat);
							Intent intent = new Intent(RoomChat);
							sendBroadcast(intent);	
						}else if(msg[0].contains("ready")){
							Room_Ready.clear();
							
							for(int i = 2; i < msg.length; i++){
								Room_Ready.add(msg[i]);
							}
							
							Log.d("TEST","Service ready / Room_Ready >> " +Room_Ready);
							
							Intent intent = new Intent(RoomReady);
							sendBroadcast(intent);	
						}else if(msg[0].contains("start")){

							// Field 2 gives the mode ("Normal" or "Blind") and field 3 the rule.
							// For "+A/start:7:Blind:5", blind mode is on and the rule is 5.
							if(msg[2].equals("Normal")){
								optBlind = false;
							}else if(msg[2].equals("Blind")){
								optBlind = true;
							}
							
							invite_game_rule = Integer.valueOf(msg[3]);
							
							Log.d("TEST","Service start / optBlind >> " + optBlind+" / game rule >> "+invite_game_rule);
						
							Intent intent = new Intent(RoomStart);
							sendBroadcast(intent);	
						}else if(msg[0].contains("rexit")){
							
							Intent intent = new Intent(RoomExit);
							sendBroadcast(intent);
							
						}else if(msg[0].contains("create")){
							// The created room's fields replace Room_Create, from field 1 on.
							Room_Create.clear();
							for(int i = 1; i < msg.length; i++){
								Room_Create.add(msg[i]);
							}
							
							Log.d("TEST","Service create >> " +Room_Create);
							Intent intent = new Intent(RoomCreate);
							sendBroadcast(intent);	
						}
					}

					// Lets other threads run between lines.
					Thread.yield();
				}

			} catch (Exception e) {
				// The exception's text decides what happens next: socket failures report the error
				// and may ask to reconnect, and other failures start a new reader.
				Log.d("TEST","Service Read Exception >> "+e+" >> "+e.getMessage());
				
				String exception = String.valueOf(e);
				
				if(e.equals(NullPointerException.class.getName())){
					
				}else if(exception.contains("ArrayIndexOutOfBoundsException")){
					Log.e("TEST","Read Index Exception >> "+e);
				}else if(exception.contains("SocketException")){
					Log.e("TEST","Read Index Exception 2 >> "+e);
					Log.e("MCM","Read Index Exception 2 >> "+e);
					
					// Screens listening for ConnectionError hear of the lost link even when no
					// reconnect follows.
					Intent intent = new Intent(ConnectionError);
					sendBroadcast(intent);
					// isSingle is read again from its preference file, since other components may
					// have changed it.
					isSingle = _isSingle.getBoolean("isSingle",false);
					
					if(Service_chk == false && isGame == false && isSingle == false){ // 버전체크 에러체크
						Log.d("MCM","Service Service_chk >> "+Service_chk+" isGame >> "+isGame+" isSingle >> " +isSingle);
						Intent RCintent = new Intent(RECONNECTION);
						sendBroadcast(RCintent);
					}
				}
				if(!exception.contains("SocketException")){ // a line it cannot read: a new reader goes on with the next
					thread = new TCPClientThread(handler);
					thread.start();
				}
			}
		}
	}	
				// network 2,3일때 상태변화가 왔을때 발생, 와이파이=1,3G=2,연결끊김=0
				
		BroadcastReceiver ReconectionReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Closes the socket, then ends the process.
					Log.d("TEST","ReconnectionReceiver");
					try {
						tcpconnect.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					// System.exit(0) terminates the entire app process, including the reader
					// thread.
					System.exit(0);
					stopSelf();
					
					// Waits 2000 ms, then starts this service again with a new intent.
					new Thread() {
						public void run() {
							try {
								sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						Intent reconnection =new Intent(context,MyService.class);
						startService(reconnection);
						};
					}.start();
				}
							
		};		
				
		/**
		 * Tracks network type changes and requests a reconnect when the device moves to another
		 * type or comes back after a loss. The first event after start is only recorded.
		 */
		BroadcastReceiver ConnReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")){
						ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						
						int current_network = 0;
						
						// Wifi is tested first, so when wifi and mobile are both up, the result is
						// 1. With neither up, the result stays 0.
						if(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()){  //wifi
							current_network = 1;
						}else if(manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()){ //mobile
							current_network = 2;
						}
						
						Log.d("TEST","?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd \ufffd?\ufffd?"+current_network);
							// Wifi after mobile or after a loss (past 2 or 3) sets past to 1, then
							// asks to reconnect if network, Service_chk, isGame and the freshly
							// read isSingle are all false. Wifi after wifi does nothing.
							if(current_network==1){
								Log.d("TEST","haha"+past_network);
								if(past_network==2 || past_network==3){
									past_network = 1;
									Log.d("TEST","?\ufffd\ufffd\ub85c\uc5f0\ufffd?1");
										if(!network){
											isSingle = _isSingle.getBoolean("isSingle",false);
											 if(Service_chk == false && isGame == false && isSingle == false){ // 버전체크 에러체크
												 Log.d("MCM","Service Service_chk 3 >> "+Service_chk+" isGame >> "+isGame+" isSingle >> " +isSingle);
											Intent RCintent = new Intent(RECONNECTION);
											sendBroadcast(RCintent);
											}		
										}	
								}else if(past_network==0){
									past_network = 1;
								}
							}else if(current_network==2){
								Log.d("TEST","haha"+past_network);
								// Mobile after wifi or after a loss behaves the same way, but
								// reads the cached isSingle instead of the stored value.
								if(past_network==1 || past_network == 3){
									past_network = 2;
									Log.d("TEST","?\ufffd\ufffd\ub85c\uc5f0\ufffd?2");
										if(!network && Service_chk == false && isGame == false && isSingle == false){ // 버전체크 에러체크
											Log.d("MCM","Service Service_chk 4 >> "+Service_chk+" isGame >> "+isGame+" isSingle >> " +isSingle);
											Intent RCintent = new Intent(RECONNECTION);
											sendBroadcast(RCintent);
									}
								}else if(past_network==0){
									past_network = 2;
								}
							}else if(current_network==0){
								// A loss of connection is recorded as 3, so the next wifi or
								// mobile event counts as a change and may trigger a reconnect.
								past_network = 3;
							}
					}
				}
		};
		
		private int time;
		/**
		 * Holds the last invite notification that notification() built.
		 */
		Notification notification;
		private Game game;
		private ProgressBar inviteTime;
		
		private TextView inviteCounter;
		private Thread checkUpdate1;
	    
}
