/*
 * Runs the screen where the player picks a contact to invite, or a random opponent, for a
 * networked card-matching game, then launches the game as host or client. Touch handlers on the
 * start and refresh buttons send text commands through the shared TCPClient. Replies arrive as
 * broadcasts: the receivers are registered in onResume and removed in onDestroy. The receivers
 * update flags and post numbered messages to mHandler, which changes dialogs or starts the next
 * activity. Background threads and two self-reposting Runnables run the countdowns. Much of the
 * session state is shared through static fields of MyService, such as invite_number, isNil,
 * Out_number and the random-match numbers.
 */
package com.quaroto.matchcard;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Activity that lists connected contacts and runs the invite, accept, reject and random-match
 * exchanges. The same instance flags (invite_chk, timer_end, waittime_chk, leave_chk, Invite_join)
 * are read by worker threads, broadcast receivers and mHandler. Any change to one of those flags
 * must keep all three sides consistent. It also implements the banner ad listener callbacks, which
 * only log.
 */
public final class ConnectList extends Activity implements CaulyAdViewListener {

	/**
	 * Static, so it outlives this instance. It is set back to true on every accept, decline or
	 * timeout path, and cleared in handler case 2 when an incoming invite is about to be shown.
	 */
	public static boolean nil_chk = true;
	/**
	 * Phone numbers taken from the "connector" intent extra. The refresh button empties it, and
	 * the PhoneBook receiver refills it from MyService.connect_number before listView rebuilds the
	 * rows from it.
	 */
	private List<String> Connector = null; // 연결목록
	/**
	 * Each entry has the form "name,number". Code elsewhere splits on the comma and uses index 0
	 * for the row label and index 1 for the number.
	 */
	private final List<String> ConnectorInfor = new ArrayList<String>(); // 목록 이름+전화번호
	/**
	 * A row click clears this list and then adds one Item, so after any click it holds exactly
	 * that row.
	 */
	private final List<Item> invite_users = new ArrayList<Item>(); // 목록에서 체크한 사용자
	private final List<String> player = new ArrayList<String>(); // 게임시작 버튼 누를 때 만들어지는 유저 데이터
	/**
	 * Every ViewHolder the adapter has inflated, including recycled ones. onScroll and row clicks
	 * walk this list to reset the check marks.
	 */
	ArrayList<ViewHolder> check = new ArrayList<ViewHolder>();
	/**
	 * Adapter positions that should show as checked. A row click leaves a single position here.
	 */
	public ArrayList<Integer> holder_check = new ArrayList<Integer>();
	private ArrayList<ViewHolder> holder;
	private String invite_user_list;
	private ListAdapter adapter;
	/**
	 * Holds "Server" while this device is the host of the pending game and null otherwise;
	 * onResume sets it back to null.
	 */
	public static String tcp = "";
	/**
	 * Card count from sendRand, in the range 1 to 99. It is shared statically and also passed to
	 * MyService.RandCard.
	 */
	static int card_size;
	/**
	 * 0 for normal and 1 for blind. It comes from the "Blind" preference and is sent as the last
	 * field of the invite command.
	 */
	private int _mode;

	private int[] sound_correct;

	private final boolean paidVersion = MyService.paidVersion;
	private PaidVersionDialog paidDialog;
	private Dialog dialog; // 초대 받는 다이얼로그
	private Dialog waitdialog; // 초대 대기 다이얼로그
	private Dialog rejectDialog; // 초대 거절 다이얼로그
	private Dialog playdialog;
	private Dialog disconnect; // 연결끊겼을때

	private TextView inviteCounter;
	private ProgressBar inviteTime;

	/**
	 * 0 means no answer yet, 1 means a Join broadcast arrived, 2 means a Reject arrived. WaitTime
	 * polls this value to decide between messages 7 and 8.
	 */
	public int Invite_join = 0;

	private Button bt_start;
	private Button bt_refresh;

	private TCPClient tcpconnect;

	private Intent intent;

	private float effect_vol;

	/**
	 * These flags are also read by the DialogTime and WaitTime threads. Each of those loops runs
	 * only while timer_end is true and waittime_chk is false, so either flag can stop them.
	 */
	private boolean dial_chk = false;
	private boolean timer_chk = false;
	private boolean waittime_chk = true;
	private boolean timer_end = true;
	/**
	 * True while the screen is idle. Both buttons act only when it is set, and it is cleared while
	 * an invite is incoming or being handled.
	 */
	private boolean invite_chk = true;
	private boolean join_chk = false;
	/**
	 * True while leaving the screen should tell the server we quit. onUserLeaveHint then sends
	 * "+N/", and onPause/onDestroy clear MyService.isGame.
	 */
	private boolean leave_chk = false;

	TextView emptyTXT;

	/**
	 * Seconds left to answer an incoming invite. DialogTime counts it down once per second, and
	 * the Invite receiver resets it to 20.
	 */
	private int time = 20;
	/**
	 * Seconds WaitTime waits for the invitee's answer before it returns to the main menu.
	 */
	private int wait_time = 25;

	private boolean[] mCheckedState;
	private PhoneBookData pbData;
	private Contact contact;

	private WaitTime wt = null;

	/**
	 * Blocks repeated refresh taps. It is cleared when a refresh request is sent and set again
	 * only when the PhoneBook broadcast delivers the new list.
	 */
	private boolean bt_click_chk = true;

	private boolean waitrefreshtime_chk = true;
	private String InviteNumber;
	private int invite_user_list_cnt = 0;

	private int apiLevel = 0;
	private List<String> refresh_user_list = null;
	private ProgressDialog refreshdialog;

	/**
	 * One-shot guard: the first Join broadcast clears it, so later Join broadcasts cannot start a
	 * second game activity.
	 */
	private boolean Join_chk = true;
	/**
	 * Static reference to the last clicked row holder, cleared in onDestroy.
	 */
	private static ViewHolder vh;
	private ActManager actManager = ActManager.getInstance();
	private AlertDialog.Builder mdialog;
	private int mposition;
	private SoundPool soundpool;
	ArrayList<String> dataList;
	private int flag_check;
	private boolean random_chkchk = false;
	private int save_game_rule;
	private boolean vibrationFlag;

	// 배경
	private RelativeLayout friendsBG;

	Bitmap listImg;
	private ListView list;

	private int listWidth;
	private int listHeight;

	private boolean optBlind;

	private boolean bgAnimFlag;
	private boolean animThreadFlag;
	Bitmap bitmapOrigin;
	Bitmap bitmapChange;
	TextView winTXT;
	TextView loseTXT;
	Button blind;

	private ImageView listBg;

	/**
	 * Ticks left on SendingTimer for an outgoing invite. The timer gives up once it drops to -1,
	 * and only the reject dialog's button sets it back to 20.
	 */
	int SendingTimes = 20;

	private boolean Reject_chk = false;

	// 랜덤 매칭
	private int randomId;
	/**
	 * Seconds allowed for a random match before falling back to single play. Ramdom_times counts
	 * down from this value and is reset to it on reject or pause.
	 */
	int Ramdom_times_initialize = 30;
	int Ramdom_times = Ramdom_times_initialize;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The theme is applied before the content view is inflated, so the full-screen, no-title
		// style takes effect.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		tcpconnect = TCPClient.getInstance();
		pbData = PhoneBookData.getInstance(this);
		contact = Contact.getInstance(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_list);

		// Stays true while this screen exists; onDestroy sets it back to false.
		MyService.network = true;

		actManager.addActivity(this);

		mdialog = new AlertDialog.Builder(this);
		// Both Handlers are created here on the main thread, so SendingTimer and
		// Ramdom_SendingTime run on the UI thread and can touch dialogs directly.
		SendingHandler = new Handler();
		RamdomHandler = new Handler(); // 랜덤매칭

		if (MyService.bgm != null) {
			if (!MyService.bgm.isPlaying())
				MyService.bgm.start();
		}

		effect_vol = MyService.effect_vol;
		// Index 0 holds the check sound and index 1 the click sound. Taps play index 1 only when
		// MyService.optSound is on, at the volume read from MyService.effect_vol.
		soundpool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		sound_correct = new int[2];
		sound_correct[0] = soundpool.load(this, R.raw.check, 1);
		sound_correct[1] = soundpool.load(this, R.raw.click1, 1);

		// 배경 & 버튼
		friendsBG = (RelativeLayout) findViewById(R.id.friends_img_bg);
		bt_refresh = (Button) findViewById(R.id.refresh);
		bt_start = (Button) findViewById(R.id.friend_start);

		DisplayMetrics display = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(display);

		// The "Option" preferences hold the "Blind" flag. The toggle writes it, and onResume reads
		// it again to set _mode.
		final SharedPreferences pre = getSharedPreferences("Option", 0);
		final SharedPreferences.Editor pre_edit = pre.edit();
		optBlind = pre.getBoolean("Blind", false);

		winTXT = (TextView) findViewById(R.id.win);
		loseTXT = (TextView) findViewById(R.id.lose);
		blindTXT = (TextView) findViewById(R.id.mode);
		blindTXT.setVisibility(View.GONE);

