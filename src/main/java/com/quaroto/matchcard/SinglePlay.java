/*
 * Runs a memory-matching game of 30 face-down cards (15 pairs) between the player and a computer
 * opponent, and reports the result over the shared TCP connection. onCreate deals the cards face
 * up, then timesForOpen counts five seconds, covers them, installs the tap listeners and calls
 * Turn. Turn starts the one-second turn timer timesForCount and the 100 ms queue reader
 * GameDataProcessor. The player's two taps are judged by timesForCard; the computer's moves come
 * from flipCard on a background thread as "room:0000:P:index" strings queued in Data_Heap, which
 * GameDataProcessor drains through ReadGameData and mHandler into ExplorationButton before
 * timesForCard2 judges that pair. The parity of user_check decides whose turn it is,
 * conditionOfOver counts pairs left and sets the computer's accuracy, and endCheck compares the
 * scores once it reaches zero. Invite and Join broadcasts, registered in onResume, can replace the
 * game with an invitation dialog or a networked Game activity.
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
import android.view.View.OnClickListener;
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
 * Game state lives in plain fields shared between the main thread (handlers, click listeners) and
 * the short-lived threads that run flipCard; only Data_Heap access is serialized, through the
 * synchronized AddGameData and ShiftGameData.
 */
public class SinglePlay extends Activity {

	/**
	 * Both handlers are created with the activity on the main thread, so every runnable below runs
	 * on the UI thread; handler drives the countdown, card-resolution, end and queue runnables,
	 * while timeHandler carries only timesForCount so the turn timer can be stopped and restarted
	 * without touching the others.
	 */
	private Handler handler = new Handler();
	private Handler timeHandler = new Handler();

	private Intent intent;
	private DisplayMetrics dm;
	private PhoneBookData pbData;
	private Vibrator vibe;
	private AlertDialog.Builder mdialog;
	private SharedPreferences preference;
	SharedPreferences.Editor CVEdit;
	private Contact contact;
	private ActManager am = ActManager.getInstance();
	private TCPClient tcpconnect;
	MatchDataBase DB;
	private Random rand;

	/**
	 * Buttons are found by R.id.imgButton1 + i, so the layout must declare the 30 button ids
	 * consecutively; index i in this array is the card index used everywhere else (Empty_Card,
	 * Latest_Card, the queued move strings).
	 */
	private ImageButton[] imgBtn = new ImageButton[30];
	Dialog dialog, quitDialog, gameLostDialog,
			disconnectDialog, connectionErrorDialog;
	private Dialog waitDialog, exitDialog;
	private Button exit_yes, exit_no;
	private ImageView openCount, imgVwCount1, imgVwTimeCount;
	private TextView txtUser01, txtScore01, txtUser02, txtScore02;
	/**
	 * card holds the last decoded deck image and cover the card back; scaledCover is the back
	 * drawn on every covered button.
	 */
	private Bitmap card, cover, scaledCover;
	/**
	 * startcountTime fills only indices 0..4 for the opening countdown and countTime holds digits
	 * 0..10 for the turn timer. scaledCard[i] and scaledCard[i + 15] are the same Bitmap object,
	 * and tempBtnImg[i] is the face of button i, so two buttons form a pair exactly when their
	 * tempBtnImg entries are the same reference.
	 */
	private Bitmap[] countTime = new Bitmap[11],
			startcountTime = new Bitmap[11], scaledCard = new Bitmap[30],
			tempBtnImg = new Bitmap[30];
	/**
	 * mp and mp1 play the flip sound for the first and second card of a turn, mp2 the match sound,
	 * beep1 each countdown tick and beep2 the start of play.
	 */
	private MediaPlayer mp, mp1, mp2, beep1, beep2;
	private LinearLayout layout, winLayout;
	TextView inviteCounter;
	ProgressBar inviteTime;

	private Boolean optSound, optVibe;
	public String[] Data_Heap;
	private HashMap<String, String> userPhoneBook;

	/**
	 * Rebuilt by flipCard as 100 flags whose first Stage_Percent entries are true; CorrectCard
	 * reads one flag at random.
	 */
	private Boolean[] table;
	/**
	 * indexA/indexB are the player's two flipped cards and num1/num2 the computer's; matchCount01
	 * is the player's score and matchCount02 the computer's. user_check counts turn changes and
	 * its parity decides the active side; random_size seeds rand so the deal follows from it.
	 */
	private int cardWidth, cardHeight, nameMargin,
			startTime = 5, indexA, indexB, num1, num2, matchCount01,
			matchCount02, selected_index, second_index,
			random_size, user_check = 0, winBG, Turn_count;
	/**
	 * Stage_Percent is indexed by conditionOfOver; time_table lists the computer's pause lengths
	 * in milliseconds.
	 */
	private int[] Stage_Percent, time_table;
	/**
	 * Pairs still on the board, starting at 15; it reaches 0 only when every pair is found and is
	 * also the index into Stage_Percent.
	 */
	private byte conditionOfOver = 15;
	/**
	 * cardTime and cardTime1 count 100 ms ticks of timesForCard and timesForCard2; cardCheck and
	 * cardCheck1 count how many cards the player and the computer have turned this turn, and GameT
	 * resets both to 0.
	 */
	private int cardTime = 0, cardTime1 = 0, cardCheck = 0, cardCheck1 = 0;
	/**
	 * Indices of cards still on the board; both resolvers remove a matched pair and the computer
	 * only draws its moves from this list.
	 */
	private ArrayList<Integer> Empty_Card = new ArrayList<Integer>();
	/**
	 * The computer's memory: up to four of the player's recent flips, oldest at index 0, unused
	 * slots at the end holding -1.
	 */
	private int[] Latest_Card = new int[4];

	/**
	 * tcp is forced to "Server" in onCreate, so every tcp check in this class takes the server
	 * branch.
	 */
	public static String MyPhoneNumber, tcp = null;
	private String enemyUser, User_Number, Room_Number, Bingo_Number,
			Turn_number, Bingo_Number_Compare, Turn_Compare, Room_Status;
	String invite_name = "";
	private Boolean ready_chk = true, time_chk, touchOk = false, waitOk = false;
	/**
	 * Length of a turn in seconds; timesForCount shows countTime[time - 5], so the visible digits
	 * run 9 down to 0 while time falls from 14 to 5.
	 */
	private final int time_initialize = 15;
	/**
	 * ready_timer is the ten-second ready countdown of timesForReady; end_timer is the idle budget
	 * of endCheck, reset by Turn and GameT; m_inviteTime is the invitation countdown in seconds,
	 * later reloaded from MyService.NotiSendingTimes.
	 */
	private int ready_timer = 10, end_timer = 20,
			turnUser, time = time_initialize,
			m_inviteTime = 20, waitTime = 0, processorTime = 0,
			Card_cnt = 0;
	public int Level_Standard_Percent = 20;
	int apiLevel = 0;
	boolean Invite_msg_chk = false;
	private boolean invite_chk = true, timer_chk,
			Game_Turn_chk, Game_End_chk, End_chk, Game_Pause_chk,
			Game_Dialog_chk = true, winner_chk, Game_Time_chk = true,
			Join_chk = true, exit_chk, leave_chk, Game_T_chk,
			Game_Turn_time_chk, Game_Start_chk = true, turn_chk, dial_chk,
			isProcess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("TEST", "Game entance!");
		// Registers with ActManager here and unregisters in onDestroy.
		am.addActivity(this);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears notification id 1 when the game opens; DialogTime clears the same id when an
		// invitation times out.
		nm.cancel(1);

		// Flags single-player mode in MyService; cleared again in onDestroy and when a finished
		// game is left in onPause.
		MyService.isSingle = true;
		MyPhoneNumber = MyService.myPhoneNumber;

		// Chance (in percent) that the computer finds a pair, indexed by the number of pairs left
		Stage_Percent = null;
		// With Level_Standard_Percent at 20 this yields 100, 100, 80, 65, 50, 60, 50, 30, 30, 30,
		// 40, 50, 50, 50, 95, 99 for 0 to 15 pairs left, so the first move of the game (15 left)
		// finds a pair 99 times in 100 and the middle game only 30 times.
		Stage_Percent = new int[] {
				100, 100, Level_Standard_Percent + 60,
				Level_Standard_Percent + 45, Level_Standard_Percent + 30,
				Level_Standard_Percent + 40, Level_Standard_Percent + 30,
				Level_Standard_Percent + 10, Level_Standard_Percent + 10,
				Level_Standard_Percent + 10, Level_Standard_Percent + 20,
				Level_Standard_Percent + 30, Level_Standard_Percent + 30,
				Level_Standard_Percent + 30, Level_Standard_Percent + 75,
				Level_Standard_Percent + 79,
		};

		// Clamps each entry to 0..100, since flipCard marks the first value entries of a 100-entry
		// table true; a value above 100 would simply be treated as certain once clamped.
		for (int i = 0; i < Stage_Percent.length; i++) {
			if (Stage_Percent[i] >= 100) {
				Stage_Percent[i] = 100;
			} else if (Stage_Percent[i] <= 0) {
				Stage_Percent[i] = 0;
			}
			Log.d("MCM", "Stage [" + i + "] Percentage >> " + Stage_Percent[i]);
		}

