/*
 * Runs a one-player memory game of 30 face-down cards against a computer opponent in a single
 * Activity, and reports results, quits and invite answers through TCPClient. onCreate seeds the
 * shuffle and lays out 15 face bitmaps twice. It then starts a countdown that hands the first turn
 * to the player. From then on timesForCount ticks once a second, and the parity of user_check
 * decides whose turn it is. Player taps flip cards directly, while the computer's picks are made
 * by flipCard on worker threads and queued as "room:user:P:card" strings in Data_Heap, which
 * GameDataProcessor drains every 100 ms into ExplorationButton. Matches are found by Bitmap
 * reference equality, update the scores and the Empty_Card and Fliped_Card lists, and endCheck
 * routes the final result through mHandler into win or lose dialogs that also keep a stored win
 * streak.
 */
package com.quaroto.matchcard;

import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Random;

/**
 * State lives in instance fields shared by the UI thread, handler-posted runnables and worker
 * threads started for the computer's moves; of the methods that touch the card lists and the
 * queue, checkCard, addFlipedCard, deleteFlipedCard, AddGameData and ShiftGameData are
 * synchronized on the activity.
 */
public class SinglePlayBlind extends Activity {

	private AlertDialog.Builder mdialog;
	/**
	 * Copied from MyService in onCreate; serves as the room number in queued entries and as both
	 * fields of the +E, +N, +W and +L messages.
	 */
	public static String MyPhoneNumber;
	/**
	 * onCreate sets this to "Server", so every role test in this class takes its Server branch.
	 */
	public static String tcp = null;
	private Random rand;

	private ActManager am = ActManager.getInstance();

	/**
	 * card keeps only the last face decoded in createRandCard; every face-down button shares the
	 * single scaledCover bitmap.
	 */
	private Bitmap card, cover, scaledCover;
	private SharedPreferences preference;
	SharedPreferences.Editor CVEdit; // 연승 누적.
	/**
	 * A ninth of the screen width and a fifth of its height, e.g. 720 x 1280 pixels gives 80 x 256
	 * per card.
	 */
	private int cardWidth, cardHeight;
	private DisplayMetrics dm;
	private HashMap<String, String> userPhoneBook;
	private TCPClient tcpconnect;
	private Contact contact;
	private PhoneBookData pbData;

	private ImageView imgVwTimeCount;

	private Handler handler = new Handler();
	/**
	 * Used only for timesForCount, so removing its callbacks never touches the runnables on
	 * handler.
	 */
	private Handler timeHandler = new Handler();

	private Vibrator vibe;
	private MediaPlayer mp, mp1, mp2;
	private MediaPlayer beep1, beep2;


	private ImageView openCount;					// 게임 카운트 다운 애미지 1

	/**
	 * Even means the player's turn and odd the computer's, as read by message 9; GameT adds one at
	 * every turn end and each match adds one more, so whoever scores keeps the turn.
	 */
	private int user_check = 0;
	/**
	 * Counted down by timesForOpen; the values 4 to 0 it passes through index startcountTime.
	 */
	private int startTime = 5;
	private byte conditionOfOver = 15;				// 남은 카드 쌍의 수
	private int cardTime = 0;						// 플레이어가 고른 두 카드를 비교하기까지의 지연 카운트
	private int cardTime1 = 0;						// 컴퓨터가 고른 두 카드를 비교하기까지의 지연 카운트
	private int cardCheck = 0;						// 플레이어가 이번 턴에 뒤집은 카드 수
	private int cardCheck1 = 0;						// 컴퓨터가 이번 턴에 뒤집은 카드 수
	private int tempTime = 0;
	private Boolean ready_chk = true;			// 게임의 시작 준비에 대한 boolean 값
	/**
	 * Seconds timesForReady counts before it shows the quit dialog while ready_chk is still set.
	 */
	private int ready_timer = 10;
    private final int time_initialize=15; // 카드 오픈 시간 타이머
	private int time=time_initialize; // 카드 오픈 시간 타이머
	private Boolean touchOk = false;
	private Boolean waitOk = false;
	private int waitTime = 0;
	private int processorTime = 0;					// 수신한 GameData를 일정한 시간 간격으로 처리해주기위한 시간 변수
	private LinearLayout winLayout;
	/**
	 * matchCount01 is the player's pairs and matchCount02 the computer's; each match also lowers
	 * conditionOfOver, so they sum to 15 once it reaches 0.
	 */
	private int matchCount01 = 0;
	private int matchCount02 = 0;

	/**
	 * Added into Stage_Percent only when onCreate builds that array; a later change has no effect
	 * on the odds.
	 */
	public int Level_Standard_Percent = 0;		// 수준별 기준 확률
	/**
	 * How many of the computer's two picks have been queued this turn: flipCard resets it to 0 and
	 * ends at 2, and timesForCount's fallback reads it to see whether picks are still missing.
	 */
	private int Card_cnt = 0;
	/**
	 * Shared by checkCard, flipCard and timesForCount. Usually these hold board positions 0 to 29,
	 * but in timesForCount's Card_cnt == 1 branch second_index holds a position inside Empty_Card.
	 */
	private int selected_index = 0;
	private int second_index = 0;

	private int indexA, indexB;						// 플레이어가 뒤집은 두 카드
	private int num1, num2;							// 컴퓨터가 뒤집은 두 카드

  private TextView txtUser01, txtUser02;
	private TextView txtScore01, txtScore02;
	private SharedPreferences _isSingle;
	SharedPreferences.Editor _isSingleEdit;

	private int nameMargin;
	private Intent intent;
	/**
	 * Filled from the ids imgButton1 + i, so the layout must declare 30 buttons with consecutive
	 * ids.
	 */
	private ImageButton[] imgBtn = new ImageButton[30];
	/**
	 * Eleven clock images, picked by time - 5 as the turn timer runs from 15 down to 5.
	 */
	private Bitmap[] countTime = new Bitmap[11];
	/**
	 * Only indices 0 to 4 are decoded and read.
	 */
	private Bitmap[] startcountTime = new Bitmap[11];
	/**
	 * Slots i and i + 15 hold the same Bitmap object, so each face exists as one reference shared
	 * by its two copies.
	 */
	private Bitmap[] scaledCard = new Bitmap[30];
	/**
	 * The face at each board position; two positions form a pair exactly when they hold the same
	 * Bitmap reference, which every match test compares with ==.
	 */
	private Bitmap[] tempBtnImg = new Bitmap[30];

	private int m_inviteTime = 20;					// 초대 대화창이 대기되는 시간 변수
	String invite_name = "";
	int apiLevel = 0;

	boolean Invite_msg_chk = false;
	private boolean Join_chk = true;					// 상대방의 OK버튼에 대한 반응을 판단하기위한 boolean 값

	private Boolean time_chk;
	private boolean turn_chk = false;
	private boolean Game_Start_chk = true;			// 게임 시작시 초기화를 위한 boolean 값
	private int Turn_count = 0;
	private boolean timer_chk = false;
	private boolean leave_chk = false;				// 게임 종료 대화창이 떴는지 체크하기 위한 boolean 값
	private int end_timer = 20;
	/**
	 * Set by message 9: 0 on the player's turn, 1 on the computer's.
	 */
	private int turnUser = 0;

	protected Handler mHandler;

	private Dialog dialog;
	ProgressBar inviteTime;
	TextView inviteCounter;
	private Dialog waitDialog;
	private Dialog exitDialog;
	private Dialog quitDialog;
	private Dialog disconnectDialog;
	private Dialog connectionErrorDialog;
	private Dialog gameLostDialog;
	private Button exit_yes, exit_no;
	private ArrayList<Integer> Dingdong_Card = new ArrayList<Integer>();
	/**
	 * The computer's memory: board positions in the order they were seen, oldest first, trimmed by
	 * addFlipedCard to about FLIPED_CARD_SIZE entries.
	 */
	private ArrayList<Integer> Fliped_Card = new ArrayList<Integer>();
	/**
	 * Positions still on the board; it starts as 0 to 29 and loses both positions of each match.
	 */
	private ArrayList<Integer> Empty_Card = new ArrayList<Integer>();


	private Boolean optSound;
	private Boolean optVibe;

	private String Room_Number; // 서버플레이어. 접속한 플레이어에 대한 정보를 서버와 클라이언트 플레이어가 가지는 방번호
	private String User_Number; 
	private String Bingo_Number; 

	private String Room_Status;
	private String Bingo_Number_Compare; 
	private String enemyUser;
	/**
	 * A five-slot FIFO of game entries; the literal string "null" marks a free slot, and
	 * AddGameData fills the first such slot.
	 */
	public String[] Data_Heap;
	private String Turn_number; 

	private boolean isSleepThread = false;
	private boolean Game_Turn_chk = false;
	private boolean Game_End_chk = false;
	private boolean End_chk = false;
	private boolean Game_Pause_chk = false;
	private boolean Game_Dialog_chk = true;
	private boolean Game_Time_chk = true;
	private boolean Game_T_chk = false;
	private boolean dial_chk = false;
	private String	Turn_Compare = null;
	private boolean invite_chk = true;
	private boolean winner_chk = false;

	// 컴퓨터의 카드 오픈 지연 시간 테이블
	private int[] time_table;

	/**
	 * Frame offset added to the base drawable id by messages 14 to 16.
	 */
	private int winBG = 0;

	/**
	 * Memory cap for Fliped_Card; changeFlipedCardSize lowers it as pairs run out.
	 */
	private int FLIPED_CARD_SIZE = 10;
	private boolean isProcess = false;
	/**
	 * Indexed by the number of pairs still on the board, giving the percent chance that flipCard
	 * plays a correct pair when it remembers none.
	 */
	private int[] Stage_Percent;

	/**
	 * 100 entries whose first probabilty entries are true; CorrectCard reads one entry at random.
	 */
	private Boolean[] table;

	private boolean exit_chk = false;

