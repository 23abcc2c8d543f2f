package com.quaroto.matchcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

/**
 * Two-player network game. Both phones deal the same board from MyService.invite_game_rule. Each
 * flip goes to the other phone as "+G/room:user:status:card" (room is the host's number), and the
 * other phone's flips are read from MyService.Data_Heap. "Server" (the host) moves first.
 */
public class Game extends Activity {

	private Handler handler = new Handler();
	private Handler timeHandler = new Handler();

	private Intent intent;
	private DisplayMetrics dm;
	private PhoneBookData pbData;
	private Vibrator vibe;
	private SharedPreferences preference;
	SharedPreferences.Editor CVEdit;
	private ActManager am = ActManager.getInstance();
	private TCPClient tcpconnect;
	private Random rand;

	private ImageButton[] imgBtn = new ImageButton[30];
	Dialog quitDialog, gameLostDialog, disconnectDialog;
	private Dialog waitDialog, exitDialog;
	private Button exit_yes, exit_no;
	private ImageView openCount, imgVwTimeCount;
	private TextView txtUser01, txtScore01, txtUser02, txtScore02;
	private Bitmap card, cover, scaledCover;
	private Bitmap[] countTime = new Bitmap[11], startcountTime = new Bitmap[11], scaledCard = new Bitmap[30],
			tempBtnImg = new Bitmap[30];
	private MediaPlayer mp, mp1, mp2, beep1, beep2;
	private LinearLayout winLayout;

	private Boolean optSound, optVibe;

	private int cardWidth, cardHeight, startTime = 5, indexA, indexB, num1, num2, matchCount01, matchCount02,
			random_size, user_check = 0, turnUser, time = 15, cardCheck = 0, cardCheck1 = 0, winBG, winFrame,
			winFrames;
	/** Pairs left on the board. Reaching 0 ends the game. */
	private byte conditionOfOver = 15;

	public static String MyPhoneNumber;
	private String tcp, enemyUser, Room_Number;
	private boolean touchOk = false, End_chk, leave_chk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("TEST", "Game entance!");
		am.addActivity(this);
		// While it is set, MyService declines invitations itself ("already playing game").
		MyService.isGame = true;
		// Five-slot queue of the other phone's moves, filled by MyService.AddGameData. The string
		// "null" marks a free slot.
		MyService.Data_Heap = new String[] {
				"null", "null", "null", "null", "null"
		};
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		tcpconnect = TCPClient.getInstance();
		pbData = PhoneBookData.getInstance(Game.this);
		preference = getSharedPreferences(MyService.optBlind ? "BlindConsecutiveVictories" : "ConsecutiveVictories",
				MODE_PRIVATE);
		CVEdit = preference.edit();