		// Picked uniformly by index, so the computer pauses 500 ms in three cases of six, 1000 ms
		// in two and 2000 ms in one.
		time_table = new int[] {
				500, 500, 500, 1000, 1000, 2000
		};
		// The literal string "null" marks a free slot; AddGameData, ShiftGameData and
		// GameDataProcessor all test against it.
		Data_Heap = new String[] {
				"null", "null", "null", "null", "null"
		};
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The theme is set before super.onCreate and setContentView so it applies to the inflated
		// layout.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		tcpconnect = TCPClient.getInstance();

		pbData = PhoneBookData.getInstance(SinglePlay.this);
		contact = Contact.getInstance(this);
		preference = getSharedPreferences("ConsecutiveVictories", MODE_PRIVATE);
		CVEdit = preference.edit();
		mdialog = new AlertDialog.Builder(this);

		waitDialog = new Dialog(this, R.style.Theme_Translucent);
		waitDialog.addContentView(new ProgressBar(this),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		waitDialog.setCancelable(false);
		userPhoneBook = new HashMap<String, String>();
		getIntent();
		// Because tcp is fixed to "Server", the seed is always drawn here before createGameSetting
		// builds rand from it.
		tcp = "Server";
		if (tcp.compareTo("Server") == 0) {
			random_size = sendRand();
			Log.d("TEST", "Game_tcpTOserver_ random_size : " + random_size);
		}

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Each card is a ninth of the screen width and a fifth of its height; on a 720 x 1280
		// display that is 80 x 256 pixels.
		cardWidth = dm.widthPixels / 9;
		cardHeight = dm.heightPixels / 5;

		super.onCreate(savedInstanceState);

		// createGameSetting must run first because it seeds rand, which createRandCard consumes;
		// createCardCover runs before createRandCard only to look up the buttons, whose covers are
		// then replaced by the faces so the deal is visible during the opening countdown.
		setContentView(R.layout.game);

		createGameSetting();
		createCardCover();
		createRandCard();

		Log.e("Game\t", "------------------------------------------------");
		Log.e("Game", "myPhoneNumer : " + MyPhoneNumber);
		Log.e("Game", "tcp : " + tcp);
		Log.e("Game", "------------------------------------------------");

		// Opened from the Back key; confirming leaves the game for the main menu.
		exitDialog = new Dialog(this, R.style.Theme_dialog);
		exitDialog.setContentView(R.layout.dialog_exit);
		exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));
		exitDialog.setCancelable(false);

		exit_yes = (Button) exitDialog.findViewById(R.id.exit_yes);
		exit_no = (Button) exitDialog.findViewById(R.id.exit_no);

		exit_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();

				// exit_chk makes a running timesForCard2 cancel itself on its next tick.
				exit_chk = true;

				if (tcp.compareTo("Server") == 0) {
					try {
						Log.d("Game", "Server _Exit");
						// Announces the end of this room to the server with this device's number
						// on both sides of the colon, the same "+E/" line sent by the other exit
						// paths.
						tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
					} catch (IOException e) {
						e.printStackTrace();
					}
					timer_chk = true;
				}
				intent = new Intent(SinglePlay.this, MainMenu.class);

				startActivity(intent);
				finish();
			}
		});

		exit_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});

		// Both start together: timesForOpen runs the five-second preview, while endCheck polls for
		// the end of the game until its end_timer runs out.
		handler.post(timesForOpen);
		handler.post(endCheck);
	}

	private void createGameSetting() {

		// Loads number_1 onward by adding i to the resource id, so those drawables must have
		// consecutive ids; only five are needed because startTime counts from 5.
		for (int i = 0; i < 5; i++) {
			startcountTime[i] = BitmapFactory.decodeResource(getResources(),
					R.drawable.number_1 + i);
		}

		for (int i = 0; i < 11; i++) {
			countTime[i] = BitmapFactory.decodeResource(getResources(), R.drawable.blue_number_0 + i);
		}

		// Every card starts on the board, and the memory starts empty (-1 in every slot).
		for (int i = 0; i < 30; i++) {
			Empty_Card.add(i);
		}
		Log.d("MCM", "Empty_Card >> " + Empty_Card);

		for (int i = 0; i < 4; i++) {
			Latest_Card[i] = -1;
		}
		Log.d("MCM", "Latest_Card >> " + Latest_Card[0] + " " + Latest_Card[1] + " "
				+ Latest_Card[2] + " " + Latest_Card[3]);

		openCount = (ImageView) findViewById(R.id.open_count);
		openCount.setPadding(dm.widthPixels / 10, ((dm.heightPixels / 3) - cardHeight), 0, 0);

		nameMargin = dm.heightPixels / 6;

		txtUser01 = (TextView) findViewById(R.id.user01);
		txtScore01 = (TextView) findViewById(R.id.score01);
		txtUser02 = (TextView) findViewById(R.id.user02);
		txtScore02 = (TextView) findViewById(R.id.score02);
		imgVwTimeCount = (ImageView) findViewById(R.id.timeCount);

		userPhoneBook = new HashMap<String, String>();

		// The top label shows "MyTurn" for the player and the bottom one names the computer;
		// enemyUser is later printed by quitMsgDialog.
		if (tcp.equals("Server")) {

			String tmp = "MyTurn";
			txtUser01.setText(tmp);

			if (tmp != null) {
				txtUser02.setText("Computer");
				enemyUser = "Computer";
			}
		}

		// game_bt_name_02 marks the active side and game_bt_name_01 the waiting one; message 9
		// swaps them each turn.
		if (tcp.equals("Server")) {
			txtUser01.setBackgroundResource(R.drawable.game_bt_name_02);
			txtUser02.setBackgroundResource(R.drawable.game_bt_name_01);
		}

		// Seeded with random_size, which sendRand keeps in 1..99, so there are at most 99 distinct
		// deals.
		rand = new Random(random_size);

		// Sound and vibration default to on when the Option preferences have never been written.
		SharedPreferences preferences = getSharedPreferences("Option", MODE_PRIVATE);
		optSound = preferences.getBoolean("Sound", true);
		optVibe = preferences.getBoolean("Vibe", true);

		mp = MediaPlayer.create(this, R.raw.paper);
		mp1 = MediaPlayer.create(this, R.raw.paper);
		mp2 = MediaPlayer.create(this, R.raw.sucess);

		beep1 = MediaPlayer.create(this, R.raw.beep1);
		beep2 = MediaPlayer.create(this, R.raw.beep2);

		vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	private void setSound(MediaPlayer mp) {
		// Sound plays only when the Sound option is on; the caller passes which of the shared
		// MediaPlayers to start.
		if (optSound) {
			mp.start();
		}
	}

	private void setVibe(Vibrator vibe, long milliseconds) {
		// Vibration happens only when the Vibe option is on.
		if (optVibe) {
			vibe.vibrate(milliseconds);
		}
	}

	private void createCardCover() {
		Log.d("TEST", "createCardCover");
		// Decodes the back image anew on each call; the call at the end of the countdown replaces
		// the references kept here.
		cover = BitmapFactory.decodeResource(getResources(), R.drawable.list);
		scaledCover = Bitmap.createScaledBitmap(cover, cardWidth, cardHeight, false);

		// Resets all 30 buttons to the back and makes them visible, which also turns every face
		// down when timesForOpen ends the preview.
		for (int i = 0; i < 30; i++) {
			imgBtn[i] = (ImageButton) findViewById(R.id.imgButton1 + i);
			imgBtn[i].setImageBitmap(scaledCover);
			imgBtn[i].setPadding(1, 0, 0, 1);
			imgBtn[i].setVisibility(View.VISIBLE);
		}
	}

	private void createRandCard() {

		int cardnum[] = new int[15];

		// Draws 15 distinct deck indices from 0..38 by rejection: a repeat decrements i so the
		// same slot is drawn again. For example, if slot 3 draws the value already in slot 1, i
		// drops to 2 and the loop's i++ returns to slot 3.
		for (int i = 0; i < 15; i++) {
			cardnum[i] = rand.nextInt(39);
			for (int j = 0; j < i; j++) {
				if (cardnum[j] == cardnum[i]) {
					i--;
				}
			}
		}

		for (int i = 0; i < 15; i++) {
			// Face images are addressed as R.drawable.deck01 plus the drawn index, so 39 deck
			// drawables must have consecutive ids.
			card = BitmapFactory.decodeResource(getResources(), R.drawable.deck01 + cardnum[i]);
			scaledCard[i] = Bitmap.createScaledBitmap(card, cardWidth, cardHeight, false);
			// Sharing the Bitmap object between i and i + 15 is what lets every pair check compare
			// references instead of pixels.
			scaledCard[i + 15] = scaledCard[i];
		}

		int num[] = new int[30];

		// Builds a random permutation of 0..29 by the same rejection scheme; on a repeat, the line
		// below just repaints the previous button with its unchanged value before the slot is
		// redrawn, so each of the 15 faces ends on exactly two buttons.
		for (int i = 0; i < num.length; i++) {
			num[i] = rand.nextInt(30);
			for (int j = 0; j < i; j++) {
				if (num[i] == num[j]) {
					i--;
				}
			}

			imgBtn[i].setImageBitmap(scaledCard[num[i]]);
			tempBtnImg[i] = scaledCard[num[i]];
			imgBtn[i].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refreshes both score labels, for example "3 points" and "2 points".
	 */
	private void SetScoreText() {

		if (tcp.equals("Server")) {
			txtScore01.setText(matchCount01 + " points");
			txtScore02.setText(matchCount02 + " points");
		}
	}

	private void listener() {
		Log.d("TEST", "Listener");

		// One listener per button; each finds its own index by scanning for the clicked view's id
		// and only acts while touchOk is true, which message 9 grants on the player's turn.
		for (int i = 0; i < imgBtn.length; i++) {
			imgBtn[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (touchOk) {
						for (int i = 0; i < imgBtn.length; i++) {

							if (imgBtn[i].getId() == v.getId()) {

								// First card of the turn: show its face, record it in indexA and
								// in the computer's memory, and call Turn to refresh the timers
								// and end_timer.
								if (cardCheck == 0) {
									if (!waitOk) {
										imgBtn[i].setImageBitmap(tempBtnImg[i]);
										setSound(mp);
										setVibe(vibe, 100);

										indexA = i;
										cardCheck++;

										if (tcp.equals("Server")) {
											Room_Number = MyPhoneNumber;
										}
										Turn();
										addLatestCard(indexA);
									}
								} else if (cardCheck == 1) {
									// A second tap on the card already turned is ignored; any
									// other card becomes indexB.
									if (imgBtn[indexA].getId() != imgBtn[i].getId()) {
										if (!waitOk) {
											imgBtn[i].setImageBitmap(tempBtnImg[i]);

											indexB = i;
											setSound(mp1);
											setVibe(vibe, 100);

											// Touch is blocked at once so a third card cannot be
											// turned before timesForCard judges the pair about
											// half a second later.
											handler.post(timesForCard);
											touchOk = false;
											Game_Turn_chk = false;
											Log.d("MCM", "Card Click  >> " + conditionOfOver);
											addLatestCard(indexB);
										}
									}
								}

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

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TEST", "Game onPause");

		// Once a result or quit dialog has set leave_chk, sending the app to the background ends
		// the room and closes the activity instead of pausing the game.
		Game_Pause_chk = true;

		if (leave_chk) {
			if (tcp.compareTo("Server") == 0) {
				try {
					Log.d("Game", "Server _Exit");
					tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
				} catch (IOException e) {
					e.printStackTrace();
				}
				timer_chk = true;
				MyService.isSingle = false;
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d("TEST", "Game onDestroy");

		// Setting MyService._isRandom to false also stops any win-animation thread started by
		// mDialog, since their loops run while that flag is true.
		time_chk = false;
		ready_chk = false;
		MyService._isRandom = false;

		// Receivers are registered in onResume and released here.
		unregisterReceiver();

		BitmapRecycle();

		// Removes the repeating handler runnables so none of them touches recycled bitmaps or
		// released players after destruction.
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
	}

	private void unregisterReceiver() {
		// Build.VERSION.SDK is a string; from API 7 on, the IllegalArgumentException thrown for a
		// receiver that was never registered is swallowed.
		apiLevel = Integer.parseInt(Build.VERSION.SDK);

		if (apiLevel >= 7) {
			try {
				unregisterReceiver(Join);
				unregisterReceiver(Invite);
			} catch (IllegalArgumentException ex) {
			}
		} else {
			unregisterReceiver(Join);
			unregisterReceiver(Invite);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Game_Pause_chk = false;
		// Invite opens or declines an incoming invitation; Join may switch to the networked Game
		// activity.
		IntentFilter InviteFilter = new IntentFilter();
		InviteFilter.addAction("com.quaroto.matchcardnetwork.Invite");
		registerReceiver(Invite, InviteFilter);

		IntentFilter JoinFilter = new IntentFilter();
		JoinFilter.addAction("com.quaroto.matchcardnetwork.Join");
		registerReceiver(Join, JoinFilter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit confirmation; Home, power, camera, menu and search return true to
		// mark the key handled, and every other key returns false so the system handles it.
		boolean flag = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				exitDialog.show();
				break;
			}
			case KeyEvent.KEYCODE_HOME: {
				break;
			}
			case KeyEvent.KEYCODE_POWER: {
				break;
			}
			case KeyEvent.KEYCODE_CAMERA: {
				break;
			}
			case KeyEvent.KEYCODE_MENU: {
				break;
			}
			case KeyEvent.KEYCODE_SEARCH: {
				break;
			}
			default:
				flag = false;
				break;
		}
		return flag;
	}


	// Game data has the form "room:user:status:card"
	public void ReadGameData(String _gamedata) {
		// isProcess is true only while a move is being applied. "null" or "nil" input, or one with
		// two or fewer fields, leaves the previous Room_Number, User_Number, Room_Status and
		// Bingo_Number_Compare in place, so the last status is processed again. Every move queued
		// by flipCard and timesForCount has the form "room:0000:P:index".
		Log.d("TEST", "ReadGameData");
		isProcess = true;

		if (!"null".equals(_gamedata) && !"nil".equals(_gamedata)) {
			Log.d("TEST", "ReadGameData Data_Heap >> " + _gamedata);
			String[] data = _gamedata.split(":");
			if (data.length > 2) {
				Room_Number = data[0];
				User_Number = data[1];
				Room_Status = data[2];
				Bingo_Number_Compare = data[3];
			}
		}

		// "P" reveals a card through message 0, handled later on the same main looper, where
		// ExplorationButton turns the card Bingo_Number_Compare points at.
		if (Room_Status.equals("P")) {
			mHandler.sendMessage(Message.obtain(mHandler, 0));

		} else if (Room_Status.equals("E")) {
			if (user_check % 2 == 0) {
				Log.d("Game Room_Status", " Sever Win Sever Win Sever Win Sever Win");
				if (tcp.compareTo("Server") == 0) {
					waitDialog.show();
				}
			} else if (user_check % 2 != 0) {
				Log.d("Game Room_Status", " Client Win Client Win Client Win Client Win");
				if (tcp.compareTo("Server") == 0) {
					waitDialog.show();
				}
			}
		} else if (Room_Status.equals("T")) {
			Log.d("TEST", "Game ReadGameData Room_Status is T");
			timeHandler.removeCallbacks(timesForCount);
			end_timer = 12;
			time = time_initialize;
			cardCheck = 0;
			cardCheck1 = 0;
			user_check++;
			imgBtn[num1].setImageBitmap(scaledCover);
			timeHandler.post(timesForCount);
			mHandler.sendMessage(Message.obtain(mHandler, 9));
			MyService.isGameT = false;
		}
		isProcess = false;
	}


	public synchronized void ShiftGameData() {
		// Drops the move just read from slot 0 and moves the other four up one; slot 4 is then set
		// to "null".
		for (int i = 0; i < 4; i++) {
			Log.d("jkd", "Data_Heap[0] : " + Data_Heap[0]);
			Log.d("jkd", "Data_Heap[1] : " + Data_Heap[1]);
			Log.d("jkd", "Data_Heap[2] : " + Data_Heap[2]);
			Log.d("jkd", "Data_Heap[3] : " + Data_Heap[3]);
			Log.d("jkd", "Data_Heap[4] : " + Data_Heap[4]);
			Log.d("jkd", " - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
			Data_Heap[i] = Data_Heap[i + 1];
		}
		if (!"null".equals(Data_Heap[4])) {
			Data_Heap[4] = "null";
		}
		// When another move is waiting, touch follows Game_Turn_chk, which is false during the
		// computer's turn.
		if (!"null".equals(Data_Heap[0])) {

			if (Game_Turn_chk == true) {
				touchOk = true;
			} else {
				touchOk = false;
			}
		}
	}


	protected void ExplorationButton(String number, String turn) {
		Log.d("MCM", "ExploationButton");

		// The first computer card of a turn is stored in num1 and shown; the second, if it differs
		// from num1, is stored in num2 and timesForCard2 judges the pair. A repeat of num1 is
		// ignored.
		if (cardCheck1 == 0) {
			num1 = Integer.parseInt(number);
			imgBtn[num1].setImageBitmap(tempBtnImg[num1]);

			cardCheck1++;
		} else if (cardCheck1 == 1) {
			if (num1 != Integer.parseInt(number)) {
				num2 = Integer.parseInt(number);
				imgBtn[num2].setImageBitmap(tempBtnImg[num2]);

				handler.post(timesForCard2);
				Log.d("jkd", "num1:" + num1 + " num2:" + num2);
			}
		}

		MyService.isGameData = false;
	}


	public void mDialog(final String type) {
		// Stops the turn timer first so no further moves start while a result dialog is open.
		timeHandler.removeCallbacks(timesForCount);
		mdialog.setCancelable(false);

		mdialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The shared "OK" button ends the room with "+E/" for every type except the
				// connection-error type "T", then returns to the main menu.
				MainMenu.instance = 0;
				if (!type.equals("T")) {
					if (tcp.compareTo("Server") == 0) {
						try {
							Log.d("end-9", "+E/");
							timer_chk = true;
							tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				intent = new Intent(SinglePlay.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		// Win: the consecutive-victory counter in "ConsecutiveVictories" is raised and "+W/number"
		// sent only when MyService._isRandom is set.
		if (type.equals("W")) {
			Game_Dialog_chk = false;
			leave_chk = true;

			handler.removeCallbacks(timesForCard2);

			int consecutiveVictories = preference.getInt("Victory", 0);
			if (MyService._isRandom == true) {
				CVEdit.putInt("Victory", ++consecutiveVictories);
				Log.d("TEST", "Game ConsecutiveVictories >> " + consecutiveVictories);
				CVEdit.commit();
				try {
					tcpconnect.println("+W/" + MyPhoneNumber);
				} catch (Exception e) {
				}
			}

			// type is "W" here, so the "+E/" line is always sent on a win.
			if (!type.equals("T")) {
				if (tcp.compareTo("Server") == 0) {
					timer_chk = true;
					try {
						Log.d("end-7", "+E/");
						tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			final Dialog dialog = new Dialog(this, R.style.Theme_dialog);

			dialog.setContentView(R.layout.dialog_win);
			TextView tv = (TextView) dialog.findViewById(R.id.win_tv);

			// Streaks of 3, 7 and 10 start a background thread that cycles winBG every 150 ms
			// through 0..1, 0..3 and 0..6 and asks mHandler to redraw (messages 14, 15, 16), so
			// bg_win, bg_win_3d and bg_web must each begin a run of consecutive drawables. A
			// streak of 1 keeps the layout's own text; any other value prints it.
			if (MyService._isRandom == true) {
				if (consecutiveVictories == 1) {
				} else if (consecutiveVictories == 3) {
					LinearLayout layout_win = (LinearLayout) dialog.findViewById(R.id.win_layout);
					winLayout = layout_win;
					new Thread() {
						public void run() {
							winBG = 0;
							while (MyService._isRandom) {
								mHandler.sendEmptyMessage(14);
								try {
									Thread.sleep(150);
								} catch (Exception e) {
								}
								winBG++;
								if (winBG >= 2) {
									winBG = 0;
								}
							}
						}
					}.start();
				} else if (consecutiveVictories == 7) {
					LinearLayout layout_win = (LinearLayout) dialog.findViewById(R.id.win_layout);
					winLayout = layout_win;
					new Thread() {
						public void run() {
							winBG = 0;
							while (MyService._isRandom) {
								mHandler.sendEmptyMessage(15);
								try {
									Thread.sleep(150);
								} catch (Exception e) {
								}
								winBG++;
								if (winBG >= 4) {
									winBG = 0;
								}
							}
						}
					}.start();
				} else if (consecutiveVictories == 10) {
					LinearLayout layout_win = (LinearLayout) dialog.findViewById(R.id.win_layout);
					winLayout = layout_win;
					new Thread() {
						public void run() {
							winBG = 0;
							while (MyService._isRandom) {
								mHandler.sendEmptyMessage(16);

								try {
									Thread.sleep(150);
								} catch (Exception e) {
								}
								winBG++;
								if (winBG >= 7) {
									winBG = 0;
								}
							}
						}
					}.start();
				} else {
					tv.setText(consecutiveVictories + " Consecutive Victories!");
				}
			}

			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

			Button bingo_btn = (Button) dialog.findViewById(R.id.bingo_btn);
			bingo_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					MainMenu.instance = 0;
					intent = new Intent(SinglePlay.this, MainMenu.class);

					startActivity(intent);
					finish();
				}
			});

			dialog.show();
		}

		else if (type.equals("L")) {

			// Loss: the pending computer resolution is cancelled, the spinner from message 11
			// removed, and gameloseDialog is given an empty StringBuffer, so its name text is set
			// empty.
			handler.removeCallbacks(timesForCard2);

			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}

			StringBuffer dialogMessage = new StringBuffer();
			gameloseDialog(dialogMessage.toString());
		}

		else if (type.equals("D")) {
			DisconnectMsgDialog("Computer");

			Log.d("Game", "DDDDDD   GameEnd_number : " + MyService.GameEnd_number + "  MyPhoneNumber : "
					+ MyPhoneNumber);
		}

		else if (type.equals("E")) {
			// Other-player exit: GameEnd_number must be longer than three characters and differ
			// from this number. A "dis" prefix means disconnect and other values the quit dialog,
			// unless End_chk shows the game already ended; with two or more users, a "dis" prefix
			// reopens mDialog as "D".
			Game_Dialog_chk = false;
			if (MyService.GameEnd_number.length() > 3) {
				if (MyService.GameEnd_number != null && !MyService.GameEnd_number.equals(MyPhoneNumber)) {
					Log.d("Game", "EEEEEE   GameEnd_number : " + MyService.GameEnd_number
							+ "  MyPhoneNumber : " + MyPhoneNumber);
					if (MyService.User.size() < 2) {
						if (MyService.GameEnd_number.substring(0, 3).equals("dis")) {
							Log.d("Game", "EEEEEE GameEnd_number = dis");
							DisconnectMsgDialog("Computer");
						} else {
							if (End_chk == false) {
								Log.d("TEST", "quit 3");
								quitMsgDialog();
							}

						}
					} else {
						if (MyService.GameEnd_number.substring(0, 3).equals("dis")) {
							if (MyService.GameEnd_number.split(":")[1].equals(MyService.invite_number)) {
								Log.e("Game", "GameEnd_number(dis) ");
								Log.e("Game",
										"MyService.GameEnd_number.split(:)[1].equals(MyService.invite_number) "
												+ MyService.GameEnd_number.split(":")[1].equals(MyService.invite_number));

								mDialog("D");
							} else {
								mDialog("D");
							}

						} else if (MyService.GameEnd_number.equals(MyService.invite_number)) {
							Log.e("Game", "GameEnd_number = invitenumer : "
									+ MyService.GameEnd_number.equals(MyService.invite_number));

							if (End_chk == false) {
								Log.d("TEST", "quit 4");
								quitMsgDialog();
							}
						} else if (MyService.Out_number.length() > 1
								&& MyService.GameEnd_number.equals(MyService.Out_number.split(":")[1])) {
							Log.e("Game", "out_number >1 " + MyService.Out_number.length());
							Log.e("Game",
									"MyService.GameEnd_number.equals(MyService.Out_number.split(:)[1]) "
											+ MyService.GameEnd_number.equals(MyService.Out_number.split(":")[1]));

							if (End_chk == false) {
								Log.d("TEST", "quit 5");
								quitMsgDialog();
							}
						} else {
							if (End_chk == false) {
								Log.d("TEST", "quit 6");
								quitMsgDialog();
							}
						}
					}
					if (tcp.compareTo("Server") == 0) {
						Log.e("Game", "tcp = server");
						try {
							Log.d("end-5", "+E/");
							tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					mdialog.setMessage("You quit game.");
					mdialog.show();
					if (tcp.compareTo("Server") == 0) {
						try {
							tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				mdialog.setMessage("You quit game.");
				mdialog.show();
				if (tcp.compareTo("Server") == 0) {
					try {
						tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		else if (type.equals("T")) {
			// Connection error: shows the error dialog and ends the room at once.
			Game_Dialog_chk = false;

			ConnectionMsgDialog();
			if (tcp.compareTo("Server") == 0) {
				try {
					Log.d("end-1", "+E/");
					tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void BitmapRecycle() {
		// Releases the shared back and face bitmaps; the scaled faces in scaledCard are not
		// recycled here.
		cover.recycle();
		cover = null;

		scaledCover.recycle();
		scaledCover = null;

		card.recycle();
		card = null;
	}

	public String NameSearch(String PhoneNumber) {
		Hashtable<String, String> contactsList = pbData.getContactsList();
		String result;

		// A name from the phone book wins; otherwise MyService resolves one from the number.
		if (contactsList.containsKey(PhoneNumber)) {
			result = contactsList.get(PhoneNumber);
		} else {
			result = MyService.Name(PhoneNumber);
		}

		return result;
	}

	protected void inviteMsg(String invite_number) {
		// Keeps the inviter's number in invite_number_save so accepting still answers the right
		// inviter after MyService.invite_number changes.
		MyService.invite_number_save = MyService.invite_number;
		MyService.waittime_chk = false;
		invite_chk = false;
		dial_chk = true;

		dialog = new Dialog(this, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_invite);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		TextView invitee = (TextView) dialog.findViewById(R.id.invitee);
		invitee.setText(NameSearch(invite_number));

		Button yes = (Button) dialog.findViewById(R.id.yes);
		Button no = (Button) dialog.findViewById(R.id.no);
		inviteTime = (ProgressBar) dialog.findViewById(R.id.invite_time);
		inviteCounter = (TextView) dialog.findViewById(R.id.invite_counter);

		// Accepting answers "+J/inviter:own number", clears notification 5990 and closes this
		// game.
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MyService.invite_chk = false;
					invite_chk = true;
					MyService.timer_end = false;
					MyService.waittime_chk = true;

					tcpconnect.println("+J/" + MyService.invite_number_save + ":" + contact.getPhoneNumber());

					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(5990);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				dial_chk = false;
				finish();
			}
		});
		// Declining answers "+N/inviter:own number" and keeps the game running.
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MyService.invite_chk = false;
					invite_chk = true;
					MyService.waittime_chk = true;
					MyService.timer_end = false;
					tcpconnect.println("+N/" + MyService.invite_number + ":" + contact.getPhoneNumber());

					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(5990);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				dial_chk = false;
			}
		});
		// DialogTime drives the progress bar and auto-declines when m_inviteTime reaches 0.
		new DialogTime().start();
		dialog.show();
	}

	public void gameloseDialog(String msg) {
		Log.e("Game", "gameloseDialog()");
		leave_chk = true;
		if (tcp.compareTo("Server") == 0) {
			try {

				timer_chk = true;
				tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A loss resets the victory streak to 0 and sends "+L/number", both only when
		// MyService._isRandom is set.
		if (MyService._isRandom == true) {
			CVEdit.putInt("Victory", 0);
			CVEdit.commit();
			Log.d("TEST", "Single Game ConsecutiveVictories Lose >> " + preference.getInt("Victory", 0));
			try {
				tcpconnect.println("+L/" + MyPhoneNumber);
			} catch (Exception e) {
			}
		}

		gameLostDialog = new Dialog(this, R.style.Theme_dialog);
		gameLostDialog.setContentView(R.layout.dialog_lose);
		gameLostDialog.setCancelable(false);
		gameLostDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));
		TextView loseuser = (TextView) gameLostDialog.findViewById(R.id.LoseName);

		loseuser.setText(msg);

		Button lose_btn = (Button) gameLostDialog.findViewById(R.id.lose_btn);
		lose_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainMenu.instance = 0;
				intent = new Intent(SinglePlay.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
				gameLostDialog.dismiss();
			}
		});
		gameLostDialog.show();
	}

	public void quitMsgDialog() {
		Log.e("Game", "quitMsgialog()");
		quitDialog = new Dialog(this, R.style.Theme_dialog);
		quitDialog.setContentView(R.layout.dialog_quit);
		quitDialog.setCancelable(false);
		quitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));
		// Marks the game as left so onPause closes it and messages 1 and 2 open no second result
		// dialog.
		leave_chk = true;

		handler.removeCallbacks(timesForCard2);

		TextView quitmsg = (TextView) quitDialog.findViewById(R.id.UserName);

		quitmsg.setText(enemyUser);

		Button quitimgbtn = (Button) quitDialog.findViewById(R.id.quit_btn);
		quitimgbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				MainMenu.instance = 0;

				if (tcp.compareTo("Server") == 0) {
					try {
						timer_chk = true;
						ready_chk = false;
						time_chk = false;

						// This path ends the room with "+N/" where the other exits send "+E/".
						tcpconnect.println("+N/" + MyPhoneNumber + ":" + MyPhoneNumber);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				intent = new Intent(SinglePlay.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
				quitDialog.dismiss();
			}
		});

		quitDialog.show();
	}

	public void DisconnectMsgDialog(String username) {
		Log.e("Game", "DisconnectMsgialog()");
		disconnectDialog = new Dialog(this, R.style.Theme_dialog);
		disconnectDialog.setContentView(R.layout.dialog_disconnect);
		disconnectDialog.setCancelable(false);
		disconnectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		handler.removeCallbacks(timesForCard2);

		TextView dismsg = (TextView) disconnectDialog.findViewById(R.id.disUserName);

		// Shows, for example, "Computer is disconnect".
		dismsg.setText(username + " is disconnect");

		Button dis_btn = (Button) disconnectDialog.findViewById(R.id.dis_btn);
		dis_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				MainMenu.instance = 0;

				if (tcp.compareTo("Server") == 0) {
					try {
						timer_chk = true;
						tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);

					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				intent = new Intent(SinglePlay.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				disconnectDialog.dismiss();
			}
		});

		disconnectDialog.show();
	}

	public void ConnectionMsgDialog() {
		Log.e("TEST", "connectionMsgDialog()");
		// Unlike DisconnectMsgDialog, this sets leave_chk so a later onPause closes the activity.
		leave_chk = true;
		connectionErrorDialog = new Dialog(this, R.style.Theme_dialog);
		connectionErrorDialog.setContentView(R.layout.dialog_connectionerror);
		connectionErrorDialog.setCancelable(false);
		connectionErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		Button C_E_btn = (Button) connectionErrorDialog.findViewById(R.id.connectionerror_btn);
		C_E_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainMenu.instance = 0;

				if (tcp.compareTo("Server") == 0) {
					try {
						timer_chk = true;
						tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				intent = new Intent(SinglePlay.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				connectionErrorDialog.dismiss();
			}
		});

		connectionErrorDialog.show();
	}

	private int sendRand() {
		// Math.random() * 100 + 1 lies in [1, 101), so the cast yields 1..100; 100 is folded into
		// 99, giving a seed in 1..99 in which 99 is twice as likely. For example 0.995 gives
		// 100.5, cast to 100, returned as 99.
		int rand = (int) ((Math.random() * 100) + 1);
		if (rand == 100) {
			rand--;
		}
		return rand;

	}


	private void Turn() {
		// Every call keeps endCheck alive by resetting end_timer to 16 and ends the ready wait;
		// only the first call, from timesForOpen, enables touch and starts timesForCount and
		// GameDataProcessor, since Game_Start_chk is cleared then.
		turn_chk = true;
		time_chk = true;
		ready_chk = false;
		end_timer = 16;

		if (Game_Start_chk && tcp.compareTo("Server") == 0) {
			if (Game_Start_chk == true) {
				touchOk = true;
				Game_Start_chk = false;
				timeHandler.post(timesForCount);
				handler.post(GameDataProcessor);
			}
		}

		Log.d("GAME Join Join Join", "====================================================");
	}

	private void GameT() {
		Log.d("MCM", "GameT");
		Log.d("TEST", "Game ReadGameData Room_Status is T");
		// Ends the current turn; end_timer is set to 12 so endCheck keeps polling.
		timeHandler.removeCallbacks(timesForCount);
		end_timer = 12;
		time = time_initialize;
		cardCheck = 0;
		cardCheck1 = 0;

		// Flips the turn's parity. The resolvers also increment user_check after a match, so a
		// match adds two and the same side plays again.
		user_check++;
		// Message 10 covers the computer's first card, which stays face up when its turn ends with
		// one card turned.
		mHandler.sendEmptyMessage(10);
		timeHandler.post(timesForCount);
		mHandler.sendMessage(Message.obtain(mHandler, 9));
		MyService.isGameT = false;
		isProcess = false;
	}

	private void GameP() {

		mHandler.sendMessage(Message.obtain(mHandler, 0));
	}

	// Queues a move into the first free slot of Data_Heap
	public synchronized void AddGameData(String _gameData) {
		// Runs on both the computer's background thread and the main thread; synchronized with
		// ShiftGameData on this activity. It writes into the first "null" slot of the five, so at
		// most five moves can wait at once.
		Log.d("TEST", "MySerivce AddGameData");
		Log.d("MCM", "MyService AddGameData >> " + _gameData);
		int i = 0;
		while (!"null".equals(Data_Heap[i])) {
			i++;
		}
		Log.d("jkd", "_gameData : " + _gameData);
		Data_Heap[i] = _gameData;
		Log.d("jkd", "Data_Heap[" + i + "] : " + Data_Heap[i]);
	}


	// Computer's turn: with the stage's probability it picks a matching pair, otherwise two random cards
	public void flipCard() {
		// Runs on a background thread, so its sleeps only pace the computer. This local Random
		// shadows the seeded field, so the computer's choices do not follow the deal's seed.
		Random rand = new Random();
		Boolean _isAnswer = false;
		// Accuracy comes from the number of pairs left, for example 99 with all 15 left and 30
		// with 8 left.
		int probabilty = Stage_Percent[conditionOfOver];

		selected_index = 0;
		second_index = 0;

		Card_cnt = 0;
		table = null;
		table = new Boolean[100];

		for (int i = 0; i < table.length; i++) {
			if (i < probabilty) {
				table[i] = true;
			} else {
				table[i] = false;
			}
		}

		// CorrectCard must run after the table is built, since it reads it.
		_isAnswer = CorrectCard(probabilty);

		try {

			Thread.sleep(time_table[rand.nextInt(time_table.length)]);

		} catch (Exception e) {
		}

		if (_isAnswer) {
			Log.d("MCM", "Single Computer will match card");
			// With no remembered player flip, the first card is random; the partner lookup below
			// still makes it a match.
			if (Latest_Card[0] == -1) {
				Log.d("MCM", "Single, will match card, Latest_card = -1");

				selected_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
				AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + selected_index);

			} else {
				// nextInt() may be negative, but a remainder of 0 still comes about one time in
				// three, so the computer sometimes ignores its memory.
				if (rand.nextInt() % 3 == 0) {
					Log.d("MCM", "Single, will match card, Latest_card NOT -1, rand.nextInt()%3==0 ");

					selected_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
					AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + selected_index);
				} else {
					Log.d("MCM", "Single, will match card, Latest_card NOT -1, rand.nextInt()%3 NOT 0 ");

					// Starts from the oldest remembered player flip still on the board and
					// switches to its partner, so the pair found is that remembered card and its
					// match.
					if (Empty_Card.contains(Latest_Card[0])) {
						selected_index = Latest_Card[0];

						Log.d("MCM", "Single Empty_Card ( " + Empty_Card + " contains Latest_Card ( "
								+ Latest_Card[0] + " )");
						for (int i = 0; i < tempBtnImg.length; i++) {
							if (i != selected_index) {
								if (tempBtnImg[selected_index] == tempBtnImg[i]) {
									selected_index = i;
									break;
								}
							}
						}
					} else {
						selected_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
						Log.d("MCM", "Single Empty_Card ( " + Empty_Card + " NOT contains Latest_Card ( "
								+ Latest_Card[0] + " )");
						Log.d("MCM", "Then selected_index >> " + selected_index);
					}
					AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + selected_index);
				}
			}

			// Card_cnt records how many of this turn's moves have been queued, which lets
			// timesForCount finish a turn the computer left incomplete.
			Card_cnt = 1;
			Turn();

			try {

				Thread.sleep(time_table[rand.nextInt(time_table.length)]);
			} catch (Exception e) {
			}

			// The partner is the only other index holding the same Bitmap object, so the second
			// queued card always completes the pair.
			for (int i = 0; i < tempBtnImg.length; i++) {
				if (i != selected_index) {
					if (tempBtnImg[selected_index] == tempBtnImg[i]) {
						second_index = i;
						break;
					}
				}
			}

			AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + second_index);

			Card_cnt = 2;
			Turn();
		} else {
			// A deliberate miss: two distinct random cards still on the board, which can still
			// form a pair by chance.
			Log.d("MCM", "Single Computer will match worng card");

			selected_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
			AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + selected_index);

			Card_cnt = 1;
			Turn();

			try {

				Thread.sleep(time_table[rand.nextInt(time_table.length)]);
			} catch (Exception e) {
			}

			second_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));

			while (second_index == selected_index) {
				Log.d("MCM", "second_index ( " + second_index + " ) == selected_index ( " + selected_index
						+ " )");
				second_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
			}
			Log.d("MCM", "second_index ( " + second_index + " ) != selected_index ( " + selected_index + " )");
			AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + second_index);

			Card_cnt = 2;
			Turn();
		}
	}

	private Boolean CorrectCard(int probabilty) {
		Random rand = new Random();
		// Draws 0..99; with probability 65 the first 65 table entries are true, so this returns
		// true 65 times in 100.
		int answer = rand.nextInt(100);
		Log.d("MCM", "CorrectCard >> " + "probabilty >> " + probabilty + " >> " + answer + " >> table >> "
				+ table[answer]);
		return (table[answer]);
	}

	private void addLatestCard(int index) {
		Log.d("MCM", "Single addLatestCard");
		int j = 0;
		// Fills the first free slot; when all four are taken, the i == 4 pass shifts everything
		// left and appends. For example [3, 7, 12, 20] plus 5 becomes [7, 12, 20, 5]. Duplicates
		// are kept.
		for (int i = 0; i < Latest_Card.length + 1; i++) {
			if (i < Latest_Card.length) {
				if (Latest_Card[i] == -1) {
					Latest_Card[i] = index;
					Log.d("MCM", "addLatestCard >> Latest_Card[" + i + "] >> " + Latest_Card[i]);
					break;
				}
			} else if (i == Latest_Card.length) {
				Log.d("MCM", "Shift Latest_Card, Latest_Card.length+1 >> " + Latest_Card.length);
				for (j = 1; j < Latest_Card.length; j++) {
					Latest_Card[j - 1] = Latest_Card[j];
				}

				Latest_Card[3] = index;
				Log.d("MCM", "Shift addLatestCard >> Latest_Card[3] >> " + Latest_Card[3]);
			}
		}

		for (int i = 0; i < Latest_Card.length; i++) {
			Log.d("MCM", "final addLatestCard >> Latest_Card[" + i + "] >> " + Latest_Card[i]);
		}
	}

	private void deleteLatestCard(int index) {
		int i = 0;

		for (i = 0; i < Latest_Card.length; i++) {
			Log.d("MCM", "Now Latest_Card[" + i + "] >> " + Latest_Card[i]);
		}

		// Clears only the first occurrence of index.
		for (i = 0; i < Latest_Card.length; i++) {
			if (Latest_Card[i] == index) {
				Log.d("MCM", "deleteLatestCard >> Latest_Card[" + i + "] >> " + Latest_Card[i]);
				Latest_Card[i] = -1;
				break;
			}
		}
		i = 0;

		// Closes the single gap by moving later entries left, keeping -1s at the tail. For example
		// [7, 12, 20, 5] with 12 deleted becomes [7, -1, 20, 5], then [7, 20, -1, 5], then [7, 20,
		// 5, -1].
		while (i < Latest_Card.length) {

			if (Latest_Card[i] == -1) {
				for (int j = i; j < Latest_Card.length; j++) {
					if (j < Latest_Card.length - 1) {
						Latest_Card[j] = Latest_Card[j + 1];
						Latest_Card[j + 1] = -1;
					}
				}
				break;
			} else {
				i++;

			}
		}

		for (i = 0; i < Latest_Card.length; i++) {
			Log.d("MCM", "Delete Latest_Card[" + i + "] >> " + Latest_Card[i]);
		}
	}


	private final class DialogTime extends Thread {
		@Override
		public void run() {
			// Runs while MyService.timer_end is true; once the invitation is answered,
			// waittime_chk is true and the thread ends at once.
			while (MyService.timer_end) {
				if (MyService.waittime_chk == false) {
					if (m_inviteTime > 0) {
						try {
							Log.d("Option DialogTime()", "=================================");
							Log.d("Option DialogTime()", "time : " + m_inviteTime);
							Log.d("Option DialogTime()", "=================================");
							// Message 6 redraws the remaining seconds on the main thread before
							// the thread sleeps a second and counts down.
							mHandler.sendEmptyMessage(6);

							Thread.sleep(1000);
							m_inviteTime--;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					} else {
						// Timeout: message 5 sends the decline line and closes the invitation
						// dialog.
						Log.d("Option DialogTime", "m_inviteTime<=0");
						dial_chk = false;
						MyService.waittime_chk = false;
						invite_chk = true;
						mHandler.sendEmptyMessage(5);

						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(1);
						return;
					}
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Polls once a second for the end of the game. The player having matched more pairs than the
	 * computer leads to message 2, which means a win. Fewer leads to message 1, a loss. Both are
	 * delayed 2200 ms after message 11 shows the wait dialog. Message 2 opens the win dialog only
	 * while that wait dialog is showing.
	 */
	private Runnable endCheck = new Runnable() {
		@Override
		public void run() {
			// Reposting before the checks means the removeCallbacks calls below cancel the pass
			// just queued, stopping the poll.
			handler.postDelayed(endCheck, 1000);
			end_timer--;

			// The poll stops after end_timer seconds with no Turn or GameT call, since only those
			// reset it.
			if (end_timer == 0) {
				handler.removeCallbacks(endCheck);
			}

			// Scores always total 15 minus the pairs left, so when none are left one side has
			// strictly more and a tie cannot occur.
			if (conditionOfOver == 0) {
				if (matchCount01 > matchCount02) {
					Log.d("TEST", " Sever Win");
					if (tcp.compareTo("Server") == 0) {
						End_chk = true;
						mHandler.sendEmptyMessage(11);
						mHandler.sendMessageDelayed(Message.obtain(mHandler, 2), 2200);
						handler.removeCallbacks(endCheck);
					}
				} else if (matchCount01 < matchCount02) {
					Log.d("TEST", " Client Win");
					if (tcp.compareTo("Server") == 0) {
						End_chk = true;
						mHandler.sendEmptyMessage(11);
						mHandler.sendMessageDelayed(Message.obtain(mHandler, 1), 2200);
						handler.removeCallbacks(endCheck);
					}
				}
			}
		}
	};

	private Runnable timesForReady = new Runnable() {
		@Override
		public void run() {

			// Waits up to ten seconds for the first move to clear ready_chk; Turn clears it right
			// after this runnable is posted, so this normally runs once and stops.
			if (ready_chk) {
				handler.postDelayed(timesForReady, 1000);
				ready_timer--;

				Log.d("TEST", "ready timer >> " + ready_timer);
				if (ready_timer == 0) {
					ready_chk = false;

					if (End_chk == false) {
						Log.d("TEST", "quit 1");
						quitMsgDialog();
					}
				}
			}
		}
	};

	private Runnable timesForOpen = new Runnable() {
		@Override
		public void run() {
			Log.d("Game", "timesForOpen()");

			// startTime goes 4, 3, 2, 1, 0, each shown as startcountTime[startTime] a second
			// apart, so the faces stay visible for about five seconds.
			handler.postDelayed(timesForOpen, 1000);
			startTime--;

			openCount.setImageBitmap(startcountTime[startTime]);
			setSound(beep1);
			Turn_count = 0;

			if (startTime == 0) {
				Log.d("MCM", "Game Ready!");

				handler.post(timesForReady);

				openCount.setVisibility(View.INVISIBLE);
				handler.removeCallbacks(timesForOpen);
				// Covers the faces, enables taps and, through the first Turn call, starts the game
				// timers.
				createCardCover();
				listener();
				setSound(beep2);
				Turn();
			}
		}
	};

	private Runnable timesForCard = new Runnable() {
		@Override
		public void run() {
			// The first pass runs at once, so the fifth tick, when the pair is judged, comes about
			// 400 ms after the second card is turned.
			handler.postDelayed(timesForCard, 100);
			cardTime++;

			if (cardTime == 5) {
				if (tempBtnImg[indexA] == tempBtnImg[indexB]) {
					imgBtn[indexA].setVisibility(View.INVISIBLE);
					imgBtn[indexB].setVisibility(View.INVISIBLE);

					setSound(mp2);
					setVibe(vibe, 500);
					cardTime = 0;
					// This increment plus the one in GameT keeps user_check's parity, so the
					// player keeps the turn after a match.
					user_check++;
					time = time_initialize;
					conditionOfOver--;

					Log.d("TEST", "conditionOfOver >> " + conditionOfOver);
					matchCount01++;
					SetScoreText();

					// Empty_Card holds boxed Integers; comparing with the int index unboxes them,
					// so the values are compared.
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
					// Matched cards also leave the computer's memory so flipCard never aims at a
					// card already gone.
					for (int i = 0; i < Latest_Card.length; i++) {
						if (Latest_Card[i] == indexA) {
							Log.d("MCM", "Delete Latest_Card >> " + Latest_Card[i] + " indexA >> " + indexA);
							deleteLatestCard(indexA);
						}
					}

					for (int i = 0; i < Latest_Card.length; i++) {
						if (Latest_Card[i] == indexB) {
							Log.d("MCM", "Delete Latest_Card >> " + Latest_Card[i] + " indexB >>" + indexB);
							deleteLatestCard(indexB);
						}
					}

					Log.d("MCM", "Dingdong! >> " + conditionOfOver);
					if (conditionOfOver == 0) {
						timeHandler.removeCallbacks(timesForCount);
					}

					handler.removeCallbacks(timesForCard);
				} else {
					// A miss covers both cards and starts the computer's turn on a new thread;
					// GameT below then flips the parity to the computer.
					imgBtn[indexA].setImageBitmap(scaledCover);
					imgBtn[indexB].setImageBitmap(scaledCover);

					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
					cardTime = 0;
					handler.removeCallbacks(timesForCard);

					new Thread() {
						public void run() {
							if (conditionOfOver != 0) {
								if (!touchOk) {
									flipCard();
								}
							}
						}
					}.start();
				}
				GameT();
			}
			if (conditionOfOver == 0) {
				timeHandler.removeCallbacks(timesForCount);
			}
		}
	};

	private Runnable timesForCard2 = new Runnable() {
		@Override
		public void run() {
			Log.d("TEST", "timesForCard2");
			// Like timesForCard, the pair is judged on the fifth 100 ms tick.
			handler.postDelayed(timesForCard2, 100);
			cardTime1++;

			if (exit_chk) {
				handler.removeCallbacks(timesForCard2);
			}

			if (cardTime1 == 5) {
				if (tcp.equals("Server")) {
					Room_Number = MyPhoneNumber;
				}

				// A computer match hides the pair, scores it for the computer and, since the
				// parity is kept, starts its next turn at once.
				if (num1 != num2) {
					if (tempBtnImg[num1] == tempBtnImg[num2]) {
						imgBtn[num1].setVisibility(View.INVISIBLE);
						imgBtn[num2].setVisibility(View.INVISIBLE);

						setSound(mp2);
						setVibe(vibe, 500);
						conditionOfOver--;
						cardTime1 = 0;
						Card_cnt = 0;
						user_check++;
						time = time_initialize;
						matchCount02++;
						Log.d("MCM", "Dingdong2! >> " + conditionOfOver);

						SetScoreText();

						for (int i = 0; i < Empty_Card.size(); i++) {
							if (Empty_Card.get(i) == num1) {
								Log.d("MCM", "Delete Empty_Card >> " + i + " >> " + Empty_Card.get(i) + " num1 >> "
										+ num1);
								Empty_Card.remove(i);
								break;
							}
						}

						for (int i = 0; i < Empty_Card.size(); i++) {
							if (Empty_Card.get(i) == num2) {
								Log.d("MCM", "Delete Empty_Card 2 >> " + i + " >> " + Empty_Card.get(i)
										+ " num2 >> " + num2);
								Empty_Card.remove(i);
								break;
							}
						}

						Log.d("MCM", "Changed Empty_Card >> " + Empty_Card);
						for (int i = 0; i < Latest_Card.length; i++) {
							if (Latest_Card[i] == num1) {
								Log.d("MCM", "Delete Latest_Card >> " + Latest_Card[i] + " num1 >> " + num1);
								deleteLatestCard(num1);
							}
						}

						for (int i = 0; i < Latest_Card.length; i++) {
							if (Latest_Card[i] == num2) {
								Log.d("MCM", "Delete Latest_Card 2 >> " + Latest_Card[i] + " num2 >>" + num2);
								deleteLatestCard(num2);
							}
						}

						if (conditionOfOver == 0) {
							timeHandler.removeCallbacks(timesForCount);
						}

						new Thread() {
							public void run() {
								if (conditionOfOver != 0) {
									if (!touchOk) {
										flipCard();
									}
								}
							}
						}.start();

						Log.d("MCM", "Single EmptyCard >> " + Empty_Card);

						handler.removeCallbacks(timesForCard2);
					} else {
						imgBtn[num1].setImageBitmap(scaledCover);
						imgBtn[num2].setImageBitmap(scaledCover);
						cardTime1 = 0;
					}
				}

				// Sleeps on the main thread so a mismatched pair stays visible half a second
				// longer before GameT hands over the turn.
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}

				GameT();

				Log.d("MCM", "Single EmptyCard 2 >> " + Empty_Card);

				handler.removeCallbacks(timesForCard2);
			}
		}
	};

	private Runnable timesForWait = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(timesForWait, 100);
			waitTime++;

			if (waitTime == 2) {
				if (waitOk) {
					waitOk = false;
					waitTime = 0;
					handler.removeCallbacks(timesForWait);
				}
			}
		}
	};

	private Runnable timesForCount = new Runnable() {
		@Override
		public void run() {
			// Reposts every second; time falls from 15 and the player's time is up when time
			// reaches 5.
			timeHandler.postDelayed(timesForCount, 1000);

			// Only clears time_chk once the timer has run out.
			if ((time <= 0) && time_chk) {
				if (End_chk == false) {
					Log.d("TEST", "quit 2");
				}
				time_chk = false;
			}

			if (time > 0) {

				time--;

				if (time - 5 > -1) {
					imgVwTimeCount.setImageBitmap(countTime[time - 5]);
				}
			}

			// Player timeout: if the player still holds touch, the turn passes to the computer,
			// and a single turned card is covered again.
			if (time - 5 == 0) {

				if (touchOk) {
					touchOk = false;

					if (tcp.equals("Server")) {
						Room_Number = MyPhoneNumber;
					}

					if (cardCheck == 1) {
						GameT();


						new Thread() {
							public void run() {
								if (conditionOfOver != 0) {
									if (!touchOk) {
										flipCard();
									}
								}
							}
						}.start();

						imgBtn[indexA].setImageBitmap(scaledCover);
					} else if (cardCheck == 0) {
						GameT();


						new Thread() {
							public void run() {
								if (conditionOfOver != 0) {
									if (!touchOk) {

										flipCard();
									}
								}
							}
						}.start();
					}
				}
			} else if (time - 5 == 2) {
				if (!touchOk) {

					second_index = rand.nextInt(Empty_Card.size());

					if (Card_cnt == 0) {
						Log.d("MCM", "Single Error, Computer will match worng card");

						selected_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
						AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + selected_index);

						Card_cnt = 1;
						Turn();

						try {

							Thread.sleep(500);
						} catch (Exception e) {
						}

						second_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));

						while (second_index == selected_index) {
							Log.d("MCM", "second_index ( " + second_index + " ) == selected_index ( "
									+ selected_index + " )");
							second_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
						}
						Log.d("MCM", "second_index ( " + second_index + " ) != selected_index ( "
								+ selected_index + " )");

						AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":" + second_index);

						Card_cnt = 2;
						Turn();

					} else if (Card_cnt == 1) {

						// Here second_index is a position in Empty_Card; the card index is
						// Empty_Card.get(second_index), which must differ from the queued first
						// card.
						second_index = rand.nextInt(Empty_Card.size());

						while (Empty_Card.get(second_index) == selected_index) {
							Log.d("MCM", "second_index ( " + second_index + " ) == selected_index ( "
									+ selected_index + " )");
							second_index = rand.nextInt(Empty_Card.size());
						}
						Log.d("MCM", "second_index ( " + second_index + " ) != selected_index ( "
								+ selected_index + " )");

						AddGameData(Room_Number + ":" + "0000" + ":" + "P" + ":"
								+ Empty_Card.get(second_index));

						Card_cnt = 2;
						Turn();
					}
				}
			}
			if (conditionOfOver == 0) {
				timeHandler.removeCallbacks(timesForCount);
			}
		}
	};


	final BroadcastReceiver Invite = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Option Invite Invite Invite", "========================INVITE_OPTION=======================");
			// Marks an invitation as pending, loads its time limit and lets message 7 decide on
			// the main thread whether to show it.
			invite_chk = false;
			MyService.timer_end = true;
			MyService.waittime_chk = false;
			m_inviteTime = MyService.NotiSendingTimes;
			mHandler.sendMessage(Message.obtain(mHandler, 7));
			Log.d("Option Invite Invite Invite", "=========================================================");

		}
	};

	BroadcastReceiver Join = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("GAME Join Join Join", "======================JOIN_GAME======================");
			Log.d("TEST", "Game Join");
			// Switches to networked play once, when MyService reports an incoming number equal to
			// this device's own number.
			if (Join_chk && MyService.Incomming_number != null) {
				if (MyService.Incomming_number.equals(contact.getPhoneNumber())) {
					Join_chk = false;
					mHandler.sendMessage(Message.obtain(mHandler, 12));
				}
			}
		}
	};

	private Runnable GameDataProcessor = new Runnable() {

		@Override
		public void run() {
			// processorTime is reset to 0 and raised to 1 on each tick, so one queued move is
			// handled every 100 ms; an empty queue just waits for the next tick.
			handler.postDelayed(GameDataProcessor, 100);
			processorTime++;

			if (processorTime >= 1) {
				processorTime = 0;

				if ("null".equals(Data_Heap[0])) {
					return;
				}

				// Reads before shifting so the head move is applied exactly once.
				ReadGameData(Data_Heap[0]);

				ShiftGameData();
			}
		}
	};

	/**
	 * Created on the main thread, it lets the background threads and timers change the UI.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 0: reveal a queued move unless it carries this device's own number.
			if (msg.what == 0) {
				if (!User_Number.equals(MyPhoneNumber)) {
					ExplorationButton(Bingo_Number_Compare, User_Number);
				}

			} else if (msg.what == 1) {
				Log.d("TEST",
						"=====================================================================================================");
				Log.d("TEST", "Room_Status : " + Room_Status + " User_Number : " + User_Number + " MyPhoneNumber : "
						+ MyPhoneNumber);
				Log.d("TEST",
						"=====================================================================================================");

				// 1: loss; it removes the spinner and opens the lose dialog unless the game was
				// already left.
				MainMenu.instance = 0;
				winner_chk = true;
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}

				if (leave_chk == false) {
					mDialog("L");
				}

			} else if (msg.what == 2) {
				Log.d("TEST",
						"=====================================================================================================");
				Log.d("TEST", "Room_Status : " + Room_Status + " User_Number : " + User_Number + " MyPhoneNumber : "
						+ MyPhoneNumber);
				Log.d("TEST",
						"=====================================================================================================");
				// 2: win; the first delivery sets Game_End_chk, and the win dialog opens only
				// while the spinner from message 11 is still showing.
				if (Game_End_chk != true) {
					Game_End_chk = true;
					MainMenu.instance = 0;

					if (Room_Status != null && Room_Status.equals("P") && !User_Number.equals(MyPhoneNumber)) {
						if (tcp.equals("Server")) {
							Room_Number = MyPhoneNumber;
						}
					}
				}
				Log.d("TEST", "mHandler 2 waitDialog >> " + waitDialog);
				Log.d("TEST", "mHandler 2 waitDialog isShowing >> " + waitDialog.isShowing());

				if (waitDialog != null && waitDialog.isShowing()) {
					Log.d("TEST", "mHandler 2");

					winner_chk = true;
					waitDialog.dismiss();

					if (leave_chk == false) {
						mDialog("W");
					}
				}
			} else if (msg.what == 3) {

				Log.d("Game HANDLER 333", "if(Game_End_chk!=true){");
				Game_End_chk = true;
				MainMenu.instance = 0;
				mDialog("E");
			} else if (msg.what == 4) {
				winLayout.setBackgroundResource(R.drawable.bg_win_3d + winBG);
			}

			else if (msg.what == 5) {
				try {
					tcpconnect.println("+N/" + MyService.invite_number + ":" + contact.getPhoneNumber());
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} else if (msg.what == 6) {
				// 6: invitation countdown text and progress bar.
				inviteCounter.setText("Time Left : " + m_inviteTime + " sec");
				inviteTime.setProgress(m_inviteTime);
			} else if (msg.what == 7) {
				// 7: an invitation whose number starts with "nil" is declined at once with "+N/";
				// any other opens the invitation dialog.
				if (MyService.invite_number != null && MyService.invite_number.length() > 2) {
					if (MyService.invite_number.substring(0, 3).equals("nil")) {
						Log.e("Single HANDLER", "11111 invite_chk is false");

						MyService.timer_end = false;
						MyService.waittime_chk = true;

						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						// Skips the four-character prefix and joins the display names of the
						// colon-separated numbers that follow.
						String[] data = MyService.invite_number.substring(4).split(":");
						String tmp = "";

						for (int i = 0; i < data.length; i++) {

							if (i < data.length - 1) {
								tmp += (NameSearch(data[i].toString()) + ", ");
							} else {
								tmp += (NameSearch(data[i].toString()));
							}
						}

						invite_chk = false;
					} else {
						Log.e("Single HANDLER", "11111 invite_chk is true");
						invite_chk = true;
					}
				} else {
					Log.e("Single HANDLER", "11111 invite_chk is true");
					invite_chk = true;
				}

				if (invite_chk) {
					inviteMsg(MyService.invite_number);
				} else {
					try {
						Log.e("Single HANDLER", "11111 invite_chk is false NO SEND NO SEND NO SEND");
						tcpconnect.println("+N/" + MyService.invite_number + ":" + Game.MyPhoneNumber);
					} catch (Exception e) {
						e.printStackTrace();
					}
					invite_chk = true;
				}
			} else if (msg.what == 9) {

				// user_check parity decides whose turn it is: even means the player (turnUser 0,
				// taps allowed), odd means the computer (turnUser 1, taps blocked).
				if (user_check % 2 == 0) {
					// Player's turn: touch is allowed and the player's label is highlighted.
					if (tcp.equals("Server")) {
						turnUser = 0;
						touchOk = true;
						Game_Turn_chk = true;

						txtUser01.setBackgroundResource(R.drawable.game_bt_name_02);
						txtUser02.setBackgroundResource(R.drawable.game_bt_name_01);
					}

				} else if (user_check % 2 != 0) {
					// Computer's turn: touch is blocked and the computer's label is highlighted.
					if (tcp.equals("Server")) {
						turnUser = 1;
						touchOk = false;
						Game_Turn_chk = false;

						txtUser01.setBackgroundResource(R.drawable.game_bt_name_01);
						txtUser02.setBackgroundResource(R.drawable.game_bt_name_02);
					}
				}
			} else if (msg.what == 10) {
				imgBtn[num1].setImageBitmap(scaledCover);

			} else if (msg.what == 11) {
				waitDialog.show();

			} else if (msg.what == 12) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// 12: restarts play as a networked client in Game, closing any open invitation
				// dialog first.
				intent = new Intent(SinglePlay.this, Game.class);
				intent.putExtra("Tcp", "client");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
				finish();
			} else if (msg.what == 14) {
				// 14 to 16: win-animation frames, each offset by winBG from its first drawable.
				winLayout.setBackgroundResource(R.drawable.bg_win + winBG);
			} else if (msg.what == 15) {
				winLayout.setBackgroundResource(R.drawable.bg_win_3d + winBG);

			} else if (msg.what == 16) {
				winLayout.setBackgroundResource(R.drawable.bg_web + winBG);
			}

		}

	};

}