	/**
	 * Sets up the game on the UI thread: odds table, window flags, preferences, seed, card layout
	 * and exit dialog, then starts the opening countdown and the end poller.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("TEST", "Game entance!  BlindMode");

		am.addActivity(this);
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);

		MyPhoneNumber = MyService.myPhoneNumber;

		Stage_Percent = null;
		// With Level_Standard_Percent at its initial 0, the stages read 100, 100, 80, 50, 30, 30,
		// 30, then 10 for stages 7 to 15.
		Stage_Percent = new int[] {100		// Stage 0 : 100%
				, 100									// Stage 1 : 100%
				, Level_Standard_Percent + 80			// Stage 2
				, Level_Standard_Percent + 50			// Stage 3
				, Level_Standard_Percent + 30			// Stage 4
				, Level_Standard_Percent + 30			// Stage 5
				, Level_Standard_Percent + 30			// Stage 6
				, Level_Standard_Percent + 10			// Stage 7
				, Level_Standard_Percent + 10			// Stage 8
				, Level_Standard_Percent + 10			// Stage 9
				, Level_Standard_Percent + 10			// Stage 10
				, Level_Standard_Percent + 10			// Stage 11
				, Level_Standard_Percent + 10			// Stage 12
				, Level_Standard_Percent + 10			// Stage 13
				, Level_Standard_Percent + 10			// Stage 14
				, Level_Standard_Percent + 10}; 		// Stage 15

		// Clamps each stage to 0..100 so CorrectCard's table never needs more than 100 true
		// entries; for example a Level_Standard_Percent of 30 would make stage 2 read 110 and be
		// cut to 100.
		for (int i = 0; i < Stage_Percent.length; i++) {
			if (Stage_Percent[i] >= 100) {
				Stage_Percent[i] = 100;
			} else if (Stage_Percent[i] <= 0) {
				Stage_Percent[i] = 0;
			}
			Log.d("MCM", "Stage [" + i + "] Percentage >> " + Stage_Percent[i]);
		}

		// flipCard picks an entry at random before each pick, so the computer waits 500 ms half
		// the time, 1000 ms a third and 2000 ms a sixth.
		time_table = new int[] {500, 500, 500, 1000, 1000, 2000};

		// Every slot starts with the string "null", which the queue code treats as empty.
		Data_Heap = new String[] {"null", "null", "null", "null", "null"};

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  
		// The theme is set before setContentView, so the layout inflates fullscreen without a
		// title bar.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		tcpconnect = TCPClient.getInstance();

		pbData = PhoneBookData.getInstance(this);
		contact = Contact.getInstance(this);
		preference = getSharedPreferences("BlindConsecutiveVictories", 0);		//Blind용 연승 표시
		CVEdit = preference.edit();
		
		_isSingle = getSharedPreferences("isSingle", 0);
		_isSingleEdit = _isSingle.edit();

		mdialog = new AlertDialog.Builder(this);

		waitDialog = new Dialog(this, R.style.Theme_Translucent);
		waitDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		waitDialog.setCancelable(false);

		userPhoneBook = new HashMap<String, String>();

		getIntent();

		tcp = "Server"; //server->"Server", client->"Client"

		if (tcp.compareTo("Server") == 0) {
			// The seed must exist before createGameSetting builds rand from it; the same seed
			// yields the same card layout.
			random_size = sendRand();
			Log.d("TEST", "Game_tcpTOserver_ random_size : " + random_size);

		}

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		cardWidth = dm.widthPixels / 9;
		cardHeight = dm.heightPixels / 5;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		// Order matters: createGameSetting needs dm and cardHeight, createCardCover finds the 30
		// buttons, and createRandCard then puts faces on those buttons.
		createGameSetting();
		createCardCover();
		createRandCard();

		Log.e("Game\t", "------------------------------------------------");
		Log.e("Game", "myPhoneNumer : " + MyPhoneNumber);
		Log.e("Game", "tcp : " + tcp);
		Log.e("Game", "------------------------------------------------");

		// 종료버튼
		exitDialog = new Dialog(this, R.style.Theme_dialog);
		exitDialog.setContentView(R.layout.dialog_exit); 

		exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));
		exitDialog.setCancelable(false);

		exit_yes = (Button)exitDialog.findViewById(R.id.exit_yes);
		exit_no = (Button)exitDialog.findViewById(R.id.exit_no);

		// Confirming exit sends +E, sets timer_chk and returns to the main menu.
		exit_yes.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				exitDialog.dismiss();
				exit_chk = true;

				if(tcp.compareTo("Server") == 0) {
					try {
						Log.d("Game", "Server _Exit");
						tcpconnect.println("+E/"+MyPhoneNumber + ":" + MyPhoneNumber);
					} catch (IOException e) {
						e.printStackTrace();
					}
					timer_chk = true;
				}
				
				intent = new Intent(SinglePlayBlind.this, MainMenu.class);
				startActivity(intent);
				finish();
			}
		});

		exit_no.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		}); 
                             
		// timesForOpen runs the opening countdown that starts play; endCheck starts polling right
		// away.
		handler.post(timesForOpen);
		handler.post(endCheck);
	}

	/**
	 * Loads the countdown and clock bitmaps, fills Empty_Card with every position, finds the score
	 * views, builds the seeded Random and loads sounds and the vibrator.
	 */
	private void createGameSetting() {

		for (int i = 0; i < 5; i++) {
			// Relies on dia_001 and the four drawables after it, and on icon_clock and the ten
			// after it, having consecutive resource ids.
			startcountTime[i] = BitmapFactory.decodeResource(getResources(), R.drawable.dia_001 + i);
		}
		for (int i = 0; i < 11; i++){
			countTime[i] = BitmapFactory.decodeResource(getResources(), R.drawable.icon_clock + i);
		}

		for (int i = 0; i < 30; i++) {
			Empty_Card.add(i);
		}
		
		Log.d("MCM", "Empty_Card >> " + Empty_Card);

		openCount = (ImageView)findViewById(R.id.open_count);
		openCount.setPadding(dm.widthPixels / 10, dm.heightPixels / 3 - cardHeight, 0, 0);


		nameMargin =  dm.heightPixels / 6;



		txtUser01 = (TextView) findViewById(R.id.user01);
		txtScore01 = (TextView) findViewById(R.id.score01);

		txtUser02 = (TextView) findViewById(R.id.user02);
		txtScore02 = (TextView) findViewById(R.id.score02);


		imgVwTimeCount = (ImageView) findViewById(R.id.timeCount);

		userPhoneBook = new HashMap<String, String>();



		if(tcp.equals("Server")){

			String tmp = "MyTurn";
			txtUser01.setText(tmp);
			if(tmp!=null){
				txtUser02.setText("Computer");
				enemyUser = "Computer";
			}
		}


		if(tcp.equals("Server")){
			txtUser01.setBackgroundResource(R.drawable.game_bt_name_02);
			txtUser02.setBackgroundResource(R.drawable.game_bt_name_01);
		}


		// rand is the shuffle source here and in timesForCount's fallback; flipCard uses its own
		// unseeded Random.
		rand = new Random(random_size);	// 서버에서 정한 임의의 시드로 카드 셔플

		// 디바이스에서 설정한 사운드, 진동 정보를 가져오기 위함
		SharedPreferences preferences = getSharedPreferences("Option", 0);
		// Sound and vibration default to on when the Option preferences hold no value.
		optSound = preferences.getBoolean("Sound", true);
		optVibe = preferences.getBoolean("Vibe", true);

		mp = MediaPlayer.create(this, R.raw.paper);
		mp1 = MediaPlayer.create(this, R.raw.paper);
		mp2 = MediaPlayer.create(this, R.raw.sucess);
		beep1 = MediaPlayer.create(this, R.raw.beep1);
		beep2 = MediaPlayer.create(this, R.raw.beep2);
		vibe = (Vibrator)getSystemService(VIBRATOR_SERVICE);

	}

	private void setSound(MediaPlayer mp) {
		// Plays only when the sound option is on; vibration below follows the same rule.
		if(optSound) {
			mp.start();
		}
	}

	private void setVibe(Vibrator vibe, long time) {
		if(optVibe) {
			vibe.vibrate(time);
		}
	}

	/**
	 * Decodes the card back, scales it to card size and puts the shared scaled copy on all 30
	 * buttons, making them visible.
	 */
	private void createCardCover() {
		Log.d("TEST", "createCardCover");

		cover = BitmapFactory.decodeResource(getResources(), R.drawable.list);
		scaledCover = Bitmap.createScaledBitmap(cover, cardWidth, cardHeight, false);

		for (int i = 0; i < imgBtn.length; i++) {
			imgBtn[i] = (ImageButton) findViewById(R.id.imgButton1 + i);
			imgBtn[i].setImageBitmap(scaledCover);
			imgBtn[i].setPadding(1, 0, 0, 1);
			imgBtn[i].setVisibility(View.VISIBLE);
		}
	}

	private void createRandCard() {
		// Draws 15 distinct face indices from 0 to 38; a value equal to an earlier one makes i
		// step back so that slot is drawn again.
		int[] cardnum = new int[15];
		for (int i = 0; i < 15; i++) {
			cardnum[i] = rand.nextInt(39);

			for (int j = 0; j < i; j++) {
				if (cardnum[j] == cardnum[i]) {
					i--;
				}
			}
		}

		for (int i = 0; i < 15; i++) {
			card = BitmapFactory.decodeResource(getResources(), R.drawable.deck01 + cardnum[i]);
			scaledCard[i] = Bitmap.createScaledBitmap(card, cardWidth, cardHeight, false);
			// The copy stores the same reference, which is what makes the two positions of a face
			// compare equal.
			scaledCard[i + 15] = scaledCard[i];
		}

		// Builds a permutation of 0 to 29 the same way, mapping each board position to a face
		// slot.
		int[] num = new int[30];
		for (int i = 0; i < num.length; i++) {
			num[i] = rand.nextInt(30);

			for (int j = 0; j < i; j++) {
				if (num[i] == num[j]) {
					i--;
				}
			}

			// For example num[0] = 17 puts scaledCard[17] at position 0; that is the same Bitmap
			// as scaledCard[2], so position 0 matches whichever position drew slot 2.
			imgBtn[i].setImageBitmap(scaledCard[num[i]]);
			tempBtnImg[i] = scaledCard[num[i]];
			imgBtn[i].setVisibility(View.VISIBLE);
		}
		
		// In blind mode the covers go back on at once, so faces show only when a card is flipped.
		if (MyService.optBlind) {
			createCardCover();
		}
	}


	private void SetScoreText() {
		if(tcp.equals("Server")){
			txtScore01.setText(String.valueOf(matchCount01) + " points");
			txtScore02.setText(String.valueOf(matchCount02) + " points");
		}
	}

	/**
	 * On an invite broadcast this sets the MyService flags that keep DialogTime counting, takes
	 * the countdown length from MyService.NotiSendingTimes and lets message 13 decide whether to
	 * show or decline the invite.
	 */
	final BroadcastReceiver Invite = new BroadcastReceiver() {

		public void onReceive(Context arg0, Intent arg1) {
			Log.d("Option Invite Invite Invite", "========================INVITE_OPTION=======================");

			invite_chk = false;
			MyService.timer_end = true;
			MyService.waittime_chk = false;
			m_inviteTime = MyService.NotiSendingTimes;
			mHandler.sendMessage(Message.obtain(mHandler, 13));

			Log.d("Option Invite Invite Invite", "=========================================================");
		}
	};