		waitDialog = new Dialog(this, R.style.Theme_Translucent);
		waitDialog.addContentView(new ProgressBar(this),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		waitDialog.setCancelable(false);

		// "Server" is the host. Both phones name the room by the host's number and deal from the
		// seed that the invite, the random match or the room start gave.
		tcp = getIntent().getStringExtra("Tcp");
		if (tcp.equals("Server")) {
			Room_Number = MyPhoneNumber;
		} else {
			Room_Number = MyService.invite_number;
		}
		random_size = MyService.invite_game_rule;

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		cardWidth = dm.widthPixels / 9;
		cardHeight = dm.heightPixels / 5;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		createGameSetting();
		createCardCover();
		createRandCard();

		Log.d("TEST", "Game myPhoneNumer : " + MyPhoneNumber + " tcp : " + tcp + " room : " + Room_Number
				+ " rule : " + random_size);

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
				leave_chk = true;
				sendEnd();
				goMenu();
			}
		});

		exit_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});

		registerReceiver(GameEnd, new IntentFilter(MyService.GameEnd));

		handler.post(timesForOpen);
	}

	private void createGameSetting() {
		for (int i = 0; i < 5; i++) {
			startcountTime[i] = BitmapFactory.decodeResource(getResources(), R.drawable.number_1 + i);
		}
		for (int i = 0; i < 11; i++) {
			countTime[i] = BitmapFactory.decodeResource(getResources(), R.drawable.blue_number_0 + i);
		}

		openCount = (ImageView) findViewById(R.id.open_count);
		openCount.setPadding(dm.widthPixels / 10, ((dm.heightPixels / 3) - cardHeight), 0, 0);

		txtUser01 = (TextView) findViewById(R.id.user01);
		txtScore01 = (TextView) findViewById(R.id.score01);
		txtUser02 = (TextView) findViewById(R.id.user02);
		txtScore02 = (TextView) findViewById(R.id.score02);
		imgVwTimeCount = (ImageView) findViewById(R.id.timeCount);

		// The other player: the host for a "client", the guest of the pair ("+u/", host first) for
		// the "Server". Each phone shows itself first.
		String enemyNumber = tcp.equals("Server") ? MyService.User.get(1) : MyService.invite_number;
		enemyUser = NameSearch(enemyNumber);
		txtUser01.setText(NameSearch(MyPhoneNumber));
		txtUser02.setText(enemyUser);
		SetScoreText();

		rand = new Random(random_size);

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
		if (optSound) {
			mp.start();
		}
	}

	private void setVibe(Vibrator vibe, long milliseconds) {
		if (optVibe) {
			vibe.vibrate(milliseconds);
		}
	}

	private void createCardCover() {
		cover = BitmapFactory.decodeResource(getResources(), R.drawable.list);
		scaledCover = Bitmap.createScaledBitmap(cover, cardWidth, cardHeight, false);

		for (int i = 0; i < 30; i++) {
			imgBtn[i] = (ImageButton) findViewById(R.id.imgButton1 + i);
			imgBtn[i].setImageBitmap(scaledCover);
			imgBtn[i].setPadding(1, 0, 0, 1);
			imgBtn[i].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * SinglePlay's deal: 15 distinct faces out of 39, then the 30 cards in an order drawn from rand.
	 * The same seed gives the same board on both phones.
	 */
	private void createRandCard() {
		int cardnum[] = new int[15];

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
			// Both cards of a pair hold one Bitmap: matching compares references with ==.
			scaledCard[i + 15] = scaledCard[i];
		}

		int num[] = new int[30];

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

		// In blind mode the faces are covered at once; tempBtnImg still holds them for matching.
		if (MyService.optBlind) {
			createCardCover();
		}
	}

	private void SetScoreText() {
		txtScore01.setText(matchCount01 + " points");
		txtScore02.setText(matchCount02 + " points");
	}

	private void listener() {
		for (int i = 0; i < imgBtn.length; i++) {
			final int index = i;
			imgBtn[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps count only in my turn: a first card, then a second different one,
					// after which timesForCard judges the two.
					if (!touchOk) {
						return;
					}
					if (cardCheck == 0) {
						indexA = index;
					} else if (cardCheck == 1 && index != indexA) {
						indexB = index;
						touchOk = false;
						handler.postDelayed(timesForCard, 500);
					} else {
						return;
					}
					cardCheck++;
					imgBtn[index].setImageBitmap(tempBtnImg[index]);
					setSound(cardCheck == 1 ? mp : mp1);
					setVibe(vibe, 100);
					sendGameData("P", index);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("TEST", "Game onDestroy");

		MyService.isGame = false;
		MyService._isRandom = false;
		unregisterReceiver(GameEnd);
		handler.removeCallbacksAndMessages(null);
		timeHandler.removeCallbacksAndMessages(null);
		am.removeActivity(this);
	}

	/**
	 * Back asks for confirmation through exitDialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void sendGameData(String status, int index) {
		try {
			tcpconnect.println("+G/" + Room_Number + ":" + MyPhoneNumber + ":" + status + ":" + index);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void sendEnd() {
		try {
			tcpconnect.println("+E/" + Room_Number + ":" + MyPhoneNumber);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back to MainMenu, or through it to the room's channel after a room game.
	 */
	private void goMenu() {
		MainMenu.instance = 0;
		intent = new Intent(Game.this, MainMenu.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("isCh", MyService._isChannel);
		startActivity(intent);
		finish();
	}

	// Game data has the form "room:user:status:card"
	public void ReadGameData(String _gamedata) {
		Log.d("TEST", "ReadGameData Data_Heap >> " + _gamedata);
		String[] data = _gamedata.split(":");

		if (data[1].equals(MyPhoneNumber)) {
			return;
		}
		if (data[2].equals("P")) {
			ExplorationButton(Integer.parseInt(data[3]));
		} else if (data[2].equals("T")) {
			// The other phone's turn ran out: its face-up card is covered and the turn passes.
			if (cardCheck1 == 1) {
				imgBtn[num1].setImageBitmap(scaledCover);
			}
			GameT();
		}
	}

	/**
	 * Drops the head entry, moves the rest forward and frees the last slot.
	 */
	public void ShiftGameData() {
		for (int i = 0; i < 4; i++) {
			MyService.Data_Heap[i] = MyService.Data_Heap[i + 1];
		}
		MyService.Data_Heap[4] = "null";
	}

	/**
	 * Shows the other phone's flips. The second, if different from the first, starts timesForCard2
	 * to judge the pair.
	 */
	protected void ExplorationButton(int number) {
		if (cardCheck1 == 0) {
			num1 = number;
			imgBtn[num1].setImageBitmap(tempBtnImg[num1]);
			cardCheck1++;
		} else if (cardCheck1 == 1 && num1 != number) {
			num2 = number;
			imgBtn[num2].setImageBitmap(tempBtnImg[num2]);
			cardCheck1++;
			handler.postDelayed(timesForCard2, 500);
		}
	}

	/**
	 * Judges two face-up cards. A pair leaves the board and scores; it bumps user_check here and
	 * GameT bumps it again, so the finder keeps the turn. A miss is covered again and GameT passes
	 * the turn. The last pair ends the game: as in SinglePlay, the side holding the turn then
	 * wins.
	 */
	private void judgeCards(int a, int b, boolean mine) {
		if (tempBtnImg[a] == tempBtnImg[b]) {
			imgBtn[a].setVisibility(View.INVISIBLE);
			imgBtn[b].setVisibility(View.INVISIBLE);
			setSound(mp2);
			setVibe(vibe, 500);
			user_check++;
			conditionOfOver--;
			if (mine) {
				matchCount01++;
			} else {
				matchCount02++;
			}
			SetScoreText();
		} else {
			imgBtn[a].setImageBitmap(scaledCover);
			imgBtn[b].setImageBitmap(scaledCover);
		}
		GameT();

		if (conditionOfOver == 0) {
			End_chk = true;
			timeHandler.removeCallbacks(timesForCount);
			waitDialog.show();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					waitDialog.dismiss();
					if (!leave_chk) {
						if (turnUser == 0) {
							winDialog();
						} else {
							gameloseDialog();
						}
					}
				}
			}, 2200);
		}
	}

	/**
	 * Passes the turn: resets the clock to 15, clears both players' flip counters and moves
	 * user_check on by one.
	 */
	private void GameT() {
		timeHandler.removeCallbacks(timesForCount);
		time = 15;
		cardCheck = 0;
		cardCheck1 = 0;
		user_check++;
		timeHandler.post(timesForCount);
		showTurn();
		MyService.isGameT = false;
	}

	/**
	 * user_check parity decides whose turn it is: even is the "Server"'s, odd the "client"'s.
	 * turnUser 0 (taps allowed) is mine, 1 the other phone's.
	 */
	private void showTurn() {
		if ((user_check % 2 == 0) == tcp.equals("Server")) {
			turnUser = 0;
			touchOk = true;
			txtUser01.setBackgroundResource(R.drawable.game_bt_name_02);
			txtUser02.setBackgroundResource(R.drawable.game_bt_name_01);
		} else {
			turnUser = 1;
			touchOk = false;
			txtUser01.setBackgroundResource(R.drawable.game_bt_name_01);
			txtUser02.setBackgroundResource(R.drawable.game_bt_name_02);
		}
	}

	private void winDialog() {
		leave_chk = true;

		// The win streak changes only in a random match: a win adds one, a loss resets it.
		int consecutiveVictories = preference.getInt("Victory", 0);
		if (MyService._isRandom == true) {
			CVEdit.putInt("Victory", ++consecutiveVictories);
			CVEdit.commit();
			try {
				tcpconnect.println("+W/" + MyPhoneNumber);
			} catch (Exception e) {
			}
		}
		sendEnd();

		final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_win);
		TextView tv = (TextView) dialog.findViewById(R.id.win_tv);

		if (MyService._isRandom == true) {
			// Streaks of 3, 7 and 10 animate the background through 2, 4 and 7 frames.
			winLayout = (LinearLayout) dialog.findViewById(R.id.win_layout);
			winBG = 0;
			if (consecutiveVictories == 3) {
				winFrame = R.drawable.bg_win;
				winFrames = 2;
			} else if (consecutiveVictories == 7) {
				winFrame = R.drawable.bg_win_3d;
				winFrames = 4;
			} else if (consecutiveVictories == 10) {
				winFrame = R.drawable.bg_web;
				winFrames = 7;
			} else if (consecutiveVictories != 1) {
				tv.setText(consecutiveVictories + " Consecutive Victories!");
			}
			if (winFrames > 0) {
				handler.post(winAnimation);
			}
		}

		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		Button bingo_btn = (Button) dialog.findViewById(R.id.bingo_btn);
		bingo_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				goMenu();
			}
		});

		dialog.show();
	}

	public void gameloseDialog() {
		leave_chk = true;
		sendEnd();
		if (MyService._isRandom == true) {
			CVEdit.putInt("Victory", 0);
			CVEdit.commit();
			try {
				tcpconnect.println("+L/" + MyPhoneNumber);
			} catch (Exception e) {
			}
		}

		gameLostDialog = new Dialog(this, R.style.Theme_dialog);
		gameLostDialog.setContentView(R.layout.dialog_lose);
		gameLostDialog.setCancelable(false);
		gameLostDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		Button lose_btn = (Button) gameLostDialog.findViewById(R.id.lose_btn);
		lose_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gameLostDialog.dismiss();
				goMenu();
			}
		});
		gameLostDialog.show();
	}

	public void quitMsgDialog() {
		quitDialog = new Dialog(this, R.style.Theme_dialog);
		quitDialog.setContentView(R.layout.dialog_quit);
		quitDialog.setCancelable(false);
		quitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		TextView quitmsg = (TextView) quitDialog.findViewById(R.id.UserName);
		quitmsg.setText(enemyUser);

		Button quitimgbtn = (Button) quitDialog.findViewById(R.id.quit_btn);
		quitimgbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				quitDialog.dismiss();
				goMenu();
			}
		});
		quitDialog.show();
	}

	public void DisconnectMsgDialog(String username) {
		disconnectDialog = new Dialog(this, R.style.Theme_dialog);
		disconnectDialog.setContentView(R.layout.dialog_disconnect);
		disconnectDialog.setCancelable(false);
		disconnectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		TextView dismsg = (TextView) disconnectDialog.findViewById(R.id.disUserName);
		dismsg.setText(username + " is disconnect");

		Button dis_btn = (Button) disconnectDialog.findViewById(R.id.dis_btn);
		dis_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				disconnectDialog.dismiss();
				goMenu();
			}
		});
		disconnectDialog.show();
	}

	public String NameSearch(String PhoneNumber) {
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
	 * Opening countdown with the faces showing (covered already in blind mode). At 0 the cards
	 * are covered, taps are wired, and the clock and the move queue start with the "Server"'s turn.
	 */
	private Runnable timesForOpen = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(timesForOpen, 1000);
			startTime--;

			openCount.setImageBitmap(startcountTime[startTime]);
			setSound(beep1);

			if (startTime == 0) {
				handler.removeCallbacks(timesForOpen);
				openCount.setVisibility(View.INVISIBLE);
				createCardCover();
				listener();
				setSound(beep2);
				showTurn();
				timeHandler.post(timesForCount);
				handler.post(GameDataProcessor);
			}
		}
	};

	private Runnable timesForCard = new Runnable() {
		@Override
		public void run() {
			judgeCards(indexA, indexB, true);
		}
	};

	private Runnable timesForCard2 = new Runnable() {
		@Override
		public void run() {
			judgeCards(num1, num2, false);
		}
	};

	/**
	 * Turn clock, ticking once a second from 15; the image shows countTime[time - 5]. When time
	 * reaches 5 in my turn, a single face-up card is covered and the turn passes with a T entry.
	 */
	private Runnable timesForCount = new Runnable() {
		@Override
		public void run() {
			timeHandler.postDelayed(timesForCount, 1000);

			if (time > 0) {
				time--;
				if (time - 5 > -1) {
					imgVwTimeCount.setImageBitmap(countTime[time - 5]);
				}
			}

			if (time - 5 == 0 && touchOk) {
				touchOk = false;
				if (cardCheck == 1) {
					imgBtn[indexA].setImageBitmap(scaledCover);
				}
				sendGameData("T", -1);
				GameT();
			}
		}
	};

	private Runnable winAnimation = new Runnable() {
		@Override
		public void run() {
			winLayout.setBackgroundResource(winFrame + winBG);
			winBG = (winBG + 1) % winFrames;
			if (MyService._isRandom) {
				handler.postDelayed(winAnimation, 150);
			}
		}
	};

	/**
	 * Takes one of the other phone's moves off MyService.Data_Heap every 100 ms.
	 */
	private Runnable GameDataProcessor = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(GameDataProcessor, 100);

			if ("null".equals(MyService.Data_Heap[0])) {
				return;
			}
			ReadGameData(MyService.Data_Heap[0]);
			ShiftGameData();
		}
	};

	/**
	 * The other phone left the game (MyService.GameEnd_number is its number), or dropped ("dis:"
	 * and its number). Ignored once the game has ended or this phone is leaving.
	 */
	final BroadcastReceiver GameEnd = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("TEST", "Game GameEnd >> " + MyService.GameEnd_number);
			if (End_chk || leave_chk) {
				return;
			}
			leave_chk = true;
			timeHandler.removeCallbacks(timesForCount);
			handler.removeCallbacks(timesForCard2);
			if (MyService.GameEnd_number.startsWith("dis")) {
				DisconnectMsgDialog(enemyUser);
			} else {
				quitMsgDialog();
			}
		}
	};
}