		// 옵션>블라인드모드
		blind = (Button) findViewById(R.id.blind);

		if (optBlind) {
			blind.setBackgroundResource(R.drawable.blindon);
		} else {
			blind.setBackgroundResource(R.drawable.blindoff);
		}

		winTXT.setText("x " + MyService.win);
		loseTXT.setText("x " + MyService.lose);

		// The toggle flips the blind state in the button image, optBlind, _mode,
		// MyService.optBlind and the stored preference. It shows a mode label, and a short thread
		// posts message 13 after 2 seconds to hide that label.
		blind.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if (optBlind) {
					v.setBackgroundResource(R.drawable.blindoff);
					optBlind = false;
					_mode = 0;
					blindTXT.setText("Normal Mode");
					blindTXT.setVisibility(View.VISIBLE);
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (Exception e) {
							}
							mHandler.sendEmptyMessage(13);
						}
					}.start();
					MyService.optBlind = false;
					pre_edit.putBoolean("Blind", false);
					pre_edit.commit();
				} else {
					v.setBackgroundResource(R.drawable.blindon);
					MyService.optBlind = true;
					optBlind = true;
					_mode = 1;
					blindTXT.setText("Blind Mode");
					blindTXT.setVisibility(View.VISIBLE);
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (Exception e) {
							}
							mHandler.sendEmptyMessage(13);
						}
					}.start();
					pre_edit.putBoolean("Blind", true);
					pre_edit.commit();
				}
			}
		});

		// 리스트 배경
		listImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.friends_list);
		// The list background is scaled to full screen width and about 70% of the height. For
		// example, a 800-pixel-tall screen gives 800/2 + 800/5 = 400 + 160 = 560 pixels. listView
		// later sizes the ListView to exactly these dimensions.
		listImg = Bitmap
				.createScaledBitmap(listImg, display.widthPixels,
						(display.heightPixels / 2) + (display.heightPixels / 5),
						false);
		listWidth = listImg.getWidth();
		listHeight = listImg.getHeight();

		// 자동시작여부 & ConnectList(전화번호)
		final SharedPreferences gPref = getSharedPreferences("Game",
				Context.MODE_WORLD_READABLE);

		final boolean isAutoStart = gPref.getBoolean("game_set", true);

		// A fresh card count is drawn only when MyService.invite_chk is false. When it is true,
		// onResume takes over with the stored invite countdown instead.
		if (!MyService.invite_chk) {
			card_size = sendRand();
			MyService.RandCard(card_size);
		}

		Connector = getIntent().getStringArrayListExtra("connector");

		// On release, and only when idle and not already waiting, this listener locks both
		// buttons, empties every list, reloads the phone book and sends our contact numbers to the
		// server. The PhoneBook receiver later dismisses the progress dialog and unlocks the
		// buttons.
		bt_refresh.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View v, final MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundResource(R.drawable.bt_refresh_red);
				else if (event.getAction() == MotionEvent.ACTION_UP
						&& bt_click_chk) {
					if (invite_chk) {
						bt_click_chk = false;
						waitrefreshtime_chk = true;
						bt_start.setClickable(false);
						bt_refresh.setClickable(false);

						invite_users.clear();
						holder_check.clear();
						check.clear();
						ConnectorInfor.clear();
						// Connector is emptied in place, so the PhoneBook receiver can refill the
						// same list that listView reads.
						Connector.clear();
						dataList.clear();
						try {
							pbData.init(); // pbData값 초기화
							PhoneBookData.getInstance(ConnectList.this); // 전화번호값
																			// 가져옴.
							MyService.invite_number = null;
						} catch (Exception e) {
							Log.d("TEST",
									"Refresh Exception >> " + e.getMessage());
						}

						if (MyService.optSound)
							soundpool.play(sound_correct[1], effect_vol,
									effect_vol, 0, 0, 1);

						if (waitrefreshtime_chk) {
							refreshdialog = ProgressDialog.show(
									ConnectList.this, "Request UserList",
									"Please wait for few seconds...", true);
							// The request body is the phone book's outgoing number list as text.
							// The answer comes back asynchronously as the PhoneBook broadcast, not
							// from this call.
							try {
								tcpconnect.println(pbData.getSendPhoneNumber()
										.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					v.setBackgroundResource(R.drawable.bt_refresh);
				}
				// Returning false leaves the touch unconsumed, so normal click handling still sees
				// it.
				return false;
			}
		});

		// On release while idle, this listener reads the selection in invite_users and takes one
		// of three paths. It starts a random-match request, unlocks the buttons when zero or more
		// than one contact is checked, or sends an invite to exactly one contact.
		bt_start.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View v, final MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundResource(R.drawable.bt_start_red);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (invite_chk) {
						bt_start.setClickable(false);
						bt_refresh.setClickable(false);

						if (MyService.optSound)
							soundpool.play(sound_correct[1], effect_vol,
									effect_vol, 0, 0, 1);
						if (player != null)
							player.clear();

						// flag_check counts checked non-random rows. The loop stops early once the
						// first checked entry turns out to be the "Random Play" row.
						flag_check = 0;
						int size = invite_users.size(); // 전체 유저 숫자
						for (int i = 0; i < size; i++) {
							if (invite_users.get(i).checkFlag == true) {
								InviteNumber = invite_users.get(i).phoneBookData
										.split(",")[1];

								player.add(invite_users.get(i).phoneBookData);
								Log.d("ConnectList",
										"invite_users.get(i).phoneBookData : "
												+ invite_users.get(i).phoneBookData);
								Log.d("ConnectList", "InviteNumber : "
										+ InviteNumber);

								// Only player.get(0) is tested, so only the first checked entry
								// can trigger a random match.
								if (player.get(0) != null
										&& player.get(0).split(",")[0].toString()
												.equals("Random Play")) {
									random_chkchk = true;
									break;
								} else
									flag_check += 1;
							}
						}

						// The random-match request is "+SV/" followed by the rule, the fixed value
						// 1, our number and the blind flag (1 or 0), joined by colons. With rule 0
						// and blind off it reads "+SV/0:1:<own number>:0".
						if (random_chkchk) {
							MyService.invite_game_rule = save_game_rule;// 게임룰 전역변수로
							if (MyService.optBlind) {
								try {
									tcpconnect.println("+SV/"
											+ save_game_rule
											+ ":"
											+ 1
											+ ":"
											+ contact.getPhoneNumber()
											+ ":"
											+ 1); // save_game_rule=스위치값(게임
									// 규칙)
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								try {
									tcpconnect.println("+SV/" + save_game_rule
											+ ":" + 1 + ":"
											+ contact.getPhoneNumber() + ":"
											+ 0); // save_game_rule=스위치값(게임
									// 규칙)
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} else if (flag_check == 0) {
							bt_start.setClickable(true);
							bt_refresh.setClickable(true);
						} else if (flag_check > 1) { // 유저 번호를 초과로 체크했을때
							bt_start.setClickable(true);
							bt_refresh.setClickable(true);
						} else {

							// Background music is released rather than paused when an invite is
							// sent, and MyService.bgm is set to null so later checks skip it.
							if (MyService.bgm != null) {
								MyService.bgm.release();
								MyService.bgm = null;
							}

							// The invite goes out only when waittime_chk is true, meaning no
							// incoming-invite countdown is running. Otherwise the buttons are
							// simply unlocked again.
							if (waittime_chk) {
								Reject_chk = true;
								waitdialog = new Dialog(ConnectList.this,
										R.style.Theme_dialog);
								waitdialog.setContentView(R.layout.dialog_sendinvite); // 초대
								// 대기
								// 다이얼로그
								waitdialog.setCancelable(false);

								waitdialog.getWindow().setBackgroundDrawable(
										new ColorDrawable(0x0000FF00));

								waitdialog.show();

								leave_chk = true;
								// WaitTime polls for the answer, and SendingTimer starts the
								// 20-tick give-up countdown. Reject_chk, set above, makes that
								// countdown show the reject dialog when it expires.
								new WaitTime().start();
								SendingHandler.post(SendingTimer);

								size = invite_users.size();
								invite_user_list = "";
								invite_user_list_cnt = 0;
								// Builds a list in which each checked number is followed by a
								// colon, and counts them. For one checked row with number B, the
								// list becomes "B:" and the count becomes 1.
								for (int i = 0; i < size; i++) {
									if (invite_users.get(i).checkFlag == true) {
										invite_user_list = invite_user_list
												+ invite_users.get(i).phoneBookData
														.split(",")[1]
														.toString() + ":";
										Log.d("ConnectList",
												"invite_user_list : "
														+ invite_user_list);
										invite_user_list_cnt++;
									}
								}

								try {
									MyService.invite_number = contact
											.getPhoneNumber();
									// The card count is zero-padded to two digits. A count of 7
									// with one invitee B gives "+V/07:1:B:<own number>:<mode>",
									// while 12 gives "+V/12:...".
									if (card_size > 9) {
										tcpconnect.println("+V/" + card_size
												+ ":" + invite_user_list_cnt
												+ ":" + invite_user_list
												+ contact.getPhoneNumber() + ":"
												+ _mode);
									} else {
										tcpconnect.println("+V/0" + card_size
												+ ":" + invite_user_list_cnt
												+ ":" + invite_user_list
												+ contact.getPhoneNumber() + ":"
												+ _mode);
									}

								} catch (IOException e) {
									e.printStackTrace();
								}
								// Message 0 marks this device as the host when invite_number
								// equals our own number.
								mHandler.sendMessage(Message.obtain(mHandler,
										0));
							} else { // 초대중 게임 시작 하였을때
								bt_start.setClickable(true);
								bt_refresh.setClickable(true);
							}
						}
					}
					v.setBackgroundResource(R.drawable.bt_start);
				}
				return false;
			}
		});

		// The PaidVersionDialog is created only when MyService.paidVersion is false.
		if (!paidVersion)
			paidDialog = new PaidVersionDialog(this);

		emptyTXT = (TextView) findViewById(R.id.empty);

		bgAnimationEffect();
		listView();
		// The reject and playing dialogs are built ahead of time so that later isShowing checks
		// never meet null. PlayingMsgDialog replaces playdialog with a new instance.
		rejectDialog = new Dialog(this, R.style.Theme_dialog); // 거절된
																// 다이얼로그를
																// 만들어둠.
		rejectDialog.setContentView(R.layout.dialog_reject);
		playdialog = new Dialog(this, R.style.Theme_dialog); // 게임중 다이얼로그를 만들어둠.
		playdialog.setContentView(R.layout.dialog_gameplaying);

		TextView score_tv = (TextView) findViewById(R.id.score);
		score_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	// 배경 애니메이션 효과
	private void bgAnimationEffect() {
		// Both flags start true. The worker loop below runs until onDestroy clears animThreadFlag,
		// and bgAnimFlag picks which of the two frames to post.
		bgAnimFlag = true;
		animThreadFlag = true;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		opts.inPurgeable = true;
		opts.inDither = true;
		bitmapOrigin = BitmapFactory.decodeResource(getResources(),
				R.drawable.friendslist, opts);
		bitmapChange = BitmapFactory.decodeResource(getResources(),
				R.drawable.friendslist2, opts);

		final BitmapDrawable drawableBgOrigin = new BitmapDrawable(bitmapOrigin);
		final BitmapDrawable drawableBgChange = new BitmapDrawable(bitmapChange);

		// Every 500 ms the thread sends the current drawable to animHandler and then flips
		// bgAnimFlag. The background therefore alternates between the two images about twice a
		// second.
		new Thread() {
			public void run() {
				while (animThreadFlag) {
					Message handleMSG = animHandler.obtainMessage();

					if (bgAnimFlag) {
						handleMSG.obj = drawableBgOrigin;
					} else {
						handleMSG.obj = drawableBgChange;
					}
					animHandler.sendMessage(handleMSG);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (bgAnimFlag) {
						bgAnimFlag = false;
					} else {
						bgAnimFlag = true;
					}
				}
			}
		}.start();
	}

	/**
	 * Runs on the main thread, which is required because the worker thread may not touch the
	 * background view itself.
	 */
	Handler animHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			BitmapDrawable currentDrawable = (BitmapDrawable) msg.obj;
			friendsBG.setBackgroundDrawable(currentDrawable);
		}
	};

	/**
	 * Builds the rows from Connector. It keeps only numbers found in the phone book that are not
	 * our own number, and stores each as "name,number". The result is deduplicated with a HashSet
	 * and sorted, and a "Random Play,010" row always comes first. With no matching contacts, the
	 * random row is the only row and the empty-list text is shown.
	 */
	public void listView() {

		Hashtable<String, String> contactsList = pbData.getContactsList();
		// Each call appends to ConnectorInfor, so callers that rebuild the list (the PhoneBook
		// receiver and refresh) clear it first.
		for (String connector : Connector) {
			if (contactsList.containsKey(connector)
					&& !connector.equals(MyService.myPhoneNumber)) {

				ConnectorInfor.add(contactsList.get(connector) + "," + connector);
			}
		}

		DisplayMetrics display = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(display);

		// dataList is the list the adapter is given; clearing it here means it is filled only by
		// the branches below.
		dataList = new ArrayList(new HashSet(ConnectorInfor));
		dataList.clear();

		// Sorting strings of the form "name,number" orders rows by contact name first. Duplicate
		// pairs collapse in the HashSet.
		ArrayList<String> dataList2 = new ArrayList(new HashSet(ConnectorInfor));
		Collections.sort(dataList2);

		// The no-contacts branch replaces ConnectorInfor with just the random row, so the adapter
		// has exactly one entry.
		if (dataList2.size() <= 0) {
			emptyTXT.setVisibility(View.VISIBLE);
			ConnectorInfor.clear();
			ConnectorInfor.add("Random Play,010");
			dataList.addAll(ConnectorInfor);

			Log.d("TEST", "ConnectorInfor >> " + ConnectorInfor);
			Log.d("TEST", "dataList >> " + dataList);
		} else {
			emptyTXT.setVisibility(View.GONE);
			dataList.add("Random Play,010");
			dataList.addAll(dataList2);
		}

		// A new adapter is created on every rebuild, which also resizes mCheckedState to the new
		// row count.
		adapter = new ListAdapter(this, R.layout.listview, dataList);
		list = (ListView) findViewById(R.id.list);
		ViewGroup.LayoutParams param = list.getLayoutParams();
		param.width = listWidth;
		param.height = listHeight;
		list.setLayoutParams(param);
		// Top and bottom padding scale with screen height; an 800-pixel screen gives 26 pixels on
		// top and 80 at the bottom.
		list.setPadding(20, display.heightPixels / 30, 20, display.heightPixels / 10);
		list.setAdapter(adapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Rows are recycled while scrolling, so a reused CheckedTextView would otherwise keep its
		// old mark. onScroll re-applies the marks from holder_check to every known holder.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean flag = false;

			@Override
			public void onScrollStateChanged(final AbsListView view,
					final int scrollState) {
			}

			@Override
			public void onScroll(final AbsListView view,
					final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
				try {
					for (int i = 0; i < check.size(); i++) {
						if (holder_check.contains(check.get(i).position)) {
							check.get(i).ch.setChecked(true);
						} else {
							check.get(i).ch.setChecked(false);
						}
					}
				} catch (Exception e) {
					Log.d("TEST", "onScroll Exception >> " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Back is consumed: it flags MyService.ConnectBack_chk, opens MainMenu and finishes this
	 * screen. Other keys fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyService.ConnectBack_chk = true;

			Intent intent = new Intent(ConnectList.this, MainMenu.class);
			startActivity(intent);
			finish();
		} else
			return super.onKeyDown(keyCode, event);
		return true;
	}

	/**
	 * Runs when the user leaves through Home or a similar action. While leave_chk is set, an
	 * invite exchange is in progress, so this tells the server with "+N/<invite number>:<own
	 * number>" and cancels notification 5990.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// 나의 상태를 보내는 부분
		Log.d("TEST", "ConnectList onUserLeaveHint");
		if (leave_chk) {
			MyService.ConnectDestroy_chk = true;
			MyService.isNil_chk = true;

			try {
				MyService.isGame = false;
				tcpconnect.println("+N/" + MyService.invite_number + ":"
						+ contact.getPhoneNumber());

				Log.d("TEST", "onUser >> +N/" + MyService.invite_number + ":"
						+ contact.getPhoneNumber());

			} catch (IOException e) {
				e.printStackTrace();
			}
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(5990);
		}
	}

	/**
	 * Dismisses every dialog that is showing. If a random match is pending, it sends the "+SN/"
	 * cancel, resets the random countdown and finishes, because a random search is not kept across
	 * a pause.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		Log.d("TEST", "ConnectList onPause");

		if (MyService.bgm != null)
			MyService.bgm.pause();

		if (rejectDialog != null && rejectDialog.isShowing()) {
			rejectDialog.dismiss();
		}
		if (waitdialog != null && waitdialog.isShowing()) {
			waitdialog.dismiss();
			waitdialog = null;
		}
		if (playdialog != null && playdialog.isShowing()) {
			playdialog.dismiss();
		}
		if (disconnect != null && disconnect.isShowing()) {
			disconnect.dismiss();
			disconnect = null;
		}

		if (leave_chk) {
			MyService.isGame = false;
			MyService.isNil_chk = true;
		}

		if (ramdom_chk) {
			try {
				tcpconnect.println("+SN/" + contact.getPhoneNumber());
			} catch (IOException e) {
				e.printStackTrace();
			}
			Ramdom_times = Ramdom_times_initialize;
			finish();
		}
	}

	/**
	 * Stops the worker loops by clearing their flags, unregisters the receivers, recycles the
	 * bitmaps and removes both timer callbacks. It then dismisses any dialogs and sets
	 * MyService.network back to false.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d("TEST", "C.L onDestroy");

		if (leave_chk)
			MyService.isGame = false;

		MyService.ConnectDestroy_chk = true;
		// timer_end=false ends DialogTime and WaitTime, animThreadFlag=false ends the background
		// loop, and ramdom_chk=false ends the random animation thread.
		timer_end = false;
		waittime_chk = true;
		animThreadFlag = false;
		ramdom_chk = false;

		unRegisterReceiver();

		BitmapRecycle();

		SendingHandler.removeCallbacks(SendingTimer); // sendingTimeHandler에
		// 포함된 스케줄링을
		// 모두 해제 시킴
		RamdomHandler.removeCallbacks(Ramdom_SendingTime);
		check = null;
		// mCheckedState is sized by the adapter constructor, so this loop depends on listView
		// having run in onCreate.
		for (int i = 0; i < mCheckedState.length; i++) {
			mCheckedState[i] = false;
		}
		vh = null;
		actManager.removeActivity(this);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		if (rejectDialog != null && rejectDialog.isShowing()) {
			rejectDialog.dismiss();
			rejectDialog = null;
		}
		if (waitdialog != null && waitdialog.isShowing()) {
			waitdialog.dismiss();
			waitdialog = null;
		}
		if (playdialog != null && playdialog.isShowing()) {
			playdialog.dismiss();
			playdialog = null;
		}
		if (disconnect != null && disconnect.isShowing()) {
			disconnect.dismiss();
			disconnect = null;
		}
		MyService.network = false;
		finish();
	}

	private void unRegisterReceiver() {
		// Build.VERSION.SDK is the API level as a string, parsed here into a number.
		apiLevel = Integer.parseInt(Build.VERSION.SDK);
		// On API 7 and later, IllegalArgumentException (raised for a receiver that is not
		// registered) is caught. Once one call throws, the receivers after it in this block are
		// skipped.
		if (apiLevel >= 7) {
			try {
				unregisterReceiver(Invite);
				unregisterReceiver(Join);
				unregisterReceiver(Reject);
				unregisterReceiver(ConnectionError);
				unregisterReceiver(PhoneBook);
				unregisterReceiver(nil);
				unregisterReceiver(Ramdom);
				unregisterReceiver(Ramdom_Join);
				unregisterReceiver(Ramdom_Reject);
			} catch (IllegalArgumentException e) {
			}
		} else {
			unregisterReceiver(Invite);
			unregisterReceiver(Join);
			unregisterReceiver(Reject);
			unregisterReceiver(ConnectionError);
			unregisterReceiver(PhoneBook);
			unregisterReceiver(nil);
			unregisterReceiver(Ramdom);
			unregisterReceiver(Ramdom_Join);
			unregisterReceiver(Ramdom_Reject);
		}

	}

	/**
	 * Reloads the blind mode, clears tcp and resumes music. It also restarts the incoming-invite
	 * countdown when one is pending, then registers the nine receivers, each on its own action
	 * string.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TEST", "ConnetList onResume");

		final SharedPreferences pre = getSharedPreferences("Option", 0);
		_optmode = pre.getBoolean("Blind", false);
		if (_optmode) {
			_mode = 1;
		} else {
			_mode = 0;
		}

		MyService.ConnectDestroy_chk = false;
		tcp = null;

		if (MyService.bgm != null) {
			if (!MyService.bgm.isPlaying())
				MyService.bgm.start();
		}

		// A pending invite stored in MyService resumes its countdown from
		// MyService.NotiSendingTimes instead of 20. Message 2 then decides whether to show the
		// invite dialog.
		if (MyService.invite_chk) {
			try {
				timer_end = true;
				waittime_chk = false;
				time = MyService.NotiSendingTimes;
				mHandler.sendEmptyMessage(2);
			} catch (Exception e) {
			}
		}

		// These registrations are undone only in unRegisterReceiver, called from onDestroy.
		IntentFilter inviteFilter = new IntentFilter();
		inviteFilter.addAction("com.quaroto.matchcardnetwork.Invite");
		registerReceiver(Invite, inviteFilter);

		IntentFilter joinFilter = new IntentFilter();
		joinFilter.addAction("com.quaroto.matchcardnetwork.Join");
		registerReceiver(Join, joinFilter);

		IntentFilter connectionerror = new IntentFilter();
		connectionerror
				.addAction("com.quaroto.matchcardnetwork.ConnectionError");
		registerReceiver(ConnectionError, connectionerror);

		IntentFilter rejecttFilter = new IntentFilter();
		rejecttFilter.addAction("com.quaroto.matchcardnetwork.Reject");
		registerReceiver(Reject, rejecttFilter);

		IntentFilter phonebookFilter = new IntentFilter();
		phonebookFilter.addAction("com.quaroto.matchcardnetwork.PhoneBook");
		registerReceiver(PhoneBook, phonebookFilter);

		IntentFilter nilFilter = new IntentFilter();
		nilFilter.addAction("com.quaroto.matchcardnetwork.nil");
		registerReceiver(nil, nilFilter);

		IntentFilter ramdom1Filter = new IntentFilter();
		ramdom1Filter.addAction("com.quaroto.matchcardnetwork.ramdom_join");
		registerReceiver(Ramdom_Join, ramdom1Filter);

		IntentFilter ramdom2Filter = new IntentFilter();
		ramdom2Filter.addAction("com.quaroto.matchcardnetwork.ramdom_reject");
		registerReceiver(Ramdom_Reject, ramdom2Filter);

		IntentFilter ramException = new IntentFilter();
		ramException.addAction("com.quaroto.matchcardnetwork.ramdom");
		registerReceiver(Ramdom, ramException);
	}

	/**
	 * Shows the connection-error alert only for type "T". The alert's OK button finishes this
	 * screen, and any other type leaves the builder configured but not shown.
	 */
	public void mDialog(final String type) {
		mdialog.setTitle("Network Connection Error");
		mdialog.setIcon(R.drawable.match_net_icon_73);
		mdialog.setCancelable(false);
		mdialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface arg0, final int arg1) {
				finish();
			}
		});
		if (type.equals("T")) {
			mdialog.setMessage("Please check the network connection.");
			mdialog.show();
		}
	}

	/**
	 * Asks for up to 50 running services and starts MyService only when none of them has the class
	 * name "com.quaroto.matchcard.MyService".
	 */
	private void startService() {
		// 서비스 실행중 여부
		String runningMyService = "com.quaroto.matchcard.MyService";

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> rs = am
				.getRunningServices(50);
		// 서비스 실행용 Intent 생성
		intent = new Intent(this, MyService.class);

		Boolean isServiceRunning = true;
		for (int i = 0; i < rs.size(); i++) {
			ActivityManager.RunningServiceInfo rsi = rs.get(i);
			if (runningMyService.equals(rsi.service.getClassName()))
				isServiceRunning = false;
		}
		if (isServiceRunning)
			startService(intent);
	}

	/**
	 * Returns the contact name stored for the number when the phone book has it. Otherwise it
	 * returns whatever MyService.Name gives for that number.
	 */
	public String NameSearch(final String PhoneNumber) {

		final Hashtable<String, String> contactsList = pbData.getContactsList();

		String result;

		if (contactsList.containsKey(PhoneNumber))
			result = contactsList.get(PhoneNumber);
		else
			result = MyService.Name(PhoneNumber);
		return result;
	}

	/**
	 * Shows the incoming-invite dialog for the given number and starts DialogTime. The flags set
	 * first mark the screen busy (invite_chk false) and make the countdown loop eligible to run
	 * (waittime_chk false).
	 */
	protected void inviteMsg(final String invite_number) { // 초대 받는 다이얼로그
		MyService.invite_number_save = invite_number;
		invite_chk = false;
		timer_chk = true;
		waittime_chk = false;
		leave_chk = true;
		dial_chk = true;
		if (waitdialog != null) {
			waitdialog.dismiss();
		}
		// A new dialog is created on every invite, and the field is overwritten, so only the
		// latest one can be dismissed through it.
		dialog = new Dialog(this, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_invite);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(0x0000FF00));
		dialog.setCancelable(false);
		final TextView invitee = (TextView) dialog.findViewById(R.id.invitee);
		invitee.setText(NameSearch(invite_number));

		final Button yes = (Button) dialog.findViewById(R.id.yes);
		final Button no = (Button) dialog.findViewById(R.id.no);

		inviteTime = (ProgressBar) dialog.findViewById(R.id.invite_time);
		inviteCounter = (TextView) dialog.findViewById(R.id.invite_counter);

		// Accepting resets the busy flags, copies the saved inviter into invite_number and sends
		// "+J/<inviter>:<own number>". Message 3 then opens the game as client.
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				try {
					nil_chk = true;
					MyService.invite_chk = false;
					MyService.isNil_chk = true;
					leave_chk = false;
					invite_chk = true;
					// timer_end=false stops the DialogTime loop before message 3 switches screens.
					timer_end = false;
					waittime_chk = true;
					Log.d("ConnectList Invite YES", "+J/"
							+ MyService.invite_number_save + ":"
							+ contact.getPhoneNumber());
					MyService.invite_number = MyService.invite_number_save;
					tcpconnect.println("+J/" + MyService.invite_number_save
							+ ":" + contact.getPhoneNumber());
					mHandler.sendMessage(Message.obtain(mHandler, 3));

					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
							.cancel(5990);
				} catch (Exception e) {
					e.printStackTrace();
				}

				dialog.dismiss();
				dial_chk = false;
			}
		});

		// Declining resets the flags, unlocks the buttons and posts message 6, which sends "+N/",
		// stops SendingTimer and draws new cards.
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				try {
					nil_chk = true;
					MyService.invite_chk = false;
					MyService.isNil_chk = true;
					leave_chk = false;
					invite_chk = true;
					waittime_chk = true;
					bt_start.setClickable(true);
					bt_refresh.setClickable(true);

					timer_chk = false;
					mHandler.sendEmptyMessage(6);

					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
							.cancel(5990);
				} catch (Exception e) {
					e.printStackTrace();
				}

				dialog.dismiss();
				dial_chk = false;
			}
		});
		// The countdown thread is started before show(). Its first message 5 is handled on the
		// main thread after this method returns, so the dialog views already exist.
		new DialogTime().start();
		dialog.show();
	}

	/**
	 * Drives the invite dialog's countdown. Each pass posts message 5 to refresh the bar and
	 * label, sleeps a second and decrements time. When time reaches 0 it declines automatically
	 * through message 6.
	 */
	private final class DialogTime extends Thread { // 초대 받은 다이얼로그의 남은 시간
		@Override
		public void run() {
			// Starting from time = 20, the loop runs about 20 one-second steps. On the pass where
			// time is 0, it resets the flags and sends message 6, unless timer_end or waittime_chk
			// has already changed.
			while (timer_end && !waittime_chk) {
				mHandler.sendEmptyMessage(5);
				if (time > 0) {
					try {
						Log.d("TEST", "C.L DialTime >> " + String.valueOf(time));

						Thread.sleep(1000);
						time--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					Log.d("ConnectList DialogTime()",
							"================TIMER_LIST=============");
					Log.d("ConnectList DialogTime()", "time : " + time);
					Log.d("ConnectList DialogTime()",
							"====================================");
					// Timing out restores the idle state just as the No button does, so the screen
					// accepts new taps.
					nil_chk = true;

					MyService.invite_chk = false;
					waittime_chk = false;
					invite_chk = true;
					dial_chk = false;
					mHandler.sendEmptyMessage(6);

					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
							.cancel(5990);

					break;
				}
			}
		}
	}

	/**
	 * Polls once per second while an outgoing invite waits for an answer. A Join (Invite_join 1)
	 * posts message 7 to start hosting. A Reject (Invite_join 2) or the end of wait_time posts
	 * message 8, which returns to the main menu.
	 */
	private final class WaitTime extends Thread { // 초대 보낸 뒤 대기 시간
		@Override
		public void run() {
			while (timer_end && !waittime_chk) {

				// Checked before the countdown, so a Join that arrives during the last second
				// still starts the game.
				if (Invite_join == 1) {
					mHandler.sendEmptyMessage(7);
					break;
				}

				else if (wait_time > 0 && Invite_join != 2) {
					try {
						Thread.sleep(1000);
						Log.d("ConnectList ConnectList", " wait_time : "
								+ wait_time);
						wait_time--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					Log.d("ConnectList WaitTime()", " Invite_join : "
							+ Invite_join);
					Log.d("ConnectList WaitTime()", "my number : "
							+ contact.getPhoneNumber());
					Log.d("ConnectList WaitTime()",
							"MyService.invite_number : "
									+ MyService.invite_number);
					Log.d("ConnectList WaitTime()",
							"MyService.invite_number_save : "
									+ MyService.invite_number_save);
					Log.d("ConnectList WaitTime()", "wait_time : " + wait_time);
					System.out.println("\ufffd\ub586\u5a9b\ufffd1 :  " + wait_time);

					// Setting waittime_chk true after posting message 8 also keeps any other loop
					// guarded by it from running.
					mHandler.sendEmptyMessage(8);
					waittime_chk = true;

					break;
				}
			}
		}
	}

	/**
	 * All UI changes triggered from worker threads and broadcasts run here, on the main thread,
	 * selected by message number.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Case 0 prepares a host intent without starting it, when invite_number is our own
			// number and does not start with "nil". invite_number must be non-null and at least
			// three characters long here.
			case 0:
				if (MyService.invite_number.equals(contact.getPhoneNumber())
						&& !MyService.invite_number.substring(0, 3)
								.equals("nil")) {
					tcp = "Server";
					intent = new Intent(ConnectList.this, Game.class);
					intent.putExtra("Tcp", "Server");
				} else {
					tcp = null;
				}
				break;
			// Case 1 runs after a Join broadcast. The inviting device, whose own number is in
			// invite_number, starts Game with "Tcp"="Server" and finishes this screen.
			case 1:
				Log.d("ConnectList HANDLER",
						"ConnectList HANDLER 111 -- Join Join ");
				if (MyService.invite_number.equals(contact.getPhoneNumber())
						&& !MyService.invite_number.substring(0, 3)
								.equals("nil")) {
					tcp = "Server";
					intent = new Intent(ConnectList.this, Game.class);
					intent.putExtra("Tcp", "Server");

					startActivity(intent);
					finish();

					join_chk = true;
				} else {
					tcp = null;
				}
				break;
			// Case 2 handles a busy reply and pending invites. An invite_number longer than six
			// characters that starts with "nil", together with a known invite target, means that
			// target is in a game: the countdowns stop and the "is playing" dialog replaces
			// whatever dialog is showing. Any stored inviter in MyService.isNil is then shown in
			// an invite dialog.
			case 2:
				Log.d("TEST", "ConnectList HANDLER 222 -- nil ni");
				// The length check (more than 6) guarantees that substring(0, 3) can be taken. The
				// InviteNumber check ensures this device has sent an invite to show a name for.
				if (MyService.invite_number != null
						&& MyService.invite_number.length() > 6
						&& MyService.invite_number.substring(0, 3).equals(
								"nil") && InviteNumber != null) { // 연결확인
					Log.d("ConnectList HANDLER",
							"HANDLER 22  ?\ufffd\ufffd?\ufffd\ufffd\ufffd\u8adb?\ufffd\ufffd\ufffd? \ufffd\uad97\ufffd\uc5fa\ufffd\uc520 \u5bc3\ub6af?\ufffd\ufffd \u4ee5\ubb12?\ufffd\ufffd\u5ac4\uacd5\ufffd? \ufffd\uc812\ufffd\ub0fd \ufffd\ube1e\ufffd\ubefd\ufffd\uc4e3\ufffd\ube23");
					timer_end = false;
					waittime_chk = true;
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
					String tmp = "";
					tmp += InviteNumber.toString();
					Log.e("LIST", "tmp " + tmp);
					invite_chk = false;
					leave_chk = false;
					if (waitdialog != null && waitdialog.isShowing()) {
						waitdialog.dismiss();
						PlayingMsgDialog(tmp);
					} else if (rejectDialog.isShowing()) {
						rejectDialog.dismiss();
						PlayingMsgDialog(tmp);
					} else if (playdialog.isShowing()) {
						playdialog.dismiss();
						PlayingMsgDialog(tmp);
					} else {
						PlayingMsgDialog(tmp);
					}
				} else {
					Log.d("ConnectList HANDLER",
							"HANDLER 22 \ufffd\uaca2\ufffd\uc52a\ufffd\uc520\ufffd\ubf35\ufffd\ub4c3\u5a9b\ufffd ?\ufffd\ufffd?\ufffd\ufffd\ufffd\u745c\ufffd? \u8adb\uc3c6\ufffd?\ufffd\uc4e3\ufffd\ube23");
					Log.d("ConnectList HANDLER",
							"MyService.invite_number_save : "
									+ MyService.invite_number_save);
					invite_chk = true;
				}

				// MyService.isNil holds an inviter number, or "nil" when none is waiting. A
				// waiting inviter forces the screen back to idle so the invite can be shown.
				if (!MyService.isNil.equals("nil"))
					invite_chk = true;

				if (invite_chk && MyService.invite_number != null
						&& !MyService.invite_number.equals(contact.getPhoneNumber())) {
					nil_chk = false;
					timer_end = true;
					// The stored number is consumed: it becomes invite_number, its dialog is
					// shown, and isNil is set back to "nil" so the same invite is not shown twice.
					if (!MyService.isNil.equals("nil")) {
						MyService.invite_number = MyService.isNil;
						inviteMsg(MyService.invite_number);
						MyService.isNil = "nil";
					}
				}
				break;
			// Case 3 opens the game as client after we accept. FLAG_ACTIVITY_CLEAR_TOP clears any
			// activities above an existing Game instance in the task.
			case 3:
				intent = new Intent(ConnectList.this, Game.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("Tcp", "client");
				startActivity(intent);
				finish();
				break;
			case 4:
				listView();
				break;
			// Case 5 copies the shared countdown into the invite dialog's label and progress bar.
			// It depends on inviteMsg having assigned both views.
			case 5:
				inviteCounter.setText("Time Left : " + time + " sec");
				inviteTime.setProgress(time);
				break;
			// Case 6 declines or abandons an invite. It sends "+N/<invite number>:<own number>",
			// cancels the notification, stops SendingTimer and draws a new card count for the next
			// game.
			case 6:
				try {
					tcpconnect.println("+N/" + MyService.invite_number + ":"
							+ contact.getPhoneNumber());

					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
							.cancel(5990);
					SendingHandler.removeCallbacks(SendingTimer); // sendingTimeHandler에
																	// 포함된
																	// 스케줄링을 모두
																	// 해제 시킴
					card_size = sendRand();
					MyService.RandCard(card_size);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				Invite_join = 0;
				break;
			// Case 7 is WaitTime's join path. Invite_join is reset first so that a later wait
			// starts clean, and the host check is the same as in case 1.
			case 7:
				Log.d("ConnectList HANDLER", "7777");
				Invite_join = 0;
				if (MyService.invite_number.equals(contact.getPhoneNumber())
						&& !MyService.invite_number.substring(0, 3)
								.equals("nil")) {
					tcp = "Server";
					intent = new Intent(ConnectList.this, Game.class);
					intent.putExtra("Tcp", "Server");

					startActivity(intent);
					finish();
				} else {
					tcp = null;
				}
				break;
			// Case 8 is the no-answer or rejected path of WaitTime: it leaves for MainMenu.
			case 8:
				Log.d("ConnectList HANDLER", "8888");
				Log.d("ConnectList HANDLER", "my number : "
						+ contact.getPhoneNumber());

				Invite_join = 0;
				intent = new Intent(ConnectList.this, MainMenu.class);
				startActivity(intent);
				finish();
				break;
			case 9:
				intent = new Intent(ConnectList.this, MainMenu.class);
				startActivity(intent);
				finish();
				break;
			// Case 10 starts a random match. The device whose number equals
			// MyService.Ramdom_server hosts and the one equal to Ramdom_client joins, and both
			// store the server number in invite_number. A device that is neither does nothing.
			case 10:
				Log.d("my", "랜덤 조인");
				if (MyService.Ramdom_server.equals(contact.getPhoneNumber())) {
					tcp = "Server";
					if (waitdialog != null && waitdialog.isShowing())
						waitdialog.dismiss();
					MyService.invite_number = MyService.Ramdom_server;
					intent = new Intent(ConnectList.this, Game.class);
					intent.putExtra("Tcp", "Server");

					startActivity(intent);
					finish();
					join_chk = true;
				} else if (MyService.Ramdom_client.equals(contact
						.getPhoneNumber())) {
					MyService.invite_number = MyService.Ramdom_server;
					if (waitdialog != null && waitdialog.isShowing())
						waitdialog.dismiss();
					intent = new Intent(ConnectList.this, Game.class);
					intent.putExtra("Tcp", "client");

					startActivity(intent);
					finish();
				}
				break;
			case 11:
				Log.d("my", "랜덤 실패");

				break;
			// Case 12 draws one frame of the random-match animation, offset by randomId. If
			// waitdialog was dismissed and set to null, the exception is caught and only logged.
			case 12:
				try {
					// 랜덤매칭 애니메이션: 연속된 drawable 리소스 ID를 차례로 사용
					waitdialog.getWindow().setBackgroundDrawableResource(
							R.drawable.random_01 + randomId);
				} catch (Exception e) {
					Log.d("TEST", "C.L Random Exception >> " + e);
				}
				break;
			case 13:
				blindTXT.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Answers a refresh request. When MyService.connect_number is present, it dismisses the
	 * progress dialog, unlocks the buttons, copies the numbers into Connector and rebuilds the
	 * list, and only then sets bt_click_chk so refresh can be tapped again.
	 */
	final BroadcastReceiver PhoneBook = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			// 친구 받아오기
			Log.d("ConnectList PhoneBook PhoneBook PhoneBook",
					"===========================PHONEBOOK_LIST=====================");

			if (MyService.connect_number != null) {
				if (refreshdialog != null)
					refreshdialog.dismiss();
				waitrefreshtime_chk = false;
				bt_start.setClickable(true);
				bt_refresh.setClickable(true);
				// ConnectorInfor must be cleared before listView, which only appends to it.
				Connector.clear();
				ConnectorInfor.clear();

				final int size = MyService.connect_number.size();
				for (int i = 0; i < size; i++) {
					Connector.add(MyService.connect_number.get(i).toString());
				}

				listView();
				bt_click_chk = true;
			}
			Log.d("ConnectList PhoneBook PhoneBook PhoneBook",
					"=========================================================");
		}
	};

	/**
	 * Handles a rejection. Invite_join=2 makes a running WaitTime exit through message 8. The
	 * inviter's side closes the wait dialog and shows the reject dialog, while the invitee's side
	 * restores the idle state.
	 */
	final BroadcastReceiver Reject = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			// 거절부분
			Log.d("ConnectList Reject Reject Reject",
					"==========================REJECT_LIST=======================");
			Log.d("ConnectList Reject Reject Reject", "Invite_join : "
					+ Invite_join);
			Log.d("ConnectList Reject Reject Reject",
					"MyService.Out_number : " + MyService.Out_number);
			Log.d("ConnectList Reject Reject Reject",
					"=========================================================");

			Invite_join = 2;
			// invite_number equal to our own number means this device sent the invite.
			if (MyService.invite_number.equals(contact.getPhoneNumber())) {
				Log.d("ConnectList Reject Reject Reject",
						"==========================REJECT_\u8adb\u2479?\ufffd\ufffd=======================");
				Log.d("ConnectList Reject Reject Reject",
						"MyService.invite_number : " + MyService.invite_number
								+ " \n contact.getPhoneNumber() : "
								+ contact.getPhoneNumber());
				Log.d("ConnectList Reject Reject Reject",
						"MyService.Out_number.split(:)[0] : "
								+ MyService.Out_number.split(":")[0]);
				Log.d("ConnectList Reject Reject Reject",
						"=========================================================");

				if (waitdialog != null) {
					if (waitdialog.isShowing())
						waitdialog.dismiss();
				}
				// MyService.Out_number is colon-separated. When its first field is our own number,
				// the rejection is for our invite, and the reject dialog appears only while
				// Reject_chk is still set.
				if (contact.getPhoneNumber().equals(
						MyService.Out_number.split(":")[0])) {
					Invite_join = 0;

					if (waitdialog != null) {
						if (waitdialog.isShowing())
							waitdialog.dismiss();
					}

					if (Reject_chk) { // 임의의 유저에게 보냈을 경우
						rejectDialog();

						if (!rejectDialog.isShowing()) {
							rejectDialog.show();
							Log.d("TEST", "rejectDialog 1");
						}
					}
				} else if (MyService.Out_number.split(":")[0].equals("nil")) {
					Log.d("ConnectList Reject Reject Reject",
							"\u8adb\u2479?\ufffd\ufffd \u8e30\ub34a?\ufffd\ufffd\u5a9b\ufffd nil\ufffd\uc520\uf9ce\ufffd Main\ufffd\uc45d\u6fe1\ufffd \ufffd\uc195\uf9ce\ufffd \ufffd\uc7fe\ufffd\uc19a.");
				} else {
					MyService.Out_number.substring(0, 3).equals("dis");
				}

			} else {
				Log.d("ConnectList Reject Reject Reject",
						"=========================================================");
				Log.d("ConnectList Reject Reject Reject",
						"else else else else else else else else else else");
				Log.d("ConnectList Reject Reject Reject",
						"MyService.invite_number : " + MyService.invite_number
								+ " contact.getPhoneNumber() : "
								+ contact.getPhoneNumber());
				Log.d("ConnectList Reject Reject Reject",
						"=========================================================");

				// timer_end=false and waittime_chk=true stop DialogTime before its next tick, so
				// it cannot send a second decline.
				invite_chk = true;
				timer_end = false;
				waittime_chk = true;

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				if (!MyService.Out_number.substring(0, 3).equals("nil")
						&& !MyService.Out_number.substring(0, 3).equals("dis")
						&& !contact.getPhoneNumber().equals(
								MyService.Out_number.split(":")[0])) {
					contact.getPhoneNumber().equals(
							MyService.Out_number.split(":")[1]);
				}
				bt_start.setClickable(true);
				bt_refresh.setClickable(true);

			}

		}

	};

	/**
	 * On a lost connection it reconnects and makes sure MyService runs, unless MyService.exit_chk
	 * is set. In that case it only shows the error alert, whose OK finishes the screen.
	 */
	final BroadcastReceiver ConnectionError = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			Log.d("ConnectList Join Join Join",
					"===========================ConnectionError========================");
			if (!MyService.exit_chk) {
				try {

					tcpconnect.reconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
				startService();
			} else
				mDialog("T");
		}
	};

	/**
	 * An invite arrived: the screen turns busy, both countdowns restart at 20 and 25 seconds, and
	 * both buttons lock. Message 2 shows the invite only when invite_number is set and is not our
	 * own number.
	 */
	final BroadcastReceiver Invite = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			Log.d("ConnectList Invite Invite Invite",
					"==========================INVITE_LIST=======================");
			Log.d("ConnectList Invite Invite Invite", "Invite_join : "
					+ Invite_join);
			Log.d("ConnectList Invite Invite Invite",
					"MyService.invite_number : " + MyService.invite_number);
			if (MyService.invite_number != null)
				Log.d("ConnectList Invite Invite Invite", "MyService.invite_number.substring(0, 3) : "
						+ MyService.invite_number.substring(0, 3));
			Log.d("ConnectList Invite Invite Invite",
					"=========================================================");
			Invite_join = 0; // 초대를 받았을때
			invite_chk = false;
			timer_end = true;
			waittime_chk = false;
			time = 20;
			wait_time = 25;
			bt_refresh.setClickable(false);
			bt_start.setClickable(false);

			if (MyService.invite_number != null
					&& !MyService.invite_number.equals(contact.getPhoneNumber())) {
				Log.d("TEST", "Invite BoadCast");

				mHandler.sendMessage(Message.obtain(mHandler, 2));
			}
		}
	};

	/**
	 * Records the join for WaitTime (Invite_join=1). Message 1 is sent at most once per instance,
	 * guarded by Join_chk and join_chk.
	 */
	final BroadcastReceiver Join = new BroadcastReceiver() { // Broadcast에서
																// 값을 받고,
		// Handler를 통해 화면 전환시킴
		public void onReceive(final Context context, final Intent intent) { // 초대
																			// 수락
			Log.d("ConnectList Join Join Join",
					"===========================JOIN_LIST=======================");
			Log.d("ConnectList Join Join Join", "Invite_join : " + Invite_join);
			Log.d("ConnectList Join Join Join",
					"MyService.Incomming_number : "
							+ MyService.Incomming_number);
			Log.d("ConnectList Join Join Join",
					"contact.getPhoneNumber() : " + contact.getPhoneNumber());
			Log.d("ConnectList Join Join Join",
					"=========================================================");

			Invite_join = 1;
			if (Join_chk) {
				if (!join_chk) {
					Join_chk = false;
					leave_chk = false;
					mHandler.sendMessage(Message.obtain(mHandler, 1));
				}
			}
		}
	};

	/**
	 * Re-runs handler case 2, which either shows the "is playing" dialog or presents an inviter
	 * waiting in MyService.isNil.
	 */
	final BroadcastReceiver nil = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			// Handler발생 Broadcast 끊길때
			Log.d("TEST", "C.L nil Broadcast");
			mHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Adapter over "name,number" strings that shows the name and allows a single selection. A row
	 * click unchecks every known holder, checks the clicked one, and makes its entry the only Item
	 * in invite_users and the only position in holder_check.
	 */
	final class ListAdapter extends BaseAdapter implements
			android.view.View.OnClickListener {
		Context con;
		LayoutInflater inflater;
		int layout;
		List<String> phonebook = new ArrayList<String>();
		Context mContext;
		boolean flag;
		boolean button1 = false;

		/**
		 * Also replaces the activity's mCheckedState with an array sized to this list, so the
		 * array always matches the current row count.
		 */
		public ListAdapter(final Context con, final int layout,
				final List<String> connectorInfor) { // 현재 액티비티 자신을 전달하는 매개변수 con,
														// 전개할 xml 레이아웃지정하는 매개변수 layout,
			// 현재 액티비티가 가지고 있는
			// 리스트
			mCheckedState = new boolean[connectorInfor.size()];
			this.con = con;
			inflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layout = layout;
			phonebook = connectorInfor;
			mContext = con;
		}

		public int getCount() {
			return phonebook.size();
		}

		public Object getItem(final int position) {
			return phonebook.get(position);
		}

		public long getItemId(final int position) {
			return position;
		}

		/**
		 * Reuses convertView when possible. Only newly inflated views add their holder to check,
		 * so check ends up with one holder per distinct row view.
		 */
		public synchronized View getView(final int position, View convertView,
				final ViewGroup parent) { // position에 해당하는 주소를 찾아서 View로 전개한
			// 후 반환합니다.

			if (convertView == null) {
				// The holder stores the row position, which the click listener later uses to find
				// the entry; a recycled view gets the new position in the else branch.
				convertView = inflater.inflate(layout, parent, false);
				// 체크 동작을 위한 Holder 설정.
				final ViewHolder holder = new ViewHolder();
				holder.ch = (CheckedTextView) convertView
						.findViewById(R.id.checked);
				holder.ch.setText(phonebook.get(position).split(",")[0]);
				holder.position = position;

				convertView.setTag(holder);
				check.add(holder);
			} else {
				((ViewHolder) convertView.getTag()).ch.setText(phonebook.get(
						position).split(",")[0]);
				((ViewHolder) convertView.getTag()).position = position;
			}

			// A new listener is attached on every bind; it reads the position from the view's tag
			// at click time rather than capturing this call's position.
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					if (MyService.optSound)
						soundpool.play(sound_correct[1], effect_vol, effect_vol,
								0, 0, 1);
					Log.d("TEST", "check.size >> " + check.size());
					
					// Unchecking every holder first is what keeps the selection single: the screen
					// allows one invitee at a time.
					for (int i = 0; i < check.size(); i++) {
						check.get(i).ch.setChecked(false);
						check.get(i).phonenum = null;
					}
					flag = true;
					
					final ViewHolder holder = (ViewHolder) v.getTag();
					holder.ch.setChecked(true);
					holder.phonenum = phonebook.get(holder.position);
					vh = holder;
					invite_users.clear();
					mCheckedState[holder.position] = true;

					// holder_check keeps the selection across scrolling, because onScroll restores
					// marks from it rather than from the recycled views.
					holder_check.clear();
					holder_check.add(holder.position);

					Log.d("TEST",
							"check position >> " + holder.position
									+ " / holder_check >> "
									+ holder_check.get(0));

					invite_users.add(new Item(phonebook.get(holder.position),
							flag));
				}
			});

			return convertView; // 위 조건에 해당하는 convertView반환
		}

		private void oncheck() {

		}

		public void onClick(final View v) {
		}

	}

	/**
	 * Cached views for one list row: the check text, the row position it currently shows, and the
	 * selected entry, set on click and cleared on other clicks.
	 */
	private static class ViewHolder {
		public CheckedTextView ch;

		public int position;
		public String phonenum;
	}

	/**
	 * One selected row, storing the "name,number" text and whether it is checked. The start button
	 * reads only items whose checkFlag is true.
	 */
	private final class Item {
		boolean checkFlag;
		String phoneBookData;

		Item(final String _phoneBookData, final boolean _flag) {
			phoneBookData = _phoneBookData;
			checkFlag = _flag;
		}
	}

	/**
	 * Math.random()*100 truncates to 0..99, and adding 1 gives 1..100. The value 100 is moved down
	 * to 99, so results run from 1 to 99 and 99 is twice as likely as any other value.
	 */
	private int sendRand() {
		int rand = (int) (Math.random() * 100) + 1;
		if (rand == 100)
			rand--;
		return rand;
	}

	Handler SendingHandler;
	Handler RamdomHandler;

	/**
	 * Posted once immediately when an invite is sent, then reschedules itself every second.
	 * Starting from 20 it reaches -1 on the 21st run, about 20 seconds later. At that point it
	 * dismisses the wait dialog and, while Reject_chk is set, shows the reject dialog unless the
	 * playing dialog is up.
	 */
	private Runnable SendingTimer = new Runnable() {
		public void run() {

			// Rescheduling comes first, so the countdown keeps ticking until something calls
			// removeCallbacks, which rejectDialog and PlayingMsgDialog both do.
			SendingHandler.postDelayed(SendingTimer, 1000);
			SendingTimes--;

			Log.d("TEST", "ConnectList SendingTimes >> " + SendingTimes);

			if (SendingTimes <= -1) {
				Invite_join = 0;

				if (waitdialog != null) {
					if (waitdialog.isShowing())
						waitdialog.dismiss();
				}

				if (Reject_chk) { // 임의의 유저에게 보냈을 경우
					rejectDialog();

					if (!playdialog.isShowing() && !rejectDialog.isShowing()) {
						rejectDialog.show();
						Log.d("TEST", "rejectDialog 2");
					}
				}
			}
		}
	};

	/**
	 * The boolean tells a paid ad from a free one; both cases are only logged.
	 */
	@Override
	public void onReceiveAd(final CaulyAdView adView,
			final boolean isChargeableAd) {

		Log.e("List", "onReceiveAd");

		if (!isChargeableAd) // 빈 광고이면
			Log.e("CaulyExample", "free banner AD received.");
		else
			// 광고 수신 성공이면
			Log.e("CaulyExample", "normal banner AD received.");
	}

	@Override
	public void onFailedToReceiveAd(final CaulyAdView adView,
			final int errorCode, final String errorMsg) {
		Log.e("CaulyExample", "failed to receive banner AD.");
	}

	@Override
	public void onShowLandingScreen(final CaulyAdView adView) {
		Log.e("CaulyExample", "banner AD landing screen opened.");
	}

	@Override
	public void onCloseLandingScreen(final CaulyAdView adView) {
		Log.e("CaulyExample", "banner AD landing screen closed.");
		new Intent(this, ConnectList.class);
	}

	/**
	 * Prepares, but does not show, the reject dialog. While Reject_chk is set it sends the "+N/"
	 * abandon command once and clears the flag. It also stops SendingTimer so the countdown cannot
	 * fire again. The dialog's button resets SendingTimes to 20 and unlocks the buttons.
	 */
	private void rejectDialog() {

		Log.d("TEST", "rejectDialog");
		leave_chk = false;
		if (Reject_chk) {
			try {
				tcpconnect.println("+N/" + MyService.invite_number + ":"
						+ contact.getPhoneNumber());
			} catch (Exception e) {
			}
			Reject_chk = false;
		}

		SendingHandler.removeCallbacks(SendingTimer); // sendingTimeHandler에 포함된
														// 스케줄링을 모두 해제 시킴
		TextView reject_tv = (TextView) rejectDialog
				.findViewById(R.id.reject_tv);
		reject_tv.setText("Rejected or did not response.");
		Button reject_btn = (Button) rejectDialog.findViewById(R.id.reject_btn);
		reject_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				rejectDialog.dismiss();
				SendingTimes = 20;

				bt_start.setClickable(true);
				bt_refresh.setClickable(true);
			}
		});
		rejectDialog.setCancelable(false);

		rejectDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(0x0000FF00));

	}

	/**
	 * Stops SendingTimer and shows a new dialog naming the busy player, looked up through
	 * NameSearch. Its button returns the screen to idle and draws a new card count.
	 */
	public void PlayingMsgDialog(final String username) {

		Log.d("TEST", "PlayingMsgDialog");
		SendingHandler.removeCallbacks(SendingTimer); // sendingTimeHandler에 포함된
														// 스케줄링을 모두 해제 시킴

		playdialog = new Dialog(this, R.style.Theme_dialog);
		playdialog.setContentView(R.layout.dialog_gameplaying);
		playdialog.setCancelable(false);

		playdialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(0x0000FF00));

		TextView playmsg = (TextView) playdialog.findViewById(R.id.PlayUserName);
		playmsg.setText(NameSearch(username) + " is playing game.");
		Button play_btn = (Button) playdialog.findViewById(R.id.play_btn);
		play_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				invite_chk = true;
				bt_start.setClickable(true);
				bt_refresh.setClickable(true);
				card_size = sendRand();
				MyService.RandCard(card_size);
				playdialog.dismiss();
			}
		});
		playdialog.show();

	}

	/**
	 * Stops SendingTimer, builds a non-cancelable disconnect dialog and shows it. The button wired
	 * here opens MainMenu, finishes this screen and dismisses the dialog.
	 */
	public void disconnectMsgDialog() {
		SendingHandler.removeCallbacks(SendingTimer); // sendingTimeHandler에 포함된
														// 스케줄링을 모두 해제 시킴

		disconnect = new Dialog(this, R.style.Theme_dialog);
		disconnect.setContentView(R.layout.dialog_disconnect);
		disconnect.setCancelable(false);

		disconnect.getWindow().setBackgroundDrawable(
				new ColorDrawable(0x0000FF00));

		TextView disconnect_tv = (TextView) playdialog
				.findViewById(R.id.disUserName);
		disconnect_tv.setText("You quit game.");
		Button dis_btn = (Button) playdialog.findViewById(R.id.dis_btn);
		dis_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Intent intent = new Intent(ConnectList.this, MainMenu.class);
				startActivity(intent);
				finish();
				disconnect.dismiss();
			}
		});
		disconnect.show();
	}

	/**
	 * Shows the current MyService win and loss counts in a closable dialog built on demand.
	 */
	public void ScoreDialog() {
		final Dialog score_dialog = new Dialog(this, R.style.Theme_dialog);
		score_dialog.setContentView(R.layout.dialog_score);

		score_dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(0x0000FF00));
		TextView win_tv = (TextView) score_dialog.findViewById(R.id.winscore);
		TextView lose_tv = (TextView) score_dialog.findViewById(R.id.losescore);

		win_tv.setText("x " + MyService.win);
		lose_tv.setText("x " + MyService.lose);

		Button score_close = (Button) score_dialog
				.findViewById(R.id.score_close);
		score_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				score_dialog.dismiss();
			}
		});
		score_dialog.show();
	}

	public void onReloadxmlAdView(final View button) {
	}

	/**
	 * Frees the three bitmaps decoded in onCreate and bgAnimationEffect. It runs after
	 * animThreadFlag is cleared in onDestroy, and the fields are nulled so later code cannot reuse
	 * them.
	 */
	private void BitmapRecycle() {
		listImg.recycle();
		listImg = null;
		bitmapOrigin.recycle();
		bitmapOrigin = null;
		bitmapChange.recycle();
		bitmapChange = null;
	}

	// 랜덤 매칭
	TextView blindTXT;
	/**
	 * True while a random-match search is running. The animation thread loops on it, and onPause
	 * uses it to cancel the search.
	 */
	private boolean ramdom_chk = false;
	private boolean _optmode = false;

	/**
	 * A random opponent was found: the search flag is cleared, message 10 starts the game as host
	 * or client, the fallback timer stops, and "+SJ/<own number>" is sent.
	 */
	final BroadcastReceiver Ramdom_Join = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			Log.d("my", "랜덤매칭 조인");

			ramdom_chk = false;
			MyService._isRandom = true;

			mHandler.sendMessage(Message.obtain(mHandler, 10));

			RamdomHandler.removeCallbacks(Ramdom_SendingTime);

			try {
				tcpconnect.println("+SJ/" + contact.getPhoneNumber());
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * The random search failed: a new card count is drawn, the wait dialog closes, the fallback
	 * timer stops and is reset, and the buttons unlock.
	 */
	final BroadcastReceiver Ramdom_Reject = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			Log.d("my", "랜덤매칭 거절");

			ramdom_chk = false;

			card_size = sendRand();
			MyService.RandCard(card_size);

			if (waitdialog != null && waitdialog.isShowing())
				waitdialog.dismiss();

			RamdomHandler.removeCallbacks(Ramdom_SendingTime);

			bt_start.setClickable(true);
			bt_refresh.setClickable(true);
			Ramdom_times = Ramdom_times_initialize;

		}
	};
	/**
	 * Started by the Ramdom receiver. It reschedules itself every second and counts down from 30.
	 * When the count passes below zero, after about 30 seconds, it stops, launches single play
	 * (the blind variant when MyService.optBlind is set) and sends the "+SN/" cancel.
	 */
	private Runnable Ramdom_SendingTime = new Runnable() {

		public void run() {
			RamdomHandler.postDelayed(Ramdom_SendingTime, 1000);

			Ramdom_times--;

			if (Ramdom_times <= -1) {
				ramdom_chk = false;
				MyService._isRandom = true;

				Intent single;
				if (MyService.optBlind)
					single = new Intent(ConnectList.this, SinglePlayBlind.class);
				else
					single = new Intent(ConnectList.this, SinglePlay.class);

				startActivity(single);
				finish();
				
				// Removing the callback after it was rescheduled at the top stops the pending next
				// run.
				RamdomHandler.removeCallbacks(Ramdom_SendingTime);
				try {
					tcpconnect.println("+SN/" + contact.getPhoneNumber());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * The server accepted a random-match request. This shows the waiting dialog, starts the frame
	 * animation and the fallback timer, and hooks the cancel button to send "+SN/<own number>".
	 */
	final BroadcastReceiver Ramdom = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			ramdom_chk = true;
			random_chkchk = false;
			waitdialog = new Dialog(ConnectList.this, R.style.Theme_dialog);
			waitdialog.setContentView(R.layout.dialog_random); // 랜덤매칭 대기 다이얼로그
			waitdialog.setCancelable(false);

			// 투명한 배경바꾸기
			waitdialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0x0000FF00));

			waitdialog.show();

			// The animation thread posts message 12 every 350 ms and advances randomId, wrapping
			// it back to 0 once it reaches 7. It stops once ramdom_chk is false.
			randomId = 0;
			new Thread(){
				public void run(){
					while (ramdom_chk) {
						mHandler.sendEmptyMessage(12);
						randomId++;
						try {
							Thread.sleep(350);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (randomId >= 7)
							randomId = 0;
					}
				}
			}.start();

			final Button btn_cancel = (Button) waitdialog
					.findViewById(R.id.btn_randomcancel);

			// On release, cancel only sends "+SN/". The dialog closes when the server's answer
			// arrives as the Ramdom_Reject broadcast.
			btn_cancel.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						;
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						try {
							tcpconnect.println("+SN/"
									+ contact.getPhoneNumber());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					return false;
				}
			});
			// The countdown starts at once; Ramdom_Join or Ramdom_Reject removes it if the server
			// answers first.
			RamdomHandler.post(Ramdom_SendingTime);
		}
	};

}