	BroadcastReceiver Join = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			Log.d("GAME Join Join Join", "======================JOIN_GAME======================");
			Log.d("TEST", "Game Join");

			// Join_chk makes this fire once, and only when the incoming number equals this
			// device's contact number; message 12 then switches to the networked game as client.
			if(Join_chk) {

				if(MyService.Incomming_number != null && MyService.Incomming_number.equals(contact.getPhoneNumber())) {
					Join_chk = false;
					mHandler.sendMessage(Message.obtain(mHandler, 12));
				}

			}

		}
	};

	/**
	 * Polls once a second for the end of the game. Turn and GameT reset end_timer to 16 and 12, so
	 * polling stops only after that many seconds pass without a new turn. When no pairs remain,
	 * the result comes from the scores: the player having matched more pairs leads to message 2
	 * (win) and fewer to message 1 (loss), each sent 2200 ms after message 11 shows the
	 * wait dialog.
	 */
	private Runnable endCheck = new Runnable() {
		public void run() {			
			// Rescheduling comes first so the removeCallbacks calls below cancel the run just
			// posted.
			handler.postDelayed(endCheck, 1000);
			end_timer -= 1;
			if(end_timer == 0){	
				handler.removeCallbacks(endCheck);
			}
			// A tie cannot reach here: each match lowers conditionOfOver by one and raises one
			// score by one, so the scores sum to 15, an odd number, when it hits 0.
			if(conditionOfOver == 0) {
				if(matchCount01 > matchCount02) { 

					Log.d("TEST", " Sever Win");
					if(tcp.compareTo("Server") == 0) {
						End_chk =true;
						mHandler.sendEmptyMessage(11);	// .show() 대화창
						mHandler.sendMessageDelayed(Message.obtain(mHandler, 2), 2200); // .dismiss() 대화창
						handler.removeCallbacks(endCheck);


					}
				} else if(matchCount01 < matchCount02) { 
					Log.d("TEST", " Client Win");
					if(tcp.compareTo("Server") == 0) {
						End_chk =true;
						mHandler.sendEmptyMessage(11);	// .show() 대화창
						mHandler.sendMessageDelayed(Message.obtain(mHandler, 1), 2200); // .dismiss() 대화창
						handler.removeCallbacks(endCheck);
					}
				}
			}
		}
	};

	private Runnable timesForReady = new Runnable() {
		// Turn() clears ready_chk, so once the first turn starts this runnable stops rescheduling
		// and never shows the quit dialog.
		public void run() {
			if (ready_chk) {
				handler.postDelayed(timesForReady, 1000);
				ready_timer -= 1;
				Log.d("TEST", "ready timer >> " + ready_timer);
				if(ready_timer == 0){
					ready_chk  = false;
					if(!End_chk) {
						Log.d("TEST", "quit 1");
						quitMsgDialog();
					}
				}
			}
		}
	};

	private Runnable timesForOpen = new Runnable() {
		public void run() {	

			Log.d("Game", "timesForOpen()");
			// The first run happens at once, so startTime goes 4, 3, 2, 1, 0 over about four
			// seconds before play starts.
			handler.postDelayed(timesForOpen, 1000);
			startTime -= 1;

			openCount.setImageBitmap(startcountTime[startTime]);	// 진한 글씨에 3,2,1 None의 비트맵을 화면에 붙인다.
			setSound(beep1);

			Turn_count = 0;

			if(startTime == 0){
				Log.d("MCM", "Game Ready!");
				handler.post(timesForReady);

				openCount.setVisibility(View.INVISIBLE);
				handler.removeCallbacks(timesForOpen);

				// Click listeners are attached only now, so taps during the countdown do nothing.
				listener();	// 버튼 터치 이벤트 설정, (카드 선택에 대한 작용)
				setSound(beep2);

				// 최초 턴
				Turn();
			}
		}
	}; 

	// 플레이어가 뒤집은 두 카드를 잠시 뒤 비교하여 처리
	private Runnable timesForCard = new Runnable() {

		// Compares the player's two cards about 400 ms after the second tap: the first run sets
		// cardTime to 1, and four more runs at 100 ms reach 5.
		public void run() {
			handler.postDelayed(timesForCard, 100);
			cardTime += 1;

			if(cardTime == 5){

				// Reference equality on the face bitmaps decides the match.
				if(tempBtnImg[indexA] == tempBtnImg[indexB]) {

					imgBtn[indexA].setVisibility(View.INVISIBLE);
					imgBtn[indexB].setVisibility(View.INVISIBLE);

					setSound(mp2);
					setVibe(vibe, 500);
					cardTime=0;
					// Example: on the player's turn user_check is even, say 4; a match adds one
					// here and GameT adds another to make 6, keeping the player on; a miss goes
					// only through GameT, making 5 and handing the turn to the computer.
					user_check +=1;
					time =time_initialize;

					conditionOfOver--;
					Log.d("TEST", "conditionOfOver >> " + conditionOfOver);
					matchCount01 ++;
					SetScoreText();

					// Matched positions leave the computer's memory and the board list, so
					// flipCard never aims at them again.
					deleteFlipedCard(indexA);
					deleteFlipedCard(indexB);
					Log.d("MCM", "Changed Fliped_Card >> " + Fliped_Card);
					
					// Empty_Card.get(i) == indexA unboxes the Integer, so this compares values,
					// not objects.
					for (int i = 0; i < Empty_Card.size(); i++) {

						if (Empty_Card.get(i) == indexA) {
							Log.d("MCM", "Delete Empty_Card >> " + Empty_Card.get(i) + " indexA >> " + indexA);
							Empty_Card.remove(i);
						}
						
					}
					
					for (int i = 0; i < Empty_Card.size(); i++) {
						if (Empty_Card.get(i) == indexB) {
							Log.d("MCM", "Delete Empty_Card >> " + Empty_Card.get(i) + " indexB >> " + indexB);
							Empty_Card.remove(i);
						}
					}
					
					Log.d("MCM", "Changed Empty_Card >> " + Empty_Card);
					Log.d("MCM", "Dingdong! >> " + conditionOfOver);
					// With no pairs left the turn clock stops, leaving endCheck to report the
					// result.
					if(conditionOfOver == 0)
						timeHandler.removeCallbacks(timesForCount);
					handler.removeCallbacks(timesForCard);

				} else {
					// A miss turns both cards back over to the shared cover.
					imgBtn[indexA].setImageBitmap(scaledCover);
					imgBtn[indexB].setImageBitmap(scaledCover);

					try {
						Thread.sleep(100);
					} catch(Exception e) { }

					cardTime=0;
					handler.removeCallbacks(timesForCard);
					// The computer's move runs on a worker thread because flipCard sleeps between
					// picks; it only starts if pairs remain and touch is off.
					new Thread() {
						public void run() {
							if (conditionOfOver != 0)
								if (!touchOk)
									flipCard();
						}
					}.start();
				}
				// Ends the turn on both paths: resets the clock, bumps user_check and updates
				// whose turn it is.
				GameT();
			}
			
			if(conditionOfOver == 0)
				timeHandler.removeCallbacks(timesForCount);

		}
	};

	private Runnable timesForCard2 = new Runnable() {

		// Compares the computer's two picks once ExplorationButton has flipped both, on the same
		// 100 ms and five-tick timing as timesForCard.
		public void run() {
			Log.d("TEST", "timesForCard2");

			handler.postDelayed(timesForCard2, 100);
			cardTime1 += 1;

			if(exit_chk)
				handler.removeCallbacks(timesForCard2);

			// Room_Number is reset before any further picks are queued from here.
			if(cardTime1 == 5){


				if(tcp.equals("Server")) {
					Room_Number = MyPhoneNumber;
				}

				// A match needs two different positions holding the same face bitmap.
				if(num1 != num2 && tempBtnImg[num1] == tempBtnImg[num2]) {

					imgBtn[num1].setVisibility(View.INVISIBLE);
					imgBtn[num2].setVisibility(View.INVISIBLE);

					setSound(mp2);
					setVibe(vibe, 500);
					conditionOfOver--;	
					cardTime1=0;
					Card_cnt = 0;
					// This extra increment, followed by GameT's, leaves user_check odd, so the
					// computer keeps the turn and flipCard is started again below.
					user_check +=1;
					time =time_initialize;
					matchCount02 ++;


					Log.d("MCM", "Dingdong2! >> " + conditionOfOver);
					SetScoreText();

					deleteFlipedCard(num1);
					deleteFlipedCard(num2);
					Log.d("MCM", "Changed Fliped_Card >> " + Fliped_Card);

					// Each search stops at the first hit, since a position appears at most once in
					// Empty_Card.
					for (int i = 0; i < Empty_Card.size(); i++) {
						if (Empty_Card.get(i) == num1) {
							Log.d("MCM", "Delete Empty_Card >> " + i + " >> " + Empty_Card.get(i) + " num1 >> " + num1);
							Empty_Card.remove(i);
							break;
						}	
					}
					
					for (int i = 0; i < Empty_Card.size(); i++) {
						if (Empty_Card.get(i) == num2) {
							Log.d("MCM", "Delete Empty_Card 2 >> " + i + " >> " + Empty_Card.get(i) + " num2 >> " + num2);
							Empty_Card.remove(i);
							break;
						}
						
					}
					
					Log.d("MCM", "Changed Empty_Card >> " + Empty_Card);

					if(conditionOfOver == 0)
						timeHandler.removeCallbacks(timesForCount);

					new Thread() {
						public void run() {
							if(conditionOfOver != 0)
								if(!touchOk)
									flipCard();
						}
					}.start();
					Log.d("MCM", "Single EmptyCard >> " + Empty_Card);
					handler.removeCallbacks(timesForCard2);
				} else if(num1 != num2 && tempBtnImg[num1] != tempBtnImg[num2]) {

					// A miss turns both cards back over; GameT then makes user_check even, handing
					// the turn to the player.
					imgBtn[num1].setImageBitmap(scaledCover);
					imgBtn[num2].setImageBitmap(scaledCover);

					cardTime1=0;

				}
				try {
					// Holds the UI thread for half a second before the turn ends.
					Thread.sleep(500);
				} catch(Exception e) { }

				GameT();
				Log.d("MCM", "Single EmptyCard 2 >> " + Empty_Card);
				handler.removeCallbacks(timesForCard2);
			}

		}
	};

	private Runnable timesForWait = new Runnable() {
		// Polls every 100 ms; only on the second tick does it look at waitOk, and only a set
		// waitOk resets the count and stops the polling.
		public void run() {
			handler.postDelayed(timesForWait, 100);
			waitTime += 1;

			if(waitTime == 2){

				if(waitOk) {
					waitOk = false;
					waitTime = 0;
					handler.removeCallbacks(timesForWait);
				}
			}

		}
	}; 

	private Runnable GameDataProcessor = new Runnable() {

		// Drains one queued entry per 100 ms tick; since processorTime is at least 1 after the
		// increment, every tick processes the head when one is present.
		public void run() {
			handler.postDelayed(GameDataProcessor, 100);
			processorTime += 1;

			if (processorTime >= 1) {

				processorTime = 0;

				// The head is read, then the queue shifts, so entries are handled in the order
				// AddGameData added them.
				if (!"null".equals(Data_Heap[0])) {
					ReadGameData(Data_Heap[0]);
					ShiftGameData();
				}

			}

		}
	};


	{
		// Every UI change that starts off the UI thread or needs a delay goes through these
		// numbered messages, handled on the main thread.
		mHandler = new Handler() {  
		public void handleMessage(Message msg) { 

			if (msg.what == 0) {
				// Queued computer picks carry "0000" as user number, so they reach
				// ExplorationButton whenever that differs from MyPhoneNumber.
				if(!User_Number.equals(MyPhoneNumber))
					ExplorationButton(Bingo_Number_Compare, User_Number);

			} else if (msg.what == 1) {
				Log.d("TEST", "=====================================================================================================");
				Log.d("TEST", "Room_Status : " + Room_Status + " User_Number : " + User_Number + " MyPhoneNumber : " + MyPhoneNumber);
				Log.d("TEST", "=====================================================================================================");
				// Message 1 is the loss path from endCheck: it closes the wait dialog and shows
				// the loss dialog unless a leave dialog has already set leave_chk.
				MainMenu.instance = 0;
				winner_chk = true;

				if(waitDialog != null && waitDialog.isShowing()){
					waitDialog.dismiss();
				}

				if(!leave_chk)
					mDialog("L"); 

			}  else if (msg.what ==2){

				Log.d("TEST", "=====================================================================================================");
				Log.d("TEST", "Room_Status : " + Room_Status + " User_Number : " + User_Number + " MyPhoneNumber : " + MyPhoneNumber);
				Log.d("TEST", "=====================================================================================================");

				// Message 2 is the win path; the win dialog shows only while the wait dialog from
				// message 11 is up, which endCheck ensures by sending 11 first.
				if(Game_End_chk!=true) {

					Game_End_chk = true;
					MainMenu.instance = 0;

					if(Room_Status!= null && Room_Status.equals("P")) {
						if(!User_Number.equals(MyPhoneNumber)) {
							if(tcp.equals("Server"))
								Room_Number = MyPhoneNumber;
						}
					}
				}

				Log.d("TEST", "mHandler 2 waitDialog >> " + waitDialog);
				Log.d("TEST", "mHandler 2 waitDialog isShowing >> " + waitDialog.isShowing());
				if(waitDialog != null && waitDialog.isShowing()){
					Log.d("TEST", "mHandler 2");

					winner_chk = true;
					waitDialog.dismiss();

					if(!leave_chk)
						mDialog("W"); 

				} 

			} else if (msg.what == 3) {

				Log.d("Game HANDLER 333", "if(Game_End_chk!=true){");

				// Message 3 marks the game ended and shows the end-of-game dialog for type E.
				Game_End_chk = true;
				MainMenu.instance = 0;

				mDialog("E"); 

			} else if(msg.what == 5){

				try {
					// Message 5 comes from DialogTime when the invite countdown runs out: it sends
					// the +N refusal and closes the invite dialog.
					tcpconnect.println("+N/"+MyService.invite_number+":"+contact.getPhoneNumber());	
				}catch (Exception e) {
					e.printStackTrace();
				}
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}

			} else if(msg.what == 6){
				// Message 6 refreshes the invite dialog's label and progress bar from
				// m_inviteTime.
				inviteCounter.setText("Time Left : " + m_inviteTime + " sec");
				inviteTime.setProgress(m_inviteTime);
			} else if(msg.what == 9){

				// Message 9 applies the turn rule: even user_check enables touch and highlights
				// the player's name, odd disables it and highlights the computer's.
				if(user_check%2 == 0){

					if(tcp.equals("Server")) {
						turnUser=0;
						touchOk = true;
						Game_Turn_chk = true;
						txtUser01.setBackgroundResource(R.drawable.game_bt_name_02);
						txtUser02.setBackgroundResource(R.drawable.game_bt_name_01);			
					}

				}else if(user_check%2 != 0){

					if(tcp.equals("Server")) {
						turnUser=1;
						touchOk = false;
						Game_Turn_chk = false;
						txtUser01.setBackgroundResource(R.drawable.game_bt_name_01);
						txtUser02.setBackgroundResource(R.drawable.game_bt_name_02);
					}
				}

			} else if(msg.what == 10){

				// Message 10 turns the computer's last first pick back over at each turn end.
				imgBtn[num1].setImageBitmap(scaledCover);

			} else if(msg.what == 11){//.show() 

				waitDialog.show();

			} else if(msg.what == 12){

				// Message 12 leaves this game for the networked Game activity, started as client
				// with older activities cleared.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}

				intent = new Intent(SinglePlayBlind.this, Game.class);
				intent.putExtra("Tcp", "client"); 
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
				finish();

			} else if(msg.what == 13){ // InviteMgs

				// An invite number starting with "nil" is refused at once with +N and no dialog;
				// any other number opens the invite dialog.
				if(MyService.invite_number != null && MyService.invite_number.length()>2 && MyService.invite_number.substring(0, 3).equals("nil")) {
					Log.e("Single HANDLER", "11111 invite_chk is false");
					MyService.timer_end = false;
					MyService.waittime_chk = true;

					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}

					String[] data  = MyService.invite_number.substring(4).split(":");
					String tmp ="";
					for(int i=0; i<data.length; i++) {

						if(i<data.length-1)
							tmp+=(NameSearch(data[i].toString())+", ");
						else
							tmp+=NameSearch(data[i].toString()); 
					}

					invite_chk = false;
				} else {		
					Log.e("Single HANDLER", "11111 invite_chk is true");
					invite_chk = true;
				}
				if(invite_chk) {
					inviteMsg(MyService.invite_number);						//초대가 날라오면 그상태에서 마지막에 대화창 출력
				}else {
					try {
						Log.e("Single HANDLER", "11111 invite_chk is false NO SEND NO SEND NO SEND");
						tcpconnect.println("+N/"+MyService.invite_number+":"+Game.MyPhoneNumber);
					} catch (Exception e) {
						e.printStackTrace();
					}

					invite_chk=true;
				}

			} else if(msg.what == 14){
				// Messages 14 to 16 animate the win banner by adding winBG to a base drawable id,
				// so each animation's frames must have consecutive ids.
				winLayout.setBackgroundResource(R.drawable.effecttext01_happy + winBG);
			} else if(msg.what == 15){
				winLayout.setBackgroundResource(R.drawable.effecttext01_happy03 + winBG);
			}  else if(msg.what == 16){
				winLayout.setBackgroundResource(R.drawable.effecttext01_happy00 + winBG);
			}

		}

		};
	}

	/**
	 * Gives each of the 30 buttons the same click logic: the first tap of a turn flips one card,
	 * and a tap on a different card flips the second and schedules the comparison.
	 */
	private void listener() {
		Log.d("TEST", "Listener");
		for (int i = 0; i < imgBtn.length; i++) {
			imgBtn[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Taps are ignored while touchOk is false, i.e. on the computer's turn and
					// while a pair is being compared.
					if (touchOk) {
						for (int j = 0; j < imgBtn.length; j++) {
							if (imgBtn[j].getId() == v.getId()) {
								// The first card is shown, remembered in Fliped_Card and passed
								// through Turn(), which also resets end_timer.
								if (cardCheck == 0 && !waitOk) {
									imgBtn[j].setImageBitmap(tempBtnImg[j]);
									setSound(mp);
									setVibe(vibe, 100);
									indexA = j;
									cardCheck += 1;
									if (tcp.equals("Server")) {
										Room_Number = MyPhoneNumber;
									}
									Turn();
									addFlipedCard(indexA);
									return;
								}
								// A second tap on the same card fails this test and falls through
								// to return, so it cannot count as both cards.
								if (cardCheck == 1 && imgBtn[indexA].getId() != imgBtn[j].getId() && !waitOk) {
									imgBtn[j].setImageBitmap(tempBtnImg[j]);
									indexB = j;
									setSound(mp1);
									setVibe(vibe, 100);
									handler.post(timesForCard);
									// Touch goes off at once so no third card can be flipped
									// before timesForCard ends the turn.
									touchOk = false;
									Game_Turn_chk = false;
									Log.d("MCM", "Card Click  >> " + conditionOfOver);
									addFlipedCard(indexB);
								}
								return;
							}
						}
					}
				}
			});
		}
	}


	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

	}


	/**
	 * Once a result or quit dialog has set leave_chk, leaving the screen sends +E, clears the
	 * single-game flag in MyService and in preferences, and finishes the activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TEST", "Game onPause");

		Game_Pause_chk = true;

		if(leave_chk == true)	{ 
			if(tcp.compareTo("Server") == 0) 
			{
				try {
					Log.d("Game", "Server _Exit");
					tcpconnect.println("+E/"+MyPhoneNumber + ":" + MyPhoneNumber);
				} catch (IOException e) {
					e.printStackTrace();
				}				
				timer_chk = true;

				MyService.isSingle = false;
				_isSingleEdit.putBoolean("isSingle", false);				
				_isSingleEdit.commit();
			}	
			finish();
		}
	}


	/**
	 * Stops every poller and countdown, releases the sound players and clears the MyService flags;
	 * clearing _isRandom also ends any win-banner animation thread.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("TEST", "Game onDestroy");

		time_chk  = false;
		ready_chk = false;
		MyService._isRandom = false;
		
		// The same receivers registered in onResume are removed here.
		unregisterReceiver();
		BitmapRecycle();
		
		handler.removeCallbacks(GameDataProcessor);
		handler.removeCallbacks(endCheck);
		handler.removeCallbacks(timesForCard2);
		handler.removeCallbacks(timesForCard);
		handler.removeCallbacks(timesForOpen);
		timeHandler.removeCallbacks(timesForCount);

		mp.release();
		mp1.release();
		mp2.release();
		beep1.release();
		beep2.release();

		MyService.isSingle = false;
		am.removeActivity(this);
		MyService.network = false;
		MyService.isSingle = false;
	}


	/* 등록되지 않은 리시버 해제 시 발생하는 예외를 API Level에 따라 처리 */
	private void unregisterReceiver() {
		/* API Level 체크 */
		apiLevel = Integer.parseInt(Build.VERSION.SDK);
		// Build.VERSION.SDK holds the API level as a string; on level 7 and up, the
		// IllegalArgumentException thrown for a receiver that is not registered is swallowed.
		if(apiLevel >= 7) { //  Android 2.1 = API 7
			try {
				unregisterReceiver(Join);
				unregisterReceiver(Invite);
			}catch (IllegalArgumentException e) {
			}
		}
		else {
			unregisterReceiver(Join);
			unregisterReceiver(Invite);
		}
	}


	/**
	 * Registers both receivers on every resume and marks a single-player game as running, both in
	 * MyService and in the isSingle preference.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Game_Pause_chk = false;
		MyService.isSingle = true;  

		IntentFilter intentfilter1 = new IntentFilter();
		intentfilter1.addAction("com.quaroto.matchcardnetwork.Invite");
		this.registerReceiver(Invite, intentfilter1);

		IntentFilter intentfilter2 = new IntentFilter();
		intentfilter2.addAction("com.quaroto.matchcardnetwork.Join");  
		this.registerReceiver(Join, intentfilter2);

    // The read comes before commit, so it sees the stored value, or true when none exists, not the
    // value just put.
    _isSingleEdit.putBoolean("isSingle", true);
		MyService.isSingle = _isSingle.getBoolean("isSingle", true);
    _isSingleEdit.commit();
	}

	/**
	 * Back opens the exit dialog instead of leaving; the other listed keys are consumed, and any
	 * other key returns false as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH: 	// 검색버튼 사용금지
			ret = true;
			break;

		case KeyEvent.KEYCODE_BACK:
			exitDialog.show();

			ret = true;
			break;

		case KeyEvent.KEYCODE_MENU: 	// 메뉴버튼 사용금지
			ret = true;
			break;

		case KeyEvent.KEYCODE_HOME:	// 홈버튼 사용금지
			ret = true;
			break;

		case KeyEvent.KEYCODE_POWER:	// 전원버튼 사용금지 
			ret = true;
			break;
		case KeyEvent.KEYCODE_CAMERA:		// 카메라버튼 사용금지
			ret = true;
			break;
		}

		return ret;
	}

  /**
   * Looks in the computer's memory for two positions with the same face; for example Fliped_Card
   * [3, 7, 12] with 3 and 12 sharing a face sets selected_index 3 and second_index 12 and returns
   * true.
   */
  public synchronized boolean checkCard() {

    for (int i = 0; i < Fliped_Card.size(); i++) {

      for (int j = 0; j < Fliped_Card.size(); j++) {

        if (j != i) {

          if (tempBtnImg[Fliped_Card.get(i)] == tempBtnImg[Fliped_Card.get(j)]) {

            selected_index = Fliped_Card.get(i);
            second_index = Fliped_Card.get(j);

            // Only the first equal pair found is judged: true if both positions are still on the
            // board, otherwise false without searching further.
            if (Empty_Card.contains(selected_index)
                && Empty_Card.contains(second_index)) {
              Log.d("MCM", "Single Blind exist answerCard >> " + Fliped_Card.get(i) + " == " + j);

              return true;
            }

            return false; 
          }
        }
      }

    }

    Log.d("MCM", "Single Blind not exist answerCard");
    return false;
  }

  /**
   * Records Number as the most recent card the computer has seen, dropping its older entry and,
   * once the list has reached the cap, the oldest entry.
   */
  public synchronized void addFlipedCard(int Number) {
    Log.d("MCM", "Single Blind addFlipedCard ");

    // Under the cap, only an earlier copy of Number is removed, so the list grows by one at most.
    if (Fliped_Card.size() < FLIPED_CARD_SIZE) {
      for (int i = 0; i < Fliped_Card.size(); i++) {
        if (Fliped_Card.get(i) == Number) {
          Fliped_Card.remove(i);
          break;
        }
      }

    } else if (Fliped_Card.size() >= FLIPED_CARD_SIZE) { // 가장 오래된 카드를 밀어냄
      // At or over the cap, each entry moves down one slot and the last slot is removed, which
      // drops the oldest entry; e.g. ten entries a to j with cap 10 become b to j.
      for (int i = 0; i < Fliped_Card.size(); i++) {

        if (i == Fliped_Card.size() - 1) {
          Fliped_Card.remove(i);
          break;
        }

        Fliped_Card.set(i, Fliped_Card.get(i + 1));
      }
    }

    // Any copy of Number left is removed so it appears only once, at the end.
    for (int i = 0; i < Fliped_Card.size(); i++) {
      if (Fliped_Card.get(i) == Number) {      
        Fliped_Card.remove(i);
      }
    }

    Fliped_Card.add(Number);

    Log.d("MCM", "Single Blind addFlipedCard >> FlipedCard >> " + Fliped_Card);
  } 
  
  /**
   * Removes the first occurrence of Number, if any; Fliped_Card holds each position at most once.
   */
  public synchronized void deleteFlipedCard(int Number) {
    Log.d("MCM", "Single Blind deleteFlipedCard");

    if (Fliped_Card.contains(Number)) {
      for (int i = 0; i < Fliped_Card.size(); i++) {
        if (Fliped_Card.get(i) == Number) {
          Log.d("MCM", "Single Blind deleteFLiped_Card >> deleteCard >> " + Fliped_Card.get(i));
          
          Fliped_Card.remove(i);
          break;
        }
      }
    }

    Log.d("MCM", "Single Blind deleteFlipedCard >> FlipedCard >> " + Fliped_Card);
  }

  // 서버플레이어가 입력한(Server일시) 혹은 서버플레이어가 전송해준(Client일시)로 부터, 멀티입력에 대한 처리를 진행가는 ReadGameData() function  
  public void ReadGameData(String _gamedata) {

		// Parses one queued entry "room:user:status:card" and acts on its status: P flips a
		// computer card, E shows the wait dialog, T ends the turn.
		Log.d("TEST", "ReadGameData");

    isProcess = true;
		if (!"null".equals(_gamedata) && !"nil".equals(_gamedata)) {     

			Log.d("TEST", "ReadGameData Data_Heap >> " + _gamedata);
			String[] data  = _gamedata.split(":");

			// The card field is read as data[3]; when the string is "null", "nil" or splits into
			// fewer than three parts, the fields keep the previous entry's values.
			if(data.length > 2) {
				Room_Number = data[0];				// 사용자
				User_Number = data[1];				// 사용자 번호
				Room_Status = data[2];				// 사용자 상태
				Bingo_Number_Compare = data[3];		// 빙고넘버
			}

		}

		if(Room_Status.equals("P")) {		
			mHandler.sendMessage(Message.obtain(mHandler, 0));
		} else if(Room_Status.equals("E")) {		
			// Status E shows the wait dialog whichever side's turn it is.
			if(user_check%2 == 0) {

				Log.d("Game Room_Status", " Sever Win Sever Win Sever Win Sever Win");
				if(tcp.compareTo("Server") == 0) {

					waitDialog.show();
				}
			}

			else if(user_check%2 != 0) {
				Log.d("Game Room_Status", " Client Win Client Win Client Win Client Win");

				if(tcp.compareTo("Server") == 0) {

					waitDialog.show();
				}
			}	

		} else if(Room_Status.equals("T")) {
			// Status T repeats GameT's turn end, except that it covers num1 directly and does not
			// resize the memory cap.
			Log.d("TEST", "Game ReadGameData Room_Status is T");
			timeHandler.removeCallbacks(timesForCount);

			end_timer = 12;
			time = time_initialize;
			cardCheck = 0;
			cardCheck1 = 0;
			user_check +=1;
			imgBtn[num1].setImageBitmap(scaledCover); 

			timeHandler.post(timesForCount);
			mHandler.sendMessage(Message.obtain(mHandler, 9));   

			MyService.isGameT = false;
		}
    isProcess = false;
	}

	// 쌓인 GameData(IncommingData)에 대해 처리 순서를 조절해주기 위해 '배열'을 변경시켜주는 ShiftGameData() function
	public synchronized void ShiftGameData() {

		// Moves slots 1 to 4 down by one and frees the last, so each call removes the head.
		for (int i = 0; i < 4; i++) {
			Log.d("jkd", "Data_Heap[0] : " + Data_Heap[0]);
			Log.d("jkd", "Data_Heap[1] : " + Data_Heap[1]);
			Log.d("jkd", "Data_Heap[2] : " + Data_Heap[2]);
			Log.d("jkd", "Data_Heap[3] : " + Data_Heap[3]);
			Log.d("jkd", "Data_Heap[4] : " + Data_Heap[4]);
			Log.d("jkd", " - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

			Data_Heap[i] = Data_Heap[i + 1];
		}

		if (!"null".equals(Data_Heap[4])) {			// 배열 끝을 "null"로 비움
			Data_Heap[4] = "null";
		}

		// After a shift with more work queued, touch follows Game_Turn_chk, so it stays off during
		// the computer's turn.
		if (!"null".equals(Data_Heap[0])) {			// 배열을 땡겨와서 현재 터치가 가능한 상태인지 아닌지를 판단
			if (Game_Turn_chk) {
				touchOk = true;
			} else {
				touchOk = false;
			}
		}

	}

	// 컴퓨터가 고른 카드를 화면에 뒤집어 보여주는 ExplorationButton () function
	protected void ExplorationButton(String number, String turn) {
		// Shows the computer's picks: the first becomes num1, a second with a different number
		// becomes num2 and starts timesForCard2; a repeat of num1 is ignored. A card field that is
		// not numeric makes Integer.parseInt throw.
		Log.d("MCM", "ExploationButton");

		if(cardCheck1 == 0){

			num1 = Integer.parseInt(number);
			imgBtn[num1].setImageBitmap(tempBtnImg[num1]);
			cardCheck1 += 1;


		} else if(cardCheck1 ==1){

			if(num1  != Integer.parseInt(number)){
				num2 = Integer.parseInt(number);
				imgBtn[num2].setImageBitmap(tempBtnImg[num2]);
				handler.post(timesForCard2);


				Log.d("jkd", "num1:" + num1 + " num2:" + num2);
			}	

		}

		// Cleared after every entry, whichever branch ran.
		MyService.isGameData = false;
	}

	/**
	 * Shows the end dialog for a type: W win, L loss, D disconnect, E opponent or self ended, T
	 * connection error; most types also send +E.
	 */
	public  void mDialog(final String type) {

		// The turn clock stops first so no timeout fires behind the dialog.
		timeHandler.removeCallbacks(timesForCount);

		mdialog.setCancelable(false);	
		// This OK button is used only by the plain message dialog shown at the end of the E
		// branch.
		mdialog.setNeutralButton("OK",
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
				
				MainMenu.instance = 0;

				if (type.equals("T")) {

				} else {
					if(tcp.compareTo("Server") == 0)  {
						try {
							Log.d("end-9", "+E/");
							timer_chk = true;
							tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				intent = new Intent(SinglePlayBlind.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		if(type.equals("W")) {
			Game_Dialog_chk = false;
			leave_chk = true;
			handler.removeCallbacks(timesForCard2);			
			// The streak is read from the Blind preferences and raised and saved only when
			// MyService._isRandom is set; +W is also sent only then.
			int consecutiveVictories = preference.getInt("Victory", 0);    // 연승 카운트 수

			if(MyService._isRandom) {
				consecutiveVictories++;
				CVEdit.putInt("Victory", consecutiveVictories);
				Log.d("TEST", "Game ConsecutiveVictories >> " + consecutiveVictories);
				CVEdit.commit();
				
				try { tcpconnect.println("+W/"+MyPhoneNumber); } catch (Exception e) { }
			}

			// type is "W" in this branch, so the T test never holds and a Server always sends +E
			// here.
			if (type.equals("T")) {  //T
			} else {				 //W
				if(tcp.compareTo("Server") == 0) {
					timer_chk = true;

					try {
						Log.d("end-7", "+E/");
						tcpconnect.println("+E/"+MyPhoneNumber + ":" + MyPhoneNumber);
					} catch (IOException e1) { e1.printStackTrace(); }
				}

			}

			final Dialog dialog= new Dialog(this, R.style.Theme_dialog);
			dialog.setContentView(R.layout.dialog_win);

			TextView tv = (TextView) dialog.findViewById(R.id.win_tv);

			// Streak display: nothing at 1 win, an animated banner at 3, 7 and 10, and the text "N
			// Consecutive Victories!" at any other count.
			if(MyService._isRandom) {

				if(consecutiveVictories == 1) {
					// 첫 승리는 연승 표시 없음
				} else if(consecutiveVictories == 3) {

					LinearLayout layout_win = (LinearLayout)dialog.findViewById(R.id.win_layout);
					winLayout = layout_win;

					// Loops while _isRandom stays set, sending a frame every 150 ms; winBG cycles
					// 0 and 1 here, 0 to 3 at 7 wins and 0 to 6 at 10 wins.
					new Thread() {
						public void run() {
							winBG = 0;
							while(MyService._isRandom) {
								mHandler.sendEmptyMessage(14);
								try { Thread.sleep(150); } catch(Exception e) { }
								winBG++;
								if(winBG >= 2)
									winBG = 0;
							}
						}
					}.start();

				} else if(consecutiveVictories == 7) {
					LinearLayout layout_win = (LinearLayout)dialog.findViewById(R.id.win_layout);
					winLayout = layout_win;

					new Thread() {
						public void run() {
							winBG = 0;
							while(MyService._isRandom) {
								mHandler.sendEmptyMessage(15);
								try { Thread.sleep(150); } catch(Exception e) { }
								winBG++;
								if(winBG >= 4)
									winBG = 0;
							}
						}
					}.start();



				} else if(consecutiveVictories == 10) {
					LinearLayout layout_win = (LinearLayout)dialog.findViewById(R.id.win_layout);
					winLayout = layout_win;

					new Thread() {
						public void run() {
							winBG = 0;
							while(MyService._isRandom) {
								mHandler.sendEmptyMessage(16);
								try { Thread.sleep(150); } catch(Exception e) { }
								winBG++;
								if(winBG >= 7)
									winBG = 0;
							}
						}
					}.start();
				} else {
					tv.setText(String.valueOf(consecutiveVictories) + " Consecutive Victories!"); 
				}
			}

			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));
			Button bingo_btn = (Button)dialog.findViewById(R.id.bingo_btn);

			bingo_btn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					dialog.dismiss();
					MainMenu.instance = 0;
					intent = new Intent(SinglePlayBlind.this, MainMenu.class);
					startActivity(intent);
					finish();
				}
			}); 

			dialog.show();

		}

		else if(type.equals("L")) {

			handler.removeCallbacks(timesForCard2);

			if(waitDialog != null && waitDialog.isShowing()){
				waitDialog.dismiss();
			}

			StringBuffer dialogMessage;
			dialogMessage = new StringBuffer();

			// The loss dialog gets an empty message, so its name field stays blank.
			gameloseDialog(dialogMessage.toString());



		} else if(type.equals("D")) {
			DisconnectMsgDialog("Computer");
			Log.d("Game", "DDDDDD   GameEnd_number : " + MyService.GameEnd_number+ "  MyPhoneNumber : " + MyPhoneNumber);

		} else if (type.equals("E")) {
			// GameEnd_number must be longer than three characters and not this device's number for
			// the opponent-left dialogs; otherwise the player is told they quit.
			Game_Dialog_chk = false;

			if(MyService.GameEnd_number != null && MyService.GameEnd_number.length()>3 && !MyService.GameEnd_number.equals(MyPhoneNumber)){

				Log.d("Game", "EEEEEE   GameEnd_number : " + MyService.GameEnd_number+ "  MyPhoneNumber : " + MyPhoneNumber);

				// With fewer than two users in MyService.User, a "dis" prefix shows the disconnect
				// dialog and anything else the quit dialog, unless End_chk is set.
				if(MyService.User.size()<2){
					if(MyService.GameEnd_number.substring(0, 3).equals("dis")) {
						Log.d("Game", "EEEEEE GameEnd_number = dis");
						DisconnectMsgDialog("Computer");
					} else { 
            if(!End_chk) {
							Log.d("TEST", "quit 3");
              quitMsgDialog();
            }
					}
				} else {

					// With two or more users, a "dis" prefix goes to type D whichever number
					// follows it; other ends show the quit dialog unless End_chk is set.
					if(MyService.GameEnd_number.substring(0, 3).equals("dis")) {
						if(MyService.GameEnd_number.split(":")[1].equals(MyService.invite_number)) {
							Log.e("Game", "GameEnd_number(dis) ");
							Log.e("Game", "MyService.GameEnd_number.split(:)[1].equals(MyService.invite_number) " + MyService.GameEnd_number.split(":")[1].equals(MyService.invite_number));
							mDialog("D");
						} else {
							mDialog("D");
						}
					} else if(MyService.GameEnd_number.equals(MyService.invite_number)) {
						Log.e("Game", "GameEnd_number = invitenumer : " + MyService.GameEnd_number.equals(MyService.invite_number));
            if(!End_chk) {
							Log.d("TEST", "quit 4");
              quitMsgDialog();
            }
					} else if( MyService.Out_number.length() > 1 && MyService.GameEnd_number.equals(MyService.Out_number.split(":")[1])) {
						Log.e("Game", "out_number >1 " + MyService.Out_number.length());      
						Log.e("Game", "MyService.GameEnd_number.equals(MyService.Out_number.split(:)[1]) " + MyService.GameEnd_number.equals(MyService.Out_number.split(":")[1]));
            if(!End_chk) {
							Log.d("TEST", "quit 5");
              quitMsgDialog();
            }
					} else {
            if(!End_chk) {
              Log.d("TEST", "quit 6");
              quitMsgDialog();
            }
					}
				}

				if(tcp.compareTo("Server") == 0) {
					Log.e("Game", "tcp = server");
					try {
						Log.d("end-5", "+E/");
						tcpconnect.println("+E/"+MyPhoneNumber + ":" + MyPhoneNumber);
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}

			} else {

				mdialog.setMessage("You quit game.");
				mdialog.show();

				if(tcp.compareTo("Server") == 0) {
					try {
						tcpconnect.println("+E/"+MyPhoneNumber + ":" + MyPhoneNumber);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}   

		} else if(type.equals("T")) {
			// Type T shows the connection error dialog and sends +E.
			Game_Dialog_chk = false;		

			ConnectionMsgDialog();

			if(tcp.compareTo("Server") == 0) {
				try {	
					Log.d("end-1", "+E/");
					tcpconnect.println("+E/"+MyPhoneNumber + ":" + MyPhoneNumber);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

		}
	}


	/**
	 * Frees the cover, its scaled copy and the last decoded face.
	 */
	private void BitmapRecycle() {
		cover.recycle();
		cover = null;
		scaledCover.recycle();
		scaledCover = null;
		card.recycle();
		card = null;
	}


	/**
	 * Looks the number up in the phone-book table first and falls back to MyService.Name when it
	 * is not there.
	 */
	public String NameSearch(String PhoneNumber) {

		String result = "";

		Hashtable<String,String> contactsList;
		contactsList = pbData.getContactsList();


		if (contactsList.containsKey(PhoneNumber)) {
			result = contactsList.get(PhoneNumber);
			
		} else {
			result = MyService.Name(PhoneNumber);
		}


		return result;
	}

	/**
	 * Shows the invite dialog for a caller, keeps the inviter's number in
	 * MyService.invite_number_save for the join reply, and starts DialogTime to count the reply
	 * window down.
	 */
	protected void inviteMsg(final String invite_number) {
		MyService.invite_number_save = MyService.invite_number;			// the number for the match card player  request by game invite
		// invite_number_save : 클라이언트에 초대가 날라온 넘버--> 클라이언트가 join응답을 해야함.	

		MyService.waittime_chk = false;

		invite_chk = false;
		dial_chk = true;

		dialog = new Dialog(this, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_invite);
		dialog.setCancelable(false);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		TextView invitee = (TextView) dialog.findViewById(R.id.invitee);      // 초대자
		invitee.setText(NameSearch(invite_number));

		Button yes = (Button) dialog.findViewById(R.id.yes);
		Button no = (Button) dialog.findViewById(R.id.no);

		inviteTime  = (ProgressBar)dialog.findViewById(R.id.invite_time);
		inviteCounter = (TextView)dialog.findViewById(R.id.invite_counter);


		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					MyService.invite_chk = false;
					invite_chk = true;
					MyService.timer_end = false;
					MyService.waittime_chk=true; 

					// Accepting sends +J with the saved inviter number and this device's number,
					// cancels notification 5990 and finishes this game.
					tcpconnect.println("+J/"+MyService.invite_number_save+ ":" +contact.getPhoneNumber());

					NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(5990);

				} catch (Exception e) { e.printStackTrace(); }

				dialog.dismiss();
				dial_chk = false;


				finish();
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try {
					MyService.invite_chk = false;
					invite_chk = true;
					MyService.waittime_chk = true;
					MyService.timer_end = false;

					/* OK ID : Join(: Invite_number), MyPhonenumber   NO  ID : Reject(:Invite_number), MyPhonenumber  */
					tcpconnect.println("+N/"+MyService.invite_number+":"+contact.getPhoneNumber());

					NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(5990);
				} catch (Exception e) { e.printStackTrace(); }			

				dialog.dismiss();
				dial_chk = false;
				invite_chk = true;			
			}
		});

		// The countdown thread starts before the dialog shows; it stops once either button sets
		// MyService.waittime_chk.
		new DialogTime().start();  
		dialog.show();
	}


	/* 초대 다이얼로그 남은 시간 카운팅 */
	private final class DialogTime extends Thread {

		/**
		 * Counts the invite reply window down once a second, asking mHandler for each label update
		 * since it runs off the UI thread.
		 */
		public void run() { 

			// Runs while MyService.timer_end is set and waittime_chk is clear, as the Invite
			// receiver and inviteMsg leave them; either button ends the loop at its next check.
			while(MyService.timer_end && !MyService.waittime_chk){

				if(m_inviteTime>0) {   // Invite시간 카운팅
					try {
						Log.d("Option DialogTime()", "=================================");
						Log.d("Option DialogTime()", "time : " + time);
						Log.d("Option DialogTime()", "=================================");

						mHandler.sendEmptyMessage(6);
						Thread.sleep(1000);
						// Example: a 20-second window gives 20 label updates about a second apart
						// before the refusal below.
						m_inviteTime --;						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {		// 시간종료하면 거절 처리 후 break
					// When time runs out, message 5 sends the +N refusal and closes the dialog,
					// and notification 1 is cancelled.
					Log.d("Option DialogTime", "Invite time <=0");
					dial_chk = false;
					MyService.waittime_chk = false;
					invite_chk = true;
					mHandler.sendEmptyMessage(5);    	
					
					NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(1); 			
					break;
				}
			}

		}
	}

	/**
	 * Ends a lost game: sets leave_chk, sends +E, resets the streak to 0 and sends +L when
	 * MyService._isRandom is set, then shows the loss dialog whose button returns to the main
	 * menu.
	 */
	public void gameloseDialog(String msg) {
		Log.e("Game", "gameloseDialog()");
		leave_chk = true;
		if(tcp.compareTo("Server") == 0) {
			try {	
				timer_chk = true;	
				tcpconnect.println("+E/"+MyPhoneNumber + ":" + MyPhoneNumber);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}

		if(MyService._isRandom) {
			CVEdit.putInt("Victory", 0);
			CVEdit.commit();
			Log.d("TEST", "Single Game ConsecutiveVictories Lose >> " + preference.getInt("Victory", 0));
			
			try { tcpconnect.println("+L/"+MyPhoneNumber); } catch (Exception e) { }
		}


		gameLostDialog = new Dialog(this, R.style.Theme_dialog);

		gameLostDialog.setContentView(R.layout.dialog_lose);
		gameLostDialog.setCancelable(false);
		gameLostDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		TextView loseuser = (TextView) gameLostDialog.findViewById(R.id.LoseName);
		loseuser.setText(msg);
		Button lose_btn = (Button) gameLostDialog.findViewById(R.id.lose_btn);
		lose_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				MainMenu.instance = 0;
				intent = new Intent(SinglePlayBlind.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

				gameLostDialog.dismiss();

			}
		});
		gameLostDialog.show();
	}



	/**
	 * Shows that the opponent left, naming enemyUser; its button sends +N with this device's
	 * number twice and returns to the main menu.
	 */
	public void quitMsgDialog() {
		Log.e("Game", "quitMsgialog()");
		quitDialog = new Dialog(this, R.style.Theme_dialog);
		quitDialog.setContentView(R.layout.dialog_quit);
		quitDialog.setCancelable(false);
		quitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		leave_chk = true;
		handler.removeCallbacks(timesForCard2);

		TextView quitmsg = (TextView) quitDialog.findViewById(R.id.UserName);
		quitmsg.setText(enemyUser);
		Button quitimgbtn = (Button) quitDialog.findViewById(R.id.quit_btn);
		quitimgbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				MainMenu.instance = 0;
				
				if(tcp.compareTo("Server") == 0) {
					try {
						timer_chk = true; 
						ready_chk = false;
						time_chk = false;									
						tcpconnect.println("+N/"+MyPhoneNumber + ":" + MyPhoneNumber);
					} catch (IOException e) { e.printStackTrace(); }

				}
				intent = new Intent(SinglePlayBlind.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				quitDialog.dismiss();

			}
		});
		quitDialog.show();
	}

	/**
	 * Shows that username disconnected; its button sends +E and returns to the main menu.
	 */
	public void DisconnectMsgDialog(String username) {
		Log.e("Game", "DisconnectMsgialog()");
		disconnectDialog = new Dialog(this, R.style.Theme_dialog);
		disconnectDialog.setContentView(R.layout.dialog_disconnect);
		disconnectDialog.setCancelable(false);
		disconnectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		handler.removeCallbacks(timesForCard2);


		TextView dismsg = (TextView) disconnectDialog.findViewById(R.id.disUserName);

		dismsg.setText(username + " is disconnect");
		Button dis_btn = (Button) disconnectDialog.findViewById(R.id.dis_btn);
		dis_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				MainMenu.instance = 0;
				if(tcp.compareTo("Server") == 0) {
					try {
						timer_chk = true;

						tcpconnect.println("+E/"+MyPhoneNumber + ":" + MyPhoneNumber);

					} catch (IOException e) { e.printStackTrace(); }
				}
				intent = new Intent(SinglePlayBlind.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				disconnectDialog.dismiss();
			}
		});
		disconnectDialog.show();
	}

	/**
	 * Shows a connection error and sets leave_chk; its button sends +E and returns to the main
	 * menu.
	 */
	public void ConnectionMsgDialog() {
		Log.e("TEST", "connectionMsgDialog()");
		leave_chk = true;

		connectionErrorDialog = new Dialog(this, R.style.Theme_dialog);

		connectionErrorDialog.setContentView(R.layout.dialog_connectionerror);
		connectionErrorDialog.setCancelable(false);
		connectionErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));


		Button C_E_btn = (Button) connectionErrorDialog.findViewById(R.id.connectionerror_btn);
		C_E_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				MainMenu.instance = 0;
				if(tcp.compareTo("Server") == 0) {
					try {
						timer_chk = true;			

						tcpconnect.println("+E/"+MyPhoneNumber + ":" + MyPhoneNumber);

					} catch (IOException e) { e.printStackTrace(); }
				}

				intent = new Intent(SinglePlayBlind.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				connectionErrorDialog.dismiss();
			}
		});
		connectionErrorDialog.show();
	}



	/**
	 * Seed for the card shuffle, set in onCreate before createGameSetting uses it.
	 */
	private int random_size;

	private int sendRand() {
		// Math.random() * 100 is in [0, 100), so the cast gives 0 to 99 and +1 gives 1 to 100; 100
		// is folded to 99, so seeds run 1 to 99 with 99 twice as likely as each other value.
		int rand = (int)(Math.random() * 100) + 1;
		if(rand == 100) { rand--; }
		return rand;
	}




	/**
	 * Marks a turn as active and resets end_timer to 16, so endCheck keeps polling; it is called
	 * for each pick and each first tap.
	 */
	private void Turn() {

		turn_chk = true;
		time_chk = true;
		ready_chk = false;
		end_timer = 16;

		/* 최초 턴에서만 타이머와 게임데이터 처리를 시작 */
		if(Game_Start_chk) {			
			// Only the first call enables touch and starts the turn clock and the queue processor;
			// later calls just refresh the flags.
			if(tcp.compareTo("Server") == 0) {
				if(Game_Start_chk)		{
					touchOk = true; 
					Game_Start_chk = false;
					timeHandler.post(timesForCount);
					handler.post(GameDataProcessor);
				} 
			}
		}
		Log.d("GAME Join Join Join", "====================================================");
	}

	/**
	 * Ends the current turn: restarts the 15-second clock, clears both pick counters, flips the
	 * turn parity, covers num1 and resizes the computer's memory to the pairs left.
	 */
	private void GameT() {

    Log.d("MCM", "GameT");
		Log.d("TEST", "Game ReadGameData Room_Status is T");
		// Removing before posting restarts the clock at once, so the first tick of the new turn
		// runs right away and shows 14.
		timeHandler.removeCallbacks(timesForCount);

		end_timer = 12;
		time = time_initialize;
		cardCheck = 0;
		cardCheck1 = 0;
		// One step of parity per turn end; together with message 9 below, this moves the turn
		// unless a match already added a step.
		user_check +=1;
		mHandler.sendEmptyMessage(10);

		timeHandler.post(timesForCount);
		mHandler.sendMessage(Message.obtain(mHandler, 9));
		MyService.isGameT = false;
    
    isProcess = false;
    changeFlipedCardSize();

	}

	/**
	 * Asks message 0 to flip the card from the current entry fields.
	 */
	private void GameP() {
		mHandler.sendMessage(Message.obtain(mHandler, 0));
	}

	/**
	 * Appends an entry at the first free slot; called from flipCard's worker thread and the UI
	 * thread, hence synchronized with ShiftGameData.
	 */
	public synchronized void AddGameData(String _gameData) {

		Log.d("TEST", "MySerivce AddGameData");
		Log.d("MCM", "MyService AddGameData >> " + _gameData);
		int i = 0;
		// With all five slots taken, i runs past the end and the array access throws
		// ArrayIndexOutOfBoundsException.
		while (true) {
			if ("null".equals(Data_Heap[i])) {
				Log.d("jkd", "_gameData : " + _gameData);
				Data_Heap[i] = _gameData;
				Log.d("jkd", "Data_Heap["+i+"] : " + Data_Heap[i]);
				break;
			}
			i++;
		}
	}

	private Runnable timesForCount = new Runnable() {

		public void run() {
			// Ticks once a second on timeHandler; each GameT restarts it with time back at 15.
			timeHandler.postDelayed(timesForCount, 1000);

			if(time <= 0){
				if(time_chk){		
					if(!End_chk) {
						Log.d("TEST", "quit 2");
						
					}
					time_chk = false;
				}
			}

			// time falls from 15 by one per tick; the clock image is countTime[time - 5], from
			// countTime[9] at 14 down to countTime[0] at 5.
			if(time > 0 ) {
				time -=1;  
				if(time-5 >-1) 
					imgVwTimeCount.setImageBitmap(countTime[time-5]);
			} 

			// At time 5, ten ticks into a turn, a player who still has touch loses the turn: GameT
			// runs and the computer moves on a worker thread.
			if(time-5 == 0 && touchOk) {
				touchOk = false;

				if(tcp.equals("Server")) {
					Room_Number = MyPhoneNumber;
				}  

				if(cardCheck == 1) {
					GameT();
					new Thread() {
						public void run() {
							if(conditionOfOver != 0)
								if(!touchOk)
									flipCard();
						}
					}.start();

					// A lone first card is turned back over after the turn has passed.
					imgBtn[indexA].setImageBitmap(scaledCover);




				} else if (cardCheck == 0){
					GameT();
					new Thread() {
						public void run() {
							if(conditionOfOver != 0)
								if(!touchOk)
									flipCard();
						}
					}.start();

				}
			}
			else if(time-5 == 2 && !touchOk) {
				// At time 7 on a turn without touch, a computer that has queued no pick yet or
				// only one gets the rest here on the UI thread; with Card_cnt at 2 nothing
				// happens.
				second_index = rand.nextInt(Empty_Card.size());
				if(Card_cnt == 0) {
					Log.d("MCM", "Single Error, Computer will match worng card");
					selected_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));

					AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + selected_index);
					
					Card_cnt = 1;
  				
					Turn();

					// Holds the UI thread for half a second between the two picks.
					try { Thread.sleep(500); } catch(Exception e) { }
					second_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
					
					while (second_index == selected_index) {
						Log.d("MCM", "second_index ( " + second_index + " ) == selected_index ( " + selected_index + " )");
						second_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
					}

					Log.d("MCM", "second_index ( " + second_index + " ) != selected_index ( " + selected_index + " )");
					AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + second_index);
					
					Card_cnt = 2;

					Turn();
					
				} else if (Card_cnt == 1) {
          // Here second_index is a position inside Empty_Card, and the queued card is the board
          // position stored there.
          second_index = rand.nextInt(Empty_Card.size());
					
					while (Empty_Card.get(second_index) == selected_index) {
						Log.d("MCM", "second_index ( " + second_index + " ) == selected_index ( " + selected_index + " )");
						second_index = rand.nextInt(Empty_Card.size());
					}

					Log.d("MCM", "second_index ( " + second_index + " ) != selected_index ( " + selected_index + " )");
					AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + Empty_Card.get(second_index));					
					Card_cnt = 2;
					Turn();
				}
			}
			
			if(conditionOfOver == 0)
				timeHandler.removeCallbacks(timesForCount);
		}
	};

  /**
   * Lowers the memory cap as pairs run out: 13 to 15 pairs left give 10, 10 to 12 give 9, 7 to 9
   * give 8, 4 to 6 give 7 and 0 to 3 give 6; e.g. after five matches 10 pairs remain, giving 9.
   */
  public void changeFlipedCardSize() {

		if (conditionOfOver <= 15 && conditionOfOver >= 13) {

			FLIPED_CARD_SIZE = 10;

		} else if (conditionOfOver >= 10 && conditionOfOver <= 12) {

			FLIPED_CARD_SIZE = 9;

		} else if (conditionOfOver >= 7 && conditionOfOver <= 9) {

			FLIPED_CARD_SIZE = 8;

		} else if (conditionOfOver >= 4 && conditionOfOver <= 6) {

			FLIPED_CARD_SIZE = 7;

		} else if (conditionOfOver >= 0 && conditionOfOver <= 3) {

			FLIPED_CARD_SIZE = 6;
		}

		Log.d("MCM", "Single Blind changeFlipedCardSize. FLIPED_CARD_SIZE >> " + FLIPED_CARD_SIZE);
	}

  /**
   * Plays the computer's whole turn on a worker thread: decides whether to play a correct pair,
   * then queues two picks with Turn() calls and random pauses between them.
   */
  public void flipCard() {

    // A local unseeded Random that hides the seeded field, so the computer's choices differ
    // between games with the same layout.
    Random rand = new Random();
    Boolean _isAnswer = false;


    boolean _checkCard = checkCard();
    
    int probabilty = 0;
    // A remembered pair gets an 80 percent chance of being played; otherwise the stage odds apply,
    // e.g. 8 pairs left read Stage_Percent[8], 10 percent.
    if (_checkCard) {
      probabilty = 80;	
    } else {
      probabilty = Stage_Percent[conditionOfOver];
    }

    // Card_cnt goes back to 0 so timesForCount's fallback knows no pick is queued yet.
    Card_cnt = 0;
    table = null;	
    table = new Boolean[100];

    // The first probabilty entries are set true, so CorrectCard's uniform draw returns true with
    // probabilty percent odds.
    for (int i = 0; i < table.length; i++) {

      if (i < probabilty) {
        table[i] = true;
      } else {
        table[i] = false;
      }
    }

    _isAnswer = CorrectCard(probabilty);

    // Waits 500, 1000 or 2000 ms, drawn from time_table, before the first pick.
    try { Thread.sleep(time_table[rand.nextInt(time_table.length)]); } catch(Exception e) { }

    if (_isAnswer) {

      Log.d("MCM", "Single Computer will match card");

      // When selected_index is not in memory, a correct play picks any card still on the board and
      // then goes straight to its partner, even if that partner was never seen.
      if (!Fliped_Card.contains(selected_index)) {
        
      	Log.d("MCM", "Single, will match card, but Fliped_Card is not contains (" 
      			+ selected_index + ") Card. Fliped_Card >> " + Fliped_Card);
      	
        selected_index = Empty_Card.get(rand.nextInt(Empty_Card.size())); 
        
        AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + selected_index);
        Card_cnt = 1;
        Turn();

        try { Thread.sleep(time_table[rand.nextInt(time_table.length)]); } catch(Exception e) { }

        // Scans for a position other than selected_index holding the same Bitmap reference, i.e.
        // its partner.
        for (int i = 0; i < tempBtnImg.length; i++) {
          if (i != selected_index) {
            if (tempBtnImg[selected_index] == tempBtnImg[i]) {
              second_index = i;
              break;
            }
          }
        }

        // Repeats the scan while the two indices are still equal.
        while (second_index == selected_index) {
					Log.d("MCM", "Answer second_index ( " + second_index + " ) == selected_index ( " + selected_index + " )");

          for (int i = 0; i < tempBtnImg.length; i++) {
            if (i != selected_index) {
              if (tempBtnImg[selected_index] == tempBtnImg[i]) {
                second_index = i;
                break;
              }
            }
          }
        }

        Log.d("MCM", "Answer second_index ( " + second_index + " ) != selected_index ( " + selected_index + " )");
        AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + second_index);
        Card_cnt = 2;
        Turn();

      } else {

					// With the pair remembered, second_index is played first and selected_index
					// second; each is replaced by a random card still on the board if it is gone.
					Log.d("MCM", "Single, will match card and  Fliped_Card is contains (" + selected_index + ") Card. Fliped_Card >> " + Fliped_Card);

        if (!Empty_Card.contains(second_index)) {
          second_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));  
        }
        
        AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + second_index);
        Card_cnt = 1;
        Turn();

        try { Thread.sleep(time_table[rand.nextInt(time_table.length)]); } catch(Exception e) { }

        if (!Empty_Card.contains(selected_index)) {
					Log.d("MCM", "Single Blind Fliped_Card " + Fliped_Card + " is NOT contains selected_index >> " + selected_index);
        	selected_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
        }       
        
        // Redraws until the two picks differ, so the same card is never queued twice.
        while (second_index == selected_index) {
					Log.d("MCM", "selected_index ( " + selected_index + " ) == second_index ( " + second_index + " )");
          selected_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
        }

        Log.d("MCM", "selected_index ( " + selected_index + " ) != second_index ( " + second_index + " )");
        AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + selected_index);
        Card_cnt = 2;
        Turn();
      }

    } else {
    	
      // A wrong play starts from any card still on the board and then finds that card's partner.
      Log.d("MCM", "Single Computer will match worng card");
      
      selected_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
      
      AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + selected_index);
      Card_cnt = 1;
      Turn();

      
      for (int i = 0; i < tempBtnImg.length; i++) {
        
      	if (i != selected_index) {
          
        	if (tempBtnImg[selected_index] == tempBtnImg[i]) {
            second_index = i;           
            break;
          } 
        } 
      }
      
      // If the computer has seen the partner, it still gets a 65 percent chance to take it after a
      // half-second pause; otherwise, or on a failed draw, the second pick is random and may match
      // by chance.
      if (Fliped_Card.contains(second_index)) {

				probabilty = 65;
				table = null;	
				table = new Boolean[100];

				for (int i = 0; i < table.length; i++) {

					if (i < probabilty) {
						table[i] = true;
					} else {
						table[i] = false;
					}
				}

				boolean _isSecondAnswer = CorrectCard(probabilty);
				if (_isSecondAnswer) {

					Log.d("MCM", "Single Blind. After Wrong answer, Correct answer, Card number >> " + second_index);

					try { Thread.sleep(500); } catch (Exception e) { }

				} else {
					second_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
					Log.d("MCM", "Single Blind. After Wrong answer, Wrong answer, Card number >> " + second_index);
				}

      } else {
        second_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));

      }
      
      try { Thread.sleep(time_table[rand.nextInt(time_table.length)]); } catch(Exception e) { }
      
      // Redraws until the second pick differs from the first.
      while (second_index == selected_index) {
        Log.d("MCM", "second_index ( " + second_index + " ) == selected_index ( " + selected_index + " )");
        second_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
      }
      
      Log.d("MCM", "second_index ( " + second_index + " ) != selected_index ( " + selected_index + " )");
      
      AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + second_index);
      Card_cnt = 2;
      Turn();

      // Only this wrong-play path adds its two picks to the memory; matches later remove them in
      // timesForCard2.
      addFlipedCard(selected_index);
      addFlipedCard(second_index);
    }
  }

  /**
   * The result comes from table alone, so the caller must fill it first; e.g. probabilty 65 sets
   * entries 0 to 64 true, and a draw of 70 returns false.
   */
  private Boolean CorrectCard(int probabilty) {

    Random rand = new Random();
    // nextInt(100) gives 0 to 99, always a valid index into the 100-entry table.
    int answer = rand.nextInt(100);
    
    Log.d("MCM", "CorrectCard >> probabilty >> " + probabilty + " >> " + answer + " >> table >> " + table[answer]);
    
    return table[answer];
  }
}
