/*
 * Runs a single-player memory match against a computer opponent on a 6 by 5 grid of 30 card
 * buttons holding 15 pairs. onCreate seeds a Random and deals the faces, then AmuseThread shows
 * each card face-up and covers it again two seconds later. Once all 30 are covered, the parity of
 * user_check decides whether the player's taps or the computer hold the turn. The player's two
 * taps are judged by timesForCard. The computer's picks, chosen in flipCard from Fliped_Card and
 * Empty_Card, are queued as strings in Data_Heap, drained every 100 ms by GameDataProcessor and
 * judged by timesForCard2. timesForCount runs each turn's clock, GameT hands the turn over,
 * endCheck shows the result when conditionOfOver reaches zero, and dialogs, broadcasts and
 * TCPClient messages handle leaving the game.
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

public class AmusementGame extends Activity {
	/**
	 * One button per board slot. The slot index 0..29 is used everywhere as the card's identity,
	 * and lookups add the index to R.id.imgBtn1_1, so they rely on those layout ids being
	 * consecutive.
	 */
	private ImageButton[] imgBtn = new ImageButton[30];
	private Bitmap countTime[] = new Bitmap[11];
	/**
	 * Only entries 0 to 4 are filled, by createGameSetting; timesForOpen shows entry startTime as
	 * it counts down from 5.
	 */
	private Bitmap startcountTime[] = new Bitmap[11];
	/**
	 * Entries 0..14 hold the 15 chosen faces and entries 15..29 hold the same Bitmap objects
	 * again, so each face object sits in two entries.
	 */
	private Bitmap scaledCard[] = new Bitmap[30];
	/**
	 * Face of each slot. Pairs are detected by reference equality: slots dealt scaledCard[3] and
	 * scaledCard[18] hold one object, so tempBtnImg[a] == tempBtnImg[b] holds for the two slots of
	 * a pair.
	 */
	private Bitmap tempBtnImg[] = new Bitmap[30];
	private Boolean time_chk;
	/**
	 * First field of every queued move string; set to MyPhoneNumber before the computer's moves
	 * are queued.
	 */
	private String Room_Number;
	/**
	 * Second field of a queued move; the computer's moves carry "0000", which mHandler message 0
	 * compares against MyPhoneNumber.
	 */
	private String User_Number;
	/**
	 * Third field of a queued move: "P" is a card pick, while "E" and "T" take the other branches
	 * of ReadGameData.
	 */
	private String Room_Status;
	private String Bingo_Number;
	/**
	 * Fourth field of a queued move, the slot index of the pick as text.
	 */
	private String Bingo_Number_Compare;
	private String Turn_number;
	private String Turn_Compare;
	private String enemyUser;
	private HashMap<String, String> userPhoneBook;
	private ImageView imgVwCount1;
	private ImageView imgVwTimeCount;
	private ImageView openCount;
	private Random rand;
	private Vibrator vibe;
	private Contact contact;
	/**
	 * Copied from MyService in onCreate; sent in every +E/ message and used as Room_Number.
	 */
	public static String MyPhoneNumber;
	/**
	 * 100 Booleans whose first probabilty entries are true; CorrectCard reads one entry chosen at
	 * random.
	 */
	private Boolean[] table;
	private Intent intent;
	private Bitmap cover;
	private Bitmap scaledCover;
	private Bitmap card;
	private LinearLayout layout;
	private LinearLayout winLayout;
	private DisplayMetrics dm;
	private int startTime = 5;
	/**
	 * Pairs still on the board, starting at 15. Each match lowers it by one, zero ends the game
	 * through endCheck, and changeFlipedCardSize reads it to size the computer's memory.
	 */
	private byte conditionOfOver = 15;
	/**
	 * Ticks of timesForCard; the player's pair is judged on the fifth 100 ms tick. cardTime1 plays
	 * the same role for timesForCard2.
	 */
	private int cardTime = 0;
	private int cardTime1 = 0;
	/**
	 * Cards the player has turned this turn, 0 or 1. cardCheck1 counts the computer's picks in
	 * ExplorationButton. GameT resets both.
	 */
	private int cardCheck = 0;
	private int cardCheck1 = 0;
	/**
	 * Slots of the player's first and second card this turn.
	 */
	private int indexA, indexB;
	private int tempTime = 0;
	private int cardWidth,cardHeight;
	/**
	 * Slots of the computer's first and second card, as shown by ExplorationButton.
	 */
	private int num1,num2;
	/**
	 * Seed from sendRand, 1 to 99. The same seed always yields the same deal.
	 */
	private int random_size;
	/**
	 * Turn counter. Message 9 gives the turn to the player when it is even and to the computer
	 * when it is odd. A match adds 1 in the judging runnable and GameT adds another, so the same
	 * side keeps the turn; a miss adds only GameT's 1 and passes it.
	 */
	private int user_check = 0;
	private int nameMargin;
	private SharedPreferences preference;
	SharedPreferences.Editor CVEdit;
	private SharedPreferences _isSingle;
	SharedPreferences.Editor _isSingleEdit;
	MatchDataBase DB;
	
	public static String tcp=null;

	private Boolean ready_chk=true;
	private int ready_timer=10;
	private final int time_initialize=15;
	/**
	 * Seconds left in the current turn, reset to time_initialize by GameT. The Invite receiver and
	 * DialogTime also write and count this field for the invite countdown.
	 */
	private int time = time_initialize;
	private TextView txtUser01,txtScore01,txtUser02,txtScore02;
	/**
	 * True while taps on cards are handled; message 9 and ShiftGameData set it from the turn
	 * state.
	 */
	private Boolean touchOk=false;
	/**
	 * While set, taps are ignored; timesForWait clears it.
	 */
	private Boolean waitOk=false;
	private int waitTime=0;
	private int processorTime =0;
	/**
	 * Pairs matched by the player (01) and the computer (02); endCheck compares them.
	 */
	private int matchCount01=0;
	private int matchCount02=0;
	public int Level_Standard_Percent=0;
	/**
	 * How many of its two picks the computer has queued this turn, 0, 1 or 2. flipCard counts up
	 * from 0, and the timesForCount fallback fills in whichever picks are missing.
	 */
	private int Card_cnt = 0;
	private int selected_index =0;
	private int second_index =0;
	private int Stage_Percent[] = null;
	/**
	 * Pause lengths in ms. flipCard sleeps one entry chosen at random before each pick; with every
	 * entry 200, each pause is 200 ms.
	 */
	private int time_table[] = null;
	/**
	 * Five-slot FIFO of move strings "room:user:status:slot", where the string "null" marks a free
	 * slot. AddGameData fills the first free slot and ShiftGameData drops the head.
	 */
	public String Data_Heap[] =null;
	/**
	 * Preview progress: cards shown face-up so far, and cards covered again in _AmusementCoverCnt.
	 */
	private int _AmusementCnt=0;
	private int _AmusementCoverCnt = 0;
	/**
	 * Keeps the win-screen animation thread looping; onDestroy clears it.
	 */
	private boolean _AmusementFinale=true;
	
	private MediaPlayer beep1, beep2,mp1,mp2;
	private Boolean optSound,optVibe;
	private AlertDialog.Builder mdialog;
	private MediaPlayer mp;
		
	private TCPClient tcpconnect;
	private PhoneBookData pbData;
	String invite_name = "";
	int apiLevel=0;
	
	boolean Invite_msg_chk=false;
	private boolean Join_chk=true;//중복된 프로세스 제한하기 위한 변수.
	private boolean Game_Turn_time_chk=false;
	private boolean turn_chk =false;//the value to Turn()
	private boolean Game_Start_chk=true;
	private int Turn_count=0;
	private boolean timer_chk=false;
	private boolean isSleepThread = false;
	ProgressBar inviteTime;
	TextView inviteCounter;
	Dialog dialog; // InviteMsgBox
	private Dialog exitDialog;
	private Button exit_yes;
	private Button exit_no;
	Dialog quitDialog;
	Dialog connectionErrorDialog;
	Dialog disconnectDialog;
	Dialog gameLostDialog;
	
	private boolean Game_Turn_chk=false;//CHANGE  STATE OF TOUCHOK VALUE.
	private boolean Game_End_chk=false;//CHECK GAME STATE. 'E' show Dialog  only one time.
	private boolean End_chk=false;
	private boolean Game_Pause_chk=false;
	private boolean Game_Dialog_chk=true;//CHECK DIALOG.
	private boolean Game_Time_chk=true;
	private boolean Game_T_chk=false;
	private boolean dial_chk=false;
	private boolean invite_chk = true;
	
	private boolean winner_chk = false;
	/**
	 * Set once a win, loss, quit or connection dialog is up. It keeps a second result dialog from
	 * opening and makes onPause finish the activity.
	 */
	private boolean leave_chk = false;
	/**
	 * Seconds endCheck keeps polling. Turn sets it to 16 and GameT to 12, and endCheck stops
	 * itself when it counts down to zero.
	 */
	private int end_timer = 20;
	/**
	 * 0 on the player's turn, 1 on the computer's, set by message 9.
	 */
	private int turnUser = 0;
	private int winBG = 0;
	/**
	 * Number of recently seen slots the computer remembers; changeFlipedCardSize lowers it from 10
	 * to 6 as pairs are taken.
	 */
	private int FLIPED_CARD_SIZE = 10;
	private boolean isProcess = false;
	/**
	 * Set by the exit confirmation; stops timesForCard2.
	 */
	private boolean exit_chk = false;
	private ArrayList<Integer> Dingdong_Card = new ArrayList<Integer>();
	/**
	 * The computer's memory of recently turned slots, oldest first and newest last, each slot at
	 * most once.
	 */
	private ArrayList<Integer> Fliped_Card = new ArrayList<Integer>();
	/**
	 * Slots still on the board. It starts as 0..29, loses both slots of each match, and all random
	 * picks draw from it.
	 */
	private ArrayList<Integer> Empty_Card = new ArrayList<Integer>();
	private Dialog waitDialog;
	private ActManager am = ActManager.getInstance();
	
	private Handler handler = new Handler();
	/**
	 * Carries only timesForCount, so the turn clock can be removed and reposted without touching
	 * the runnables on handler.
	 */
	private Handler timeHandler = new Handler();
	/**
	 * Preview ticker. Every 100 ms it shows the next card face-up through message 0 and starts a
	 * thread that sends message 1 two seconds later. Message 1 covers cards in the same order, so
	 * each card stays face-up about two seconds. It reposts itself before working and removes that
	 * repost once _AmusementCnt is 30.
	 */
	Runnable AmuseThread = new Runnable() {
		@Override
		public void run(){
			handler.postDelayed(this, 100);
			if(_AmusementCnt == 30){
				handler.removeCallbacks(AmuseThread);
			}
				AmusementHandler.sendEmptyMessage(0);
				_AmusementCnt++;
				
				new Thread(){
					public void run(){
						
						try{Thread.sleep(2000);}catch(Exception e){}
						AmusementHandler.sendEmptyMessage(1);
					}
				}.start();
		}
	};

	/**
	 * Message 0 shows slot _AmusementCnt, which createRandCard left hidden with its face set.
	 * Message 1 re-looks up slot _AmusementCoverCnt by id, covers it and counts the covers.
	 */
	Handler AmusementHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==0){
				try{
					imgBtn[_AmusementCnt].setVisibility(View.VISIBLE);
				}catch(Exception e){}
			}else if(msg.what == 1){
				try{
				cover = BitmapFactory.decodeResource(getResources(), R.drawable.list);
				scaledCover = Bitmap.createScaledBitmap(cover, cardWidth, cardHeight, false);
				imgBtn[_AmusementCoverCnt] = (ImageButton) findViewById(R.id.imgBtn1_1+_AmusementCoverCnt);
				imgBtn[_AmusementCoverCnt].setImageBitmap(scaledCover);
				imgBtn[_AmusementCoverCnt].setPadding(1, 0, 0, 1);
				imgBtn[_AmusementCoverCnt].setVisibility(View.VISIBLE);
				}catch(Exception e){}
				_AmusementCoverCnt++;
				// On the 29th cover, slot 29 is covered as well through its own id, so the whole
				// board is face-down before the 30th message.
				if(_AmusementCoverCnt == 29){
					cover = BitmapFactory.decodeResource(getResources(), R.drawable.list);
					scaledCover = Bitmap.createScaledBitmap(cover, cardWidth, cardHeight, false);
					imgBtn[29] = (ImageButton) findViewById(R.id.imgBtn4_5);
					imgBtn[29].setImageBitmap(scaledCover);
					imgBtn[29].setPadding(1, 0, 0, 1);
					imgBtn[29].setVisibility(View.VISIBLE);
				}
				// After the 30th cover the game starts. user_check goes from 0 to 1 in GameT, so
				// message 9 hands the first turn to the computer, and flipCard makes this first
				// move on the main thread.
				if(_AmusementCoverCnt == 30 ){
					Turn();
					GameT();
					flipCard();
					AmusementHandler.removeCallbacks(AmuseThread);
				}
			}
		}
	};
	/**
	 * Polls once a second for the end of the game while end_timer lasts. Turn and GameT refill
	 * end_timer, so polling continues as long as turns keep changing within that window.
	 */
	private Runnable endCheck = new Runnable(){

		@Override
		public void run() {
			handler.postDelayed(this,1000);
			end_timer--;
			if(end_timer == 0){
				handler.removeCallbacks(endCheck);
			}
			// No pairs left: show the wait dialog now and the result 2.2 s later, message 2 (win)
			// when the player matched more pairs than the computer, else message 1 (loss).
			// Message 2 shows the win only while that dialog is still up.
			if(conditionOfOver == 0){
				mHandler.sendEmptyMessage(11);
				// matchCount01 and matchCount02 add up to the 15 matches that took conditionOfOver
				// to zero, so they cannot tie; for example 8 to 7 sends message 2.
				mHandler.sendMessageDelayed(Message.obtain(mHandler, matchCount01 > matchCount02 ? 2 : 1),2200);
				handler.removeCallbacks(endCheck);
			}	
		}
		
	};
	/**
	 * Counts ready_timer down once a second while ready_chk is set; reaching zero without End_chk
	 * shows the quit dialog. Turn clears ready_chk, and the next run then does nothing and does
	 * not repost.
	 */
	private Runnable timesForReady = new Runnable(){
		
		@Override
		public void run() {
			if(ready_chk){
				handler.postDelayed(this, 1000);
				ready_timer--;
				Log.d("TEST", "ready timer >> " + ready_timer);
				if(ready_timer == 0 ){
					ready_chk = false;
					if(!End_chk){
						Log.d("TEST", "quit 1");
						quitMsgDialog();
					}
				}
			}
		}
	};
	
	/**
	 * Start countdown: each second it lowers startTime, shows startcountTime[startTime] and beeps.
	 * At zero it starts timesForReady, hides the counter, covers every card, attaches the tap
	 * listeners and calls Turn.
	 */
	private Runnable timesForOpen = new Runnable(){
		
		@Override
		public void run() {
			Log.d("Game", "timesForOpen()");
			handler.postDelayed(this, 1000);
			startTime--;
			openCount.setImageBitmap(startcountTime[startTime]);
			setSound(beep1);
			Turn_count=0;
			if(startTime == 0){
				Log.d("MCM", "Game Ready!");
				handler.post(timesForReady);
				openCount.setVisibility(View.INVISIBLE);
				handler.removeCallbacks(timesForOpen);
				createCardCover();
				
				listener();
				setSound(beep2);
				Turn();
				
			}
		}
		
	
	};
	/**
	 * Judges the player's two cards. It ticks every 100 ms and acts on the fifth tick, about half
	 * a second after the second tap, so both faces stay visible before they are hidden or covered
	 * again.
	 */
	private Runnable timesForCard = new Runnable(){
		
		@Override
		public void run() {
			handler.postDelayed(this, 100);
			cardTime++;
			if(cardTime == 5){
				if(tempBtnImg[indexA] == tempBtnImg[indexB]){
					imgBtn[indexA].setVisibility(View.INVISIBLE);
					imgBtn[indexB].setVisibility(View.INVISIBLE);
					setSound(mp2);
					setVibe(vibe,500);
					cardTime=0;
					// Together with GameT's increment below, user_check rises by 2 on a match, so
					// its parity and the turn stay with the player.
					user_check++;
					time = time_initialize;
					conditionOfOver--;
					Log.d("TEST", "conditionOfOver >> "+conditionOfOver);
					matchCount01++;
					SetScoreText();
					deleteFlipedCard(indexA);
					deleteFlipedCard(indexB);
					Log.d("MCM", "Changed Fliped_Card >> "+ Fliped_Card);
					// Values in Empty_Card are unique, so each of these loops removes at most one
					// entry.
					for(int k=0;k<Empty_Card.size();k++){
						if(Empty_Card.get(k) == indexA){
							Log.d("MCM", "Delete Empty_Card >> " + Empty_Card.get(k) + " indexA >> " + indexA);
							Empty_Card.remove(k);
						}
					}
					for(int k=0;k<Empty_Card.size();k++){
						if(Empty_Card.get(k) == indexB){
							Log.d("MCM", "Delete Empty_Card >> " + Empty_Card.get(k) + " indexB >> " + indexB);
							Empty_Card.remove(k);
						}
					}
					
					Log.d("MCM", "Changed Empty_Card >> "+ Empty_Card);
					Log.d("MCM", "Dingdong! >> "+ conditionOfOver);
					if(conditionOfOver == 0){
						timeHandler.removeCallbacks(timesForCount);
					}
					handler.removeCallbacks(timesForCard);
				}else{
					imgBtn[indexA].setImageBitmap(scaledCover);
					imgBtn[indexB].setImageBitmap(scaledCover);
					try{Thread.sleep(100);}catch(Exception e){}
					cardTime=0;
					handler.removeCallbacks(timesForCard);
					new Thread(){
						public void run(){
								if(conditionOfOver != 0){
									if(!touchOk){
										flipCard();
									}
								}
							}
						}.start();
				}
				// Runs on both outcomes: it restarts the clock, clears the pick counters and sends
				// message 9 for the new parity.
				GameT();
			}
			if(conditionOfOver == 0){
				timeHandler.removeCallbacks(timesForCount);
			}
		}
	};
	/**
	 * Judges the computer's two picks set by ExplorationButton, on the fifth 100 ms tick like
	 * timesForCard. A match scores for the computer, drops both slots from memory and board, and
	 * starts its next move on a worker thread; a miss covers both cards. Either way it sleeps 500
	 * ms and then calls GameT.
	 */
	private Runnable timesForCard2 = new Runnable(){
		
		@Override
		public void run() {
			Log.d("TEST", "timesForCard2");
			handler.postDelayed(this, 100);
			cardTime1++;
			if(exit_chk)handler.removeCallbacks(timesForCard2);
			if(cardTime1 == 5){
				if(tcp.equals("Server"))Room_Number = MyPhoneNumber;
				if(num1 != num2 && tempBtnImg[num1] == tempBtnImg[num2]){
					imgBtn[num1].setVisibility(View.INVISIBLE);
					imgBtn[num2].setVisibility(View.INVISIBLE);
					setSound(mp2);
					setVibe(vibe,500);
					conditionOfOver--;
					cardTime1=0;
					Card_cnt =0;
					// With GameT's increment after the sleep, user_check rises by 2, so the
					// computer keeps the turn for the move started below.
					user_check++;
					time = time_initialize;
					matchCount02++;
					Log.d("MCM","Dingdong2! >> "+ conditionOfOver);
					deleteFlipedCard(num1);
					deleteFlipedCard(num2);
					Log.d("MCM", "Changed Fliped_Card >> "+ Fliped_Card);
					for(int k=0;k<Empty_Card.size();k++){
						if(Empty_Card.get(k) == num1){
							Log.d("MCM", "Delete Empty_Card >> "+k+" >> " + Empty_Card.get(k) + " num1 >> " + num1);
							Empty_Card.remove(k);
							break;
						}
					}
					
					for(int k=0;k<Empty_Card.size();k++){
						if(Empty_Card.get(k) == num2){
							Log.d("MCM", "Delete Empty_Card 2 >> "+k+" >> " + Empty_Card.get(k) + " num2 >> " + num2);
							Empty_Card.remove(k);
							break;
						}
					}
					
					Log.d("MCM", "Changed Empty_Card >> "+ Empty_Card);
					if(conditionOfOver == 0){
						timeHandler.removeCallbacks(timesForCount);
					}
					
					// The next move runs off the main thread because flipCard sleeps between
					// picks.
					new Thread(){
						public void run(){
								if(conditionOfOver != 0){
									if(!touchOk){
										flipCard();
									}
								}
							}
						}.start();
					Log.d("MCM", "Single EmptyCard >> "+ Empty_Card);
					handler.removeCallbacks(timesForCard2);
					
				}else if(num1 != num2 && tempBtnImg[num1] != tempBtnImg[num2]){
					imgBtn[num1].setImageBitmap(scaledCover);
					imgBtn[num2].setImageBitmap(scaledCover);
					cardTime1=0;
				}
				
				try{
					Thread.sleep(500);
				}catch(Exception e){
					
				}
				
				GameT();
				Log.d("MCM", "Single EmptyCard 2 >> "+ Empty_Card);
				handler.removeCallbacks(timesForCard2);
			}
		}
	};
	/**
	 * Runs every 100 ms; when waitTime reaches 2 while waitOk is set, it clears waitOk, resets the
	 * count and stops.
	 */
	private Runnable timesForWait = new Runnable(){
		
		@Override
		public void run() {
			handler.postDelayed(this, 100);
			waitTime++;
			if(waitTime == 2 && waitOk){
				
				waitOk = false;
				waitTime = 0;
				
				handler.removeCallbacks(timesForWait);
			}
			
		}
	};
	
	/**
	 * Turn clock, ticking once a second on timeHandler. GameT resets time to 15 and this runnable
	 * lowers it to no less than 0. The first run is immediate, so after the tenth tick time is 5,
	 * which ends the player's turn, and after the eighth it is 7, which makes the computer
	 * complete an unfinished turn.
	 */
	private Runnable timesForCount = new Runnable(){
		
		@Override
		public void run() {
			timeHandler.postDelayed(this, 1000);
			// At zero only time_chk is cleared; the clock stays at 0.
			if(time <= 0 && time_chk){
				if(!End_chk){
					Log.d("TEST", "quit 2");
				}
				time_chk = false;
			}
			if(time > 0){
				time--;
			}
			
			if(time-5 == 0 && touchOk){//When time reaches 5 on the player's turn, hand the turn to the computer.
				touchOk = false;
				if(tcp.equals("Server"))Room_Number = MyPhoneNumber;
				// With one card up, the turn passes to the computer and that card is covered
				// again.
				if(cardCheck == 1){
					GameT();
					new Thread(){
						public void run(){
								if(conditionOfOver != 0){
									if(!touchOk){
										flipCard();
									}
								}
							}
						}.start();
					imgBtn[indexA].setImageBitmap(scaledCover);
				}else if(cardCheck == 0){
					GameT();
					new Thread(){
						public void run(){
								if(conditionOfOver != 0){
									if(!touchOk){
										flipCard();
									}
								}
							}
					}.start();
				}
			}else if(time-5 == 2 && !touchOk){//Computer has not finished its turn yet, pick cards at random.
				second_index = rand.nextInt(Empty_Card.size());
				// No pick has been queued yet, so both picks are drawn from Empty_Card with the
				// seeded rand, and the second is redrawn until it differs from the first.
				if( Card_cnt == 0){
					Log.d("MCM", "Single Error, Computer will match worng card");
					selected_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
					AddGameData(Room_Number + ":" + "0000" + ":" + "P" +":" + selected_index);
					Card_cnt = 1;
					Turn();
					try{Thread.sleep(500);}catch(Exception e){}
					second_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
					while(second_index == selected_index ){
						Log.d("MCM", "second_index ( " + second_index + " ) == selected_index ( " + selected_index + " )");
						second_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
					}
					Log.d("MCM","second_index ( "+ second_index + " ) != selected_index ( "+ selected_index + " )");
					AddGameData(Room_Number + ":" + "0000" + ":" + "P" +":" + second_index);
					Card_cnt = 2;
					Turn();
					
					
				}else if(Card_cnt == 1){
					second_index = rand.nextInt(Empty_Card.size());
					while(Empty_Card.get(second_index) == selected_index ){
						Log.d("MCM", "second_index ( " + second_index + " ) == selected_index ( " + selected_index + " )");
						second_index = rand.nextInt(Empty_Card.size());
					}
					Log.d("MCM","second_index ( "+ second_index + " ) != selected_index ( "+ selected_index + " )");
					AddGameData(Room_Number + ":" + "0000" + ":" + "P" +":" + Empty_Card.get(second_index));
					Card_cnt = 2;
					Turn();
				}
			}
			
			if(conditionOfOver == 0){
				timeHandler.removeCallbacks(timesForCount);
			}
		}
	};

	
	
	/**
	 * Main-thread dispatcher keyed by msg.what. Worker threads and broadcast receivers post here
	 * so that views and dialogs are only touched on the UI thread.
	 */
	protected Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			
			if (msg.what == 0)
			{
				// Moves whose second field is not this device's number are the computer's ("0000")
				// and are shown through ExplorationButton.
				if(!User_Number.equals(MyPhoneNumber))
				{
					ExplorationButton(Bingo_Number_Compare, User_Number);
				}
			}
			else if(msg.what == 1)
			{
				Log.d("TEST", "=====================================================================================================");
				Log.d("TEST","Room_Status : " + Room_Status + " User_Number : " + User_Number  +" MyPhoneNumber : " + MyPhoneNumber);
				Log.d("TEST","=====================================================================================================");
				MainMenu.instance = 0;
				winner_chk = true;
				if( waitDialog != null && waitDialog.isShowing()){//Dismiss the waiting dialog before the result is shown.
					waitDialog.dismiss();
				}
				// leave_chk, set by the win, loss, quit and connection dialogs, keeps a second
				// result dialog from opening.
				if(!leave_chk)
				{
					mDialog("L");
				}
			}
			else if(msg.what == 2)
			{
				Log.d("TEST", "=====================================================================================================");
				Log.d("TEST","Room_Status : " + Room_Status + " User_Number : " + User_Number  +" MyPhoneNumber : " + MyPhoneNumber);
				Log.d("TEST", "=====================================================================================================");
				// Game_End_chk makes this bookkeeping run only on the first message 2.
				if(!Game_End_chk)
				{
					Game_End_chk=true;
					MainMenu.instance = 0;
					if(Room_Status!=null && Room_Status.equals("P") && !User_Number.equals(MyPhoneNumber))
					{
						if(tcp.equals("Server"))
							Room_Number = MyPhoneNumber;
					}
				}
				Log.d("TEST", "mHandler 2 waitDialog >> " + waitDialog);
				Log.d("TEST", "mHandler 2 waitDialog isShowing >> " + waitDialog.isShowing());
				if( waitDialog != null && waitDialog.isShowing()){//Dismiss the waiting dialog, then the win message is shown.
					Log.d("TEST", "mHandler 2");
					winner_chk = true;
					waitDialog.dismiss();
					if(!leave_chk)
					{
						mDialog("W");
					}
				}
			}
			else if(msg.what == 3)
			{
				Log.d("Game HANDLER 333", "if(Game_End_chk!=true){");
				Game_End_chk=true;
				MainMenu.instance = 0;
				mDialog("E");
			}
			else if(msg.what == 5)
			{
				// Invite timeout from DialogTime: declines with +N/ carrying the invite number and
				// this device's number, then closes the invite dialog.
				try
				{
					tcpconnect.println("+N/"+MyService.invite_number + ":" + contact.getPhoneNumber());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
	
				if(dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
			else if(msg.what == 6)
			{
				// Redraws the invite countdown for DialogTime, which cannot touch views from its
				// own thread.
				inviteCounter.setText("Time Left : "  + time + " sec");
				inviteTime.setProgress(time);
			}
			else if(msg.what == 9)//msg.what=9 , when turn changing in gameplay, change the state of touchOk value.
			{
				// Only the Server branches act, and onCreate sets tcp to "Server".
				if(user_check%2 == 0)
				{
					if(tcp.equals("Server"))
					{
						turnUser = 0;
						touchOk = true;
						Game_Turn_chk = true;
					}
				}
				else if(user_check%2 != 0)
				{
					if(tcp.equals("Server"))
					{
						turnUser =1;
						touchOk = false;
						Game_Turn_chk = false;
					}
				}
			}
			else if(msg.what == 10)
			{
				// Covers the computer's first pick; GameT sends it at every handover. After a
				// match that slot is already hidden.
				imgBtn[num1].setImageBitmap(scaledCover);
			}
			else if(msg.what == 11)
			{
				// endCheck sends this 2.2 s before the result message, which dismisses the dialog.
				waitDialog.show();
			}
			else if(msg.what == 12)
			{
				if(dialog!=null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				// Join accepted: this game is left for Game as a client, with CLEAR_TOP removing
				// activities above an existing Game in the task.
				intent = new Intent(AmusementGame.this, Game.class);
				intent.putExtra("Tcp", "client");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			else if(msg.what == 13)
			{
				// An invite_number starting with "nil" carries a colon-separated list from its
				// fifth character on. In that case the invite dialog closes, invite_chk is cleared
				// and the invite is declined below; otherwise the invite dialog opens.
				if(MyService.invite_number != null && MyService.invite_number.length() > 2
						&& MyService.invite_number.substring(0, 3).equals("nil"))
				{
					Log.e("Single HANDLER","11111 invite_chk is false");
					MyService.timer_end = false;
					MyService.waittime_chk = true;
					if(dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
					String tmp="";
					String[] data = MyService.invite_number.substring(4).split(":");
					for(int i=0; i<data.length; i++)
					{
						if(i<data.length-1)
						{
							tmp += NameSearch(data[i].toString())+", ";
						}
						else
						{
							tmp += NameSearch(data[i].toString());
						}
					}
					invite_chk = false;
				}
				else {
					Log.e("Single HANDLER","11111 invite_chk is true");
					invite_chk = true;
				}
				
				if(invite_chk)
				{
					inviteMsg(MyService.invite_number);
				}
				else
				{
					try
					{
						Log.e("Single HANDLER","11111 invite_chk is false NO SEND NO SEND NO SEND");
						tcpconnect.println("+N/"+MyService.invite_number + ":" + Game.MyPhoneNumber);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}	
			}
			else if(msg.what == 14){
				// winBG steps through consecutive background ids; the animation threads in mDialog
				// send messages 14 to 16 every 150 ms.
				winLayout.setBackgroundResource(R.drawable.bg_win+winBG);
			}
			else if(msg.what == 15){
				winLayout.setBackgroundResource(R.drawable.bg_win_3d+winBG);
			}
			else if(msg.what == 16){
				winLayout.setBackgroundResource(R.drawable.bg_web+winBG);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("TEST", "Game entance!  BlindMode");
		
		// Registered with ActManager here and removed in onDestroy.
		am.addActivity(this);
		
		// Clears notification id 1, which DialogTime also cancels when the invite countdown ends.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		 nm.cancel(1);
		 
		MyPhoneNumber = MyService.myPhoneNumber;
		Stage_Percent = null;
		// Base percentages per stage, offset by Level_Standard_Percent and clamped to 0..100
		// below. With the default 0, the 16 entries read 100, 100, 80, 50, three of 30 and nine of
		// 10.
		Stage_Percent = new int[]{100, 100, 80+Level_Standard_Percent, 50+Level_Standard_Percent,
				30+Level_Standard_Percent, 30+Level_Standard_Percent, 30+Level_Standard_Percent,
				10+Level_Standard_Percent, 10+Level_Standard_Percent, 10+Level_Standard_Percent,
				10+Level_Standard_Percent, 10+Level_Standard_Percent, 10+Level_Standard_Percent,
				10+Level_Standard_Percent, 10+Level_Standard_Percent, 10+Level_Standard_Percent
				};
		for(int i=0; i<Stage_Percent.length; i++)
		{
			if(Stage_Percent[i]>=100)
				Stage_Percent[i] = 100;
			else if(Stage_Percent[i]<=0)
				Stage_Percent[i] = 0;
			Log.d("MCM", "Stage [" + i + "] Percentage >> " + Stage_Percent[i]);
		}
		time_table = new int[] {200, 200, 200, 200
				,200, 200};
		Data_Heap = new String[] {"null","null","null","null","null"};//Queue of pending game data, "null" marks an empty slot.

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The theme is set before setContentView below so that it applies to the layout.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		tcpconnect = TCPClient.getInstance();
		pbData = PhoneBookData.getInstance(this);
		contact = Contact.getInstance(this);
		
		// Stores the consecutive-win count; gameloseDialog resets Victory to 0 in random mode.
		preference = getSharedPreferences("BlindConsecutiveVictories", 0);
		CVEdit = preference.edit();
		// isSingle is mirrored here and in MyService: onResume sets it true, and onPause sets it
		// false once the game is being left.
		_isSingle = getSharedPreferences("isSingle", 0);
		_isSingleEdit = _isSingle.edit();
		mdialog = new AlertDialog.Builder(this);
		// Non-cancelable spinner shown between the last match and the result dialog.
		waitDialog = new Dialog(this, R.style.Theme_Translucent);
		waitDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
		waitDialog.setCancelable(false);

		userPhoneBook = new HashMap<String, String>();
		getIntent();
		// tcp is fixed to "Server", so the seed is drawn here, and every tcp test in the turn and
		// message code takes its Server branch.
		tcp = "Server";
		if (tcp.compareTo("Server") == 0)
		{
			random_size = sendRand();
			Log.d("TEST", "Game_tcpTOserver_ random_size : " + random_size);

		}

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The board is 6 columns by 5 rows, so a 1200 by 720 display gives 200 by 144 pixel cards.
		// dm and cardHeight must be set before createGameSetting, which uses them for padding.
		cardWidth = dm.widthPixels / 6;
		cardHeight = dm.heightPixels / 5;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.amusementgame);
		// Order matters: createGameSetting seeds rand and fills Empty_Card, createCardCover looks
		// up the 30 buttons, and createRandCard then deals faces onto those buttons and starts the
		// preview.
		createGameSetting();
		createCardCover();
		createRandCard();
		Log.e("Game	","------------------------------------------------");
		Log.e("Game","myPhoneNumer : " + MyPhoneNumber);
		Log.e("Game", "tcp : " + tcp);
		Log.e("Game","------------------------------------------------");
		
		exitDialog = new Dialog(this,R.style.Theme_dialog);
		exitDialog.setContentView(R.layout.dialog_exit);
		exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FF00));
		exitDialog.setCancelable(false);
		
		
		exit_yes = (Button)exitDialog.findViewById(R.id.exit_yes);
		exit_no = (Button)exitDialog.findViewById(R.id.exit_no);
		
		// Yes sets exit_chk, which stops timesForCard2, sends +E/ with this device's number twice,
		// and returns to MainMenu.
		exit_yes.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				
				exitDialog.dismiss();
				 exit_chk = true;
					 if(tcp.compareTo("Server")==0)
					{
						try 
						{
							Log.d("Game", "Server _Exit");
							tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
						} catch (IOException e) {
							e.printStackTrace();
						}
						timer_chk = true;
					}
				intent = new Intent(AmusementGame.this, MainMenu.class);
				startActivity(intent);
				finish();
			
			 }
		});
		exit_no.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 exitDialog.dismiss();
			 }
		});
		
		// Listeners go on now, but taps do nothing until touchOk is set. Turn's first call sets it
		// and starts timesForCount and GameDataProcessor, and endCheck starts polling here.
		listener();
		setSound(beep2);
		Turn();
		handler.post(endCheck);
	}

	/**
	 * Loads the digit images, fills Empty_Card with 0..29, finds the score and timer views, seeds
	 * rand with random_size, reads the Sound and Vibe options and creates the media players.
	 */
	private void createGameSetting() {
		for(int i = 0; i<5; i++){
			 startcountTime[i]= BitmapFactory.decodeResource(getResources(),R.drawable.number_1+i);
		}
		for(int i = 0; i<11; i++){
			 countTime[i]= BitmapFactory.decodeResource(getResources(),R.drawable.blue_number_0+i);
		}
		for(int i = 0; i<30; i++){
			Empty_Card.add(i);
		}
		Log.d("MCM", "Empty_Card >> "+ Empty_Card);
		
		openCount = (ImageView) findViewById(R.id.open_count);
		// Uses dm and cardHeight, so onCreate computes both before calling this method.
		openCount.setPadding(dm.widthPixels/10,dm.heightPixels/3-cardHeight,0, 0);
		
		nameMargin = dm.heightPixels/6;
		
		txtUser01 = (TextView) findViewById(R.id.user01);
		txtScore01 = (TextView) findViewById(R.id.score01);
		txtUser02 = (TextView) findViewById(R.id.user02);
		txtScore02 = (TextView) findViewById(R.id.score02);
		
		imgVwTimeCount = (ImageView) findViewById(R.id.timeCount);

		userPhoneBook = new HashMap<String, String>();
		
		
		// Seeded Random: the deal in createRandCard and the timeout picks in timesForCount both
		// draw from it.
		rand =new Random(random_size);
		
		SharedPreferences preferences = getSharedPreferences("Option", 0);
		optSound = preferences.getBoolean("Sound", true);
		optVibe = preferences.getBoolean("Vibe", true);
		mp=MediaPlayer.create(this,R.raw.paper);
		mp1=MediaPlayer.create(this,R.raw.paper);
		mp2=MediaPlayer.create(this,R.raw.sucess);
		beep1 = MediaPlayer.create(this, R.raw.beep1);
		beep2 = MediaPlayer.create(this, R.raw.beep2);
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}
	/**
	 * Plays only while the Sound option, default true, is on; setVibe follows the Vibe option the
	 * same way.
	 */
	private void setSound(MediaPlayer mp){
		if(optSound){
			mp.start();
		}
	}
	private void setVibe(Vibrator vibe,long milliseconds){
		if(optVibe){
			vibe.vibrate(milliseconds);
		}
	}
	/**
	 * Looks up all 30 buttons by consecutive ids, puts the scaled cover on each and shows them.
	 * createRandCard and listener index imgBtn, so this must run before them.
	 */
	private void createCardCover(){
		Log.d("TEST", "createCardCover");
		cover = BitmapFactory.decodeResource(getResources(), R.drawable.list);
		 
		scaledCover = Bitmap.createScaledBitmap(cover, cardWidth, cardHeight, false);
		for(int i=0;i<30;i++){
			imgBtn[i] = (ImageButton) findViewById(R.id.imgBtn1_1+i);
			imgBtn[i].setImageBitmap(scaledCover);
			imgBtn[i].setPadding(1, 0, 0, 1);
			imgBtn[i].setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Deals the board: it picks 15 distinct faces from 39 consecutive drawables, puts each face
	 * into two scaledCard entries, shuffles the 30 entries onto the slots, hides the slots and
	 * starts the preview.
	 */
	private void createRandCard() {

		int[] cardnum = new int[15];
		
		// On a repeated face the inner loop steps i back, so the outer ++i draws the same slot
		// again; if cardnum[4] repeats cardnum[1], slot 4 is drawn again.
		for(int i=0;i<cardnum.length;++i){
			cardnum[i]=rand.nextInt(39);
			for(int j=0;j<i;++j){
				if(cardnum[j]==cardnum[i]){
					--i;
				}
			}
		}
		
		// Each face is decoded once, and the same scaled Bitmap fills entries i and i+15, which is
		// what makes == a pair test.
		for(int i=0;i<cardnum.length;++i){
			card = BitmapFactory.decodeResource(getResources(),R.drawable.mx09013_001+cardnum[i]);
			scaledCard[i] = Bitmap.createScaledBitmap(card, cardWidth, cardHeight, false);
			scaledCard[i+15]=scaledCard[i];
		}
		
		int[] num = new int[30];
		// The same redraw scheme makes num a permutation of 0..29, so every scaledCard entry lands
		// on one slot. After a step back, the assignment below only rewrites the previous slot
		// with its own value.
		for(int i=0;i<num.length;++i){	
			num[i] = rand.nextInt(30);
			for(int j=0;j<i;++j){
				if(num[i]==num[j]){
					--i;
				}
			}
			imgBtn[i].setImageBitmap(scaledCard[num[i]]);
			tempBtnImg[i]=scaledCard[num[i]];
			// Hidden now so that AmuseThread can show them one by one.
			imgBtn[i].setVisibility(View.INVISIBLE);
		}
		AmusementHandler.sendEmptyMessage(0);
		handler.post(AmuseThread);
	}
	private void SetScoreText(){
		tcp.equals("Server");
	}
	/**
	 * Attaches one click handler per button. Each handler finds its slot by matching view ids and
	 * applies the two-tap turn.
	 */
	private void listener() {

		Log.d("TEST", "Listener");
		
		for (int i = 0; i < imgBtn.length; i++){
			imgBtn[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(touchOk){//Taps are only handled during the player's turn.
					for (int j = 0; j < imgBtn.length; j++) {
						if(imgBtn[j].getId() == v.getId()){
							// First tap: shows the face, records indexA, and Turn refreshes the
							// turn flags and end_timer.
							if(cardCheck == 0 && !waitOk) {	
								imgBtn[j].setImageBitmap(tempBtnImg[j]);
								setSound(mp);
								setVibe(vibe,100);
								indexA = j;//indexA values corresponding to imgBtn. 
								cardCheck++;
								if(tcp.equals("Server"))Room_Number = MyPhoneNumber;
								Turn();
								addFlipedCard(indexA);
							}else if(cardCheck == 1 && imgBtn[indexA].getId() != imgBtn[j].getId() && !waitOk){
								imgBtn[j].setImageBitmap(tempBtnImg[j]);
								indexB = j;//indexB values corresponding to imgBtn. 
								setSound(mp1);
								setVibe(vibe,100);
								handler.post(timesForCard);
								touchOk = false;
								Game_Turn_chk=false;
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
	 * Once a result or quit dialog has set leave_chk, leaving the screen sends +E/, clears the
	 * isSingle flags and finishes the activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TEST", "Game onPause");
		Game_Pause_chk=true;
		if(leave_chk)
		{
			if(tcp.compareTo("Server")==0)
			{
				try
				{
					Log.d("Game","Server _Exit");
					tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
				}
				catch (IOException e)
				{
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
	 * Stops every runnable on both handlers, releases the five media players and clears the
	 * MyService flags. Clearing _AmusementFinale ends the win animation loop.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("TEST", "Game onDestroy");
		time_chk=false;
		ready_chk=false;
		MyService._isRandom = false;
		unregisterReceiver();
		BitmapRecycle();
		handler.removeCallbacks(GameDataProcessor);
		handler.removeCallbacks(endCheck);
		handler.removeCallbacks(timesForCard2);
		handler.removeCallbacks(timesForCard);
		handler.removeCallbacks(AmuseThread);
		timeHandler.removeCallbacks(timesForCount);
		mp.release();
		mp1.release();
		mp2.release();
		beep1.release();
		beep2.release();
		MyService.isSingle = false;
		am.removeActivity(this);
		MyService.network =false;
		MyService.isSingle = false;
		_AmusementFinale = false;
	}

	/**
	 * Build.VERSION.SDK is the API level as a string. On level 7 and up, an
	 * IllegalArgumentException from unregistering a receiver that is not registered is swallowed.
	 */
	private void unregisterReceiver() {
		apiLevel = Integer.parseInt(Build.VERSION.SDK);
		if(apiLevel >= 7)
		{
			try
			{
				unregisterReceiver(Join);
				unregisterReceiver(Invite);
			}
			catch (IllegalArgumentException e) {}
		}
		else
		{
			unregisterReceiver(Join);
			unregisterReceiver(Invite);
		}
	}
	/**
	 * Registers the receivers that onDestroy unregisters and marks single mode in both MyService
	 * and the preferences.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Game_Pause_chk =false;
		MyService.isSingle = true;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quaroto.matchcardnetwork.Invite");
		registerReceiver(Invite, filter);
		
		IntentFilter filter_join = new IntentFilter();
		filter_join.addAction("com.quaroto.matchcardnetwork.Join");
		registerReceiver(Join, filter_join);
		
		_isSingleEdit.putBoolean("isSingle", true);
		MyService.isSingle = _isSingle.getBoolean("isSingle", true);
		_isSingleEdit.commit();
	}
	
	/**
	 * Back opens the exit dialog and the listed system keys are swallowed; any other key returns
	 * false without reaching super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitDialog.show();
			returnValue = true;
			break;
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_POWER:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			// These keys are consumed during the game.
			returnValue = true;
			break;
		default:
			break;
		}
		
		return returnValue;
	}

	public synchronized boolean checkCard(){//조건 - 덱에 들어온 카드가 두개가 있으면서, 두개는 비어있는 카드여야함.
		// Scans every ordered pair in Fliped_Card for two slots with the same face and leaves them
		// in selected_index and second_index. The first such pair decides the result, which is
		// true only if both slots are still in Empty_Card.
		for(int i=0;i<Fliped_Card.size();i++){
			for(int j=0;j<Fliped_Card.size();j++){
				if(j != i && tempBtnImg[Fliped_Card.get(i)] == tempBtnImg[Fliped_Card.get(j)]){
						selected_index = Fliped_Card.get(i);
						second_index= Fliped_Card.get(j);
						if(Empty_Card.contains(selected_index) && Empty_Card.contains(second_index)){
							Log.d("MCM","Single Blind exist answerCard >> "+Fliped_Card.get(i) +" == "+ j);
							return true;
						}else{
							return false;
						}
					}
				}
			}
		Log.d("MCM","Single Blind not exist answerCard");
		return false;
		}
	
	/**
	 * Records a slot as the most recently seen. Below the limit, an existing copy is removed; at
	 * or over it, the oldest entry is dropped by shifting left. Any copy is then removed and the
	 * slot appended, so with limit 10 a full list [0..9] becomes [1..9, 12] when 12 is added.
	 */
	public synchronized void addFlipedCard(int Number){
		Log.d("MCM","Single Blind addFlipedCard ");
		
		if( Fliped_Card.size() < FLIPED_CARD_SIZE ){
			for(int i=0;i<Fliped_Card.size();i++){
				if(Fliped_Card.get(i)==Number){
					Fliped_Card.remove(i);
					break;
				}
			}
		}else if( Fliped_Card.size() >= FLIPED_CARD_SIZE) {
			for(int i=0;i<Fliped_Card.size();i++){
				if(i == Fliped_Card.size()-1){
					Fliped_Card.remove(i);
					break;
				}
				Fliped_Card.set(i, Fliped_Card.get(i+1));
			}
		}
		
		for(int i=0;i<Fliped_Card.size();i++){
			if(Fliped_Card.get(i)==Number){
				Fliped_Card.remove(i);
			}
		}
		
		
		Fliped_Card.add(Number);
		Log.d("MCM","Single Blind addFlipedCard >> "+ "FlipedCard >> "+ Fliped_Card );
	}
	
	/**
	 * Forgets a matched slot; addFlipedCard keeps each slot at most once, so one removal is
	 * enough.
	 */
	public synchronized void deleteFlipedCard(int Number){
		Log.d("MCM","Single Blind deleteFlipedCard");
		if( Fliped_Card.contains(Number) ){
			for(int i=0;i<Fliped_Card.size();i++){
				if(Fliped_Card.get(i)==Number){
					Log.d("MCM","Single Blind deleteFLiped_Card >> deleteCard >> "+ Fliped_Card.get(i) );
					Fliped_Card.remove(i);
					break;
				}
			}
		}
		
		
		Log.d("MCM","Single Blind deleteFlipedCard >> "+ "FlipedCard >> "+ Fliped_Card );
	}
	
	/**
	 * Applies one queued move string "room:user:status:slot". It stores the fields and dispatches
	 * on the status: message 0 for a pick, the wait dialog for "E", and a turn handover for "T".
	 * For "null" or "nil" the fields from the previous move are reused.
	 */
	public void ReadGameData( String _gamedata )
	{
		Log.d("TEST","ReadGameData");
		isProcess=true;
		if(!"null".equals(_gamedata) && !"nil".equals(_gamedata))
		{
			Log.d("TEST", "ReadGameData Data_Heap >> " + _gamedata);
			String[] data = _gamedata.split(":");
			if(data.length>2)
			{
				Room_Number = data[0];
				User_Number = data[1];
				Room_Status = data[2];
				Bingo_Number_Compare = data[3];
			}
		}
		
		if(Room_Status.equals("P"))
		{
			mHandler.sendMessage(Message.obtain(mHandler, 0));
		}
		else if(Room_Status.equals("E"))
		{
			if(user_check%2 == 0)
			{
				Log.d("Game Room_Status", " Sever Win Sever Win Sever Win Sever Win");
				if(tcp.compareTo("Server")==0)
				{
					waitDialog.show();
				}
			}
			else if(user_check%2 != 0)
			{
				Log.d("Game Room_Status", " Client Win Client Win Client Win Client Win");
				if(tcp.compareTo("Server")==0)
				{
					waitDialog.show();
				}
			}
		}
		else if(Room_Status.equals("T"))
		{
			Log.d("TEST","Game ReadGameData Room_Status is T");
			timeHandler.removeCallbacks(timesForCount);
			end_timer=12;
			time=time_initialize;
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
	
	/**
	 * Drops the head of Data_Heap: slots 1..4 move down and slot 4 becomes "null", so
	 * ["a","b","null","null","null"] becomes ["b","null","null","null","null"]. If a move is still
	 * waiting, touchOk follows Game_Turn_chk.
	 */
	public synchronized void ShiftGameData()
	{
		for(int i=0; i<4; i++)
		 {
			Log.d("jkd","Data_Heap[0] : " +Data_Heap[0]);
			Log.d("jkd","Data_Heap[1] : " +Data_Heap[1]);
			Log.d("jkd","Data_Heap[2] : " +Data_Heap[2]);
			Log.d("jkd","Data_Heap[3] : " +Data_Heap[3]);
			Log.d("jkd","Data_Heap[4] : " +Data_Heap[4]);
			Log.d("jkd"," - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
			Data_Heap[i] = Data_Heap[i+1];
		 }
		if(!"null".equals(Data_Heap[4]))
		{
			Data_Heap[4] = "null";
		}
		if(!"null".equals(Data_Heap[0]))
		{
			if(Game_Turn_chk){
				touchOk = true;
			}else{
				touchOk = false;
			}
		}
	}
	
	/**
	 * Shows a computer pick. The first pick becomes num1; a second pick on a different slot
	 * becomes num2 and starts timesForCard2; a second pick equal to num1 changes nothing. turn is
	 * not read.
	 */
	protected void ExplorationButton(String number, String turn) 
	{
		Log.d("MCM","ExploationButton");
		if(cardCheck1 == 0)
		{
			num1 = Integer.parseInt(number);
			imgBtn[num1].setImageBitmap(tempBtnImg[num1]);
			cardCheck1++;
		}
		else if(cardCheck1 ==1 && num1!= Integer.parseInt(number))
		{
			num2 = Integer.parseInt(number);
			imgBtn[num2].setImageBitmap(tempBtnImg[num2]);
			handler.post(timesForCard2);
			Log.d("jkd", "num1:"+num1+" num2:"+num2);
		}
		
		MyService.isGameData = false;
	}
	
	/**
	 * Stops the turn clock first so that no timeout fires behind the dialog. Then W builds the win
	 * dialog, L goes to gameloseDialog, D to DisconnectMsgDialog, E picks a dialog from
	 * MyService.GameEnd_number, and T goes to ConnectionMsgDialog.
	 */
	public void mDialog(final String type) {
		
		timeHandler.removeCallbacks(timesForCount);
		
		mdialog.setCancelable(false);
		// This OK button belongs to mdialog, which is shown only by the "You quit game." path
		// below. It sends +E/ unless type is T, then returns to MainMenu.
		mdialog.setNeutralButton("OK",  
		         new DialogInterface.OnClickListener() {   
		             public void onClick(DialogInterface arg0,int arg1){

		            	MainMenu.instance = 0;
		 				if(!type.equals("T"))
						{	
		            		if(tcp.compareTo("Server")==0){
		            			
		            			try {
		            				Log.d("end-9","+E/");
		            				timer_chk = true;
		            				tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
		            			} catch (IOException e) {
		            				e.printStackTrace();
		            			}
		            		}
						}
		            	intent = new Intent(AmusementGame.this, MainMenu.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
		 				finish();
		 				}
		         });
		if(type.equals("W")) 
		{
			Game_Dialog_chk=false; // if user win, dialog is show only one time.
			leave_chk = true;
			handler.removeCallbacks(timesForCard2);
			preference.getInt("Victory", 0);
			int consecutiveVictories = 10;
			
			if(!type.equals("T"))
			{	
				if(tcp.compareTo("Server")==0)
				{
					timer_chk = true;
					try {
						Log.d("end-7","+E/");
						tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
					} catch (IOException e) {
						e.printStackTrace();
						}
				}
			}
			
			final Dialog dialog = new Dialog(this,R.style.Theme_dialog);
			
			dialog.setContentView(R.layout.dialog_win);
			
			TextView tv = (TextView) dialog.findViewById(R.id.win_tv);
			
			// consecutiveVictories is 10 here, so with _AmusementFinale true the third branch
			// runs. Its thread sends message 16 every 150 ms with winBG cycling 0..6 until
			// onDestroy clears _AmusementFinale.
			if(_AmusementFinale&&consecutiveVictories!=1){
				if(consecutiveVictories ==3){
					LinearLayout layout_win = (LinearLayout)dialog.findViewById(R.id.win_layout);
					winLayout = layout_win;
					new Thread(){
						public void run(){
							winBG = 0;
							while(MyService._isRandom){
								mHandler.sendEmptyMessage(14);
								try{Thread.sleep(150);}catch(Exception e){}
								winBG++;
								if(winBG>=2)winBG = 0;
							}
						}
					}.start();
				}else if(consecutiveVictories ==7){
					LinearLayout layout_win = (LinearLayout)dialog.findViewById(R.id.win_layout);
					winLayout = layout_win;
					new Thread(){
						public void run(){
							winBG = 0;
							while(MyService._isRandom){
								mHandler.sendEmptyMessage(15);
								try{Thread.sleep(150);}catch(Exception e){}
								winBG++;
								if(winBG>=4)winBG=0;
							}
						}
					}.start();
				}else if(consecutiveVictories ==10){
					LinearLayout layout_win = (LinearLayout)dialog.findViewById(R.id.win_layout);
					winLayout = layout_win;
					new Thread(){
						public void run(){
							winBG = 0;
							while(_AmusementFinale){
								mHandler.sendEmptyMessage(16);
								try{Thread.sleep(150);}catch(Exception e){}
								winBG++;
								if(winBG>=7)winBG=0;
							}
						}
					}.start();
				}else{
					tv.setText(consecutiveVictories+" Consecutive Victories!");
				}
			}
			
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0xFF00));
			Button bingo_btn = (Button) dialog.findViewById(R.id.bingo_btn);
			// This button returns to MainMenu without CLEAR_TOP, unlike the other result dialogs.
			bingo_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					MainMenu.instance = 0;
					intent = new Intent(AmusementGame.this,MainMenu.class);
					startActivity(intent);					finish();
				}
			});
			dialog.show();
		}
		else if(type.equals("L")){
			handler.removeCallbacks(timesForCard2);
			if( waitDialog != null && waitDialog.isShowing()){
				waitDialog.dismiss();
			}
			StringBuffer dialogMessage = new StringBuffer();
			gameloseDialog(dialogMessage.toString());
		}
		else if(type.equals("D")){
			DisconnectMsgDialog("Computer");
			Log.d("Game", "DDDDDD   GameEnd_number : " + MyService.GameEnd_number + "  MyPhoneNumber : " + MyPhoneNumber);
		} 
		else if(type.equals("E")){

			Game_Dialog_chk = false; 
			// A GameEnd_number longer than three characters that differs from this device's number
			// means the other side ended the game, and the prefix "dis" marks a disconnect.
			if(MyService.GameEnd_number!=null && MyService.GameEnd_number.length() > 3 && !MyService.GameEnd_number.equals(MyPhoneNumber))
			{
				Log.d("Game","EEEEEE   GameEnd_number : " + MyService.GameEnd_number + "  MyPhoneNumber : " + MyPhoneNumber);
				// With fewer than two users in MyService.User, the choice is only between the
				// disconnect and quit dialogs.
				if(MyService.User.size()<2)
				{
					if(MyService.GameEnd_number.substring(0,3).equals("dis"))
					{
						Log.d("Game","EEEEEE GameEnd_number = dis");
						DisconnectMsgDialog("Computer");
					}
					else
					{
						if(!End_chk){
							Log.d("TEST", "quit 3");
							quitMsgDialog();
						}
					}
				}
				else if(MyService.GameEnd_number.substring(0,3).equals("dis"))
				{
					if(MyService.GameEnd_number.split(":")[1].equals(MyService.invite_number))
					{
						Log.e("Game","GameEnd_number(dis) ");
						Log.e("Game","MyService.GameEnd_number.split(:)[1].equals(MyService.invite_number) " + MyService.GameEnd_number.split(":")[1].equals(MyService.invite_number));
						mDialog("D");
					}
					else
						mDialog("D");
				}
				else if(MyService.GameEnd_number.equals(MyService.invite_number))
				{
					Log.e("Game", "GameEnd_number = invitenumer : " + MyService.GameEnd_number.equals(MyService.invite_number));
					if(!End_chk){
						Log.d("TEST", "quit 4");
						quitMsgDialog();
					}
				}
				else if(MyService.Out_number.length() > 1 && MyService.GameEnd_number.equals(MyService.Out_number.split(":")[1]))
				{
					Log.e("Game", "out_number >1 " + MyService.Out_number.length());
					Log.e("Game", "MyService.GameEnd_number.equals(MyService.Out_number.split(:)[1]) " + MyService.GameEnd_number.equals(MyService.Out_number.split(":")[1]));
					if(!End_chk){
						Log.d("TEST", "quit 5");
						quitMsgDialog();
					}
				}
				else if(!End_chk)
				{
					Log.d("TEST", "quit 6");
					quitMsgDialog();
				}
				
				if(tcp.compareTo("Server")==0)
				{
					Log.e("Game", "tcp = server");
						try 
						{
							Log.d("end-5","+E/");
							tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
			else
			{
				// This device ended the game itself: the plain AlertDialog is shown and +E/ is
				// sent.
				mdialog.setMessage("You quit game.");
				mdialog.show();
				if(tcp.compareTo("Server")==0)
				{
					try 
					{
						tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
					} catch (IOException e) {
						e.printStackTrace();
						}
				}
			}
		}
		else if(type.equals("T")){

			Game_Dialog_chk = false;
			ConnectionMsgDialog();
			if(tcp.compareTo("Server")==0)
			{
				try 
				{
					Log.d("end-1","+E/");
					tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
				} catch (IOException e) {
					e.printStackTrace();
					}
			}
		}
	}

	private void BitmapRecycle() 
	{
		// Recycles the cover, its scaled copy and the last decoded face, which createRandCard left
		// in card.
		cover.recycle();
		cover = null;
		scaledCover.recycle();
		scaledCover = null;
		card.recycle();
		card = null;
		
	}
	/**
	 * Returns the phone-book name for a number, or MyService.Name's result when the contacts table
	 * has no entry.
	 */
	public String NameSearch(String PhoneNumber)
	{
		Hashtable contactsList = pbData.getContactsList();
		
		String result ;
		if(contactsList.containsKey(PhoneNumber) )
			result = (String) contactsList.get(PhoneNumber);
		else
			result = MyService.Name(PhoneNumber);
		
		return result;
	}
	
	/**
	 * Opens the invite dialog with a countdown run by DialogTime. Yes sends +J/ and finishes; no
	 * sends +N/ and returns to MainMenu. Both set MyService.waittime_chk, which ends DialogTime's
	 * loop.
	 */
	protected void inviteMsg(String invite_number) 
	{
		MyService.invite_number_save = MyService.invite_number;
		MyService.waittime_chk = false;
		invite_chk = false;
		dial_chk = true;
		
		dialog = new Dialog(this, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_invite);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FF00));
		
		TextView invitee = (TextView) dialog.findViewById(R.id.invitee);
		invitee.setText(NameSearch(invite_number));
		
		Button yes = (Button) dialog.findViewById(R.id.yes);
		Button no = (Button) dialog.findViewById(R.id.no);
		inviteTime = (ProgressBar) dialog.findViewById(R.id.invite_time);
		inviteCounter = (TextView) dialog.findViewById(R.id.invite_counter);
		
		yes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					MyService.invite_chk = false;
					invite_chk = true;
					MyService.timer_end = false; 
					MyService.waittime_chk = true;
					// Yes answers with invite_number_save, the copy taken when the dialog opened.
					tcpconnect.println("+J/" + MyService.invite_number_save + ":" + contact.getPhoneNumber());
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(5990);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				dialog.dismiss();
				dial_chk = false;
				finish();
			}
		});
		
		no.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					MyService.invite_chk = false;
					invite_chk = true;
					MyService.waittime_chk = true;
					MyService.timer_end = false;
					tcpconnect.println("+N/" + MyService.invite_number + ":" + contact.getPhoneNumber());
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(5990);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				dialog.dismiss();
				dial_chk = false;
				intent = new Intent(AmusementGame.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		new DialogTime().start();
		dialog.show();
	}
	
	/**
	 * Invite broadcast: arms DialogTime by putting 20 s into the shared time field, and asks the
	 * main thread through message 13 to open or decline the invite.
	 */
	final BroadcastReceiver Invite = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d("Option Invite Invite Invite", "========================INVITE_OPTION=======================");
			
			invite_chk = false;
			MyService.timer_end = true;
			MyService.waittime_chk = false;
			time = 20;
			mHandler.sendMessage(Message.obtain(mHandler, 13));
			
			Log.d("Option Invite Invite Invite", "=========================================================");
		}
	};
	
	/**
	 * Join broadcast: acts once, when MyService.Incomming_number equals this device's number, by
	 * sending message 12.
	 */
	BroadcastReceiver Join = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d("GAME Join Join Join", "======================JOIN_GAME======================");
			Log.d("TEST", "Game Join");
			if(Join_chk && MyService.Incomming_number != null
					&& MyService.Incomming_number.equals(contact.getPhoneNumber()))
			{
				Join_chk = false;
				mHandler.sendMessage(Message.obtain(mHandler, 12));
			}
		}
	};
	
	/**
	 * Worker that counts the invite down once a second while timer_end is set and waittime_chk is
	 * clear, posting message 6 to redraw. At zero it declines through message 5 and cancels
	 * notification 1. The turn clock writes the same time field.
	 */
	private final class DialogTime extends Thread
	{
		@Override
		public void run()
		{
			while(MyService.timer_end && !MyService.waittime_chk)
			{
				if(time>0)
				{
					try
					{
						Log.d("Option DialogTime()", "=================================");
						Log.d("Option DialogTime()", "time : " + String.valueOf(time));
						Log.d("Option DialogTime()", "=================================");
						mHandler.sendEmptyMessage(6);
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
					Log.d("Option DialogTime", "time<=0");
					dial_chk = false;
					MyService.waittime_chk = false;
					invite_chk =true;
					mHandler.sendEmptyMessage(5);
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(1);
					break;
				}
			}
		} 
	}
	
	/**
	 * Loss screen. It sets leave_chk and sends +E/; in random mode it also resets the stored
	 * Victory streak to 0 and sends +L/ with this device's number. msg fills the LoseName text.
	 */
	public void gameloseDialog(String msg){
		Log.e("Game","gameloseDialog()");
		leave_chk = true;
		
		if(tcp.compareTo("Server")==0){
			try
			{
				timer_chk = true;
				tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		if(MyService._isRandom){
			CVEdit.putInt("Victory", 0);
			CVEdit.commit();
			Log.d("TEST","Single Game ConsecutiveVictories Lose >> "+preference.getInt("Victory", 0));
				try{tcpconnect.println("+L/"+MyPhoneNumber);}catch(Exception e){}
		}
		
		gameLostDialog = new Dialog(this,R.style.Theme_dialog);
		gameLostDialog.setContentView(R.layout.dialog_lose);
		gameLostDialog.setCancelable(false);
		gameLostDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FF00));
		
		
		TextView loseuser = (TextView) gameLostDialog.findViewById(R.id.LoseName);
		loseuser.setText(msg);
		
		Button lose_btn = (Button)gameLostDialog.findViewById(R.id.lose_btn);
		lose_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainMenu.instance = 0;
				intent = new Intent(AmusementGame.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				gameLostDialog.dismiss();
			}
		});
		
		gameLostDialog.show();
		
	}
	
	/**
	 * Shown when the opponent quits or the ready timer runs out. Its button sends +N/ with this
	 * device's number twice, clears the ready and turn flags and returns to MainMenu.
	 */
	public void quitMsgDialog(){
		Log.e("Game","quitMsgialog()");
		quitDialog = new Dialog(this,R.style.Theme_dialog);
		quitDialog.setContentView(R.layout.dialog_quit);
		quitDialog.setCancelable(false);
		quitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FF00));
		
		leave_chk = true;
		handler.removeCallbacks(timesForCard2);
		TextView quitmsg = (TextView)quitDialog.findViewById(R.id.UserName);
		quitmsg.setText(enemyUser);
		Button quitimgbtn = (Button)quitDialog.findViewById(R.id.quit_btn);
		
		quitimgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainMenu.instance = 0;
				if(tcp.compareTo("Server")==0){
					
					try
					{
						timer_chk = true;
						ready_chk = false;
						time_chk = false;
						tcpconnect.println("+N/" + MyPhoneNumber + ":" + MyPhoneNumber);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				
				intent = new Intent(AmusementGame.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				quitDialog.dismiss();
			}
		});
		
		quitDialog.show();
		
	}
	
	
	/**
	 * Shows username followed by "is disconnect"; +E/ is sent only when its button is pressed.
	 */
	public void DisconnectMsgDialog(String username){
		Log.e("Game","DisconnectMsgialog()");
		disconnectDialog = new Dialog(this,R.style.Theme_dialog);
		disconnectDialog.setContentView(R.layout.dialog_disconnect);
		disconnectDialog.setCancelable(false);
		disconnectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FF00));
		handler.removeCallbacks(timesForCard2);
		
		TextView dismsg = (TextView)disconnectDialog.findViewById(R.id.disUserName);
		dismsg.setText(username+" is disconnect");
		Button dis_btn = (Button)disconnectDialog.findViewById(R.id.dis_btn);
		
		dis_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainMenu.instance = 0;
				
				if(tcp.compareTo("Server")==0){
					
					try
					{
						timer_chk = true;
						
						tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				
				intent = new Intent(AmusementGame.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				disconnectDialog.dismiss();
			}
		});
		
		disconnectDialog.show();
	}
	
	public void ConnectionMsgDialog(){
		Log.e("TEST","connectionMsgDialog()");
		leave_chk = true;
		connectionErrorDialog = new Dialog(this,R.style.Theme_dialog);
		connectionErrorDialog.setContentView(R.layout.dialog_connectionerror);
		connectionErrorDialog.setCancelable(false);
		connectionErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FF00));
		
		
		Button C_E_btn = (Button)connectionErrorDialog.findViewById(R.id.connectionerror_btn);
		C_E_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainMenu.instance = 0;
				if(tcp.compareTo("Server")==0){
					
					try{
						timer_chk = true;
						tcpconnect.println("+E/" + MyPhoneNumber + ":" + MyPhoneNumber);
					}catch (IOException e){
						e.printStackTrace();
					}
				}
				intent = new Intent(AmusementGame.this, MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				connectionErrorDialog.dismiss();
			}
		});
		
		connectionErrorDialog.show();
		
	}

	/**
	 * Math.random()*100 truncates to 0..99, so rand is 1..100, and 100 becomes 99. Seeds therefore
	 * run 1..99, with 99 twice as likely; for example 0.995 gives 100 and then 99.
	 */
	private int sendRand()
	{
		int rand;
		rand = (int)(Math.random()*100)+1;
		if(rand == 100)
		{
			rand--;
		}
		return rand;
	}
	
	/**
	 * Refreshes the turn flags after each move: time_chk on, ready_chk off so timesForReady stops,
	 * and end_timer to 16. Only the first call, guarded by Game_Start_chk, enables taps and starts
	 * timesForCount and GameDataProcessor, so later calls from flipCard's threads only set flags.
	 */
	private void Turn(){
		
		turn_chk=true;
		time_chk=true;
		ready_chk=false;
		end_timer=16;
		
		
		if(Game_Start_chk){
				if(tcp.compareTo("Server")==0){
					if(Game_Start_chk){
						touchOk = true;
							Game_Start_chk=false;
							timeHandler.post(timesForCount);
							handler.post(GameDataProcessor);
					}
				}
		}
		
		Log.d("GAME Join Join Join", "====================================================");
	}
	/**
	 * Hands over the turn. It restarts timesForCount with a fresh 15 s, clears both pick counters
	 * and bumps user_check, then sends message 9 so that touchOk follows the new parity. Message
	 * 10 covers the computer's first pick, and the memory limit is recomputed from the pairs left.
	 */
	private void GameT(){
		Log.d("MCM", "GameT");
		Log.d("TEST","Game ReadGameData Room_Status is T");
		timeHandler.removeCallbacks(timesForCount);
		end_timer = 12;
		time = time_initialize;
		cardCheck = 0;
		cardCheck1 = 0;
		user_check++;
		mHandler.sendEmptyMessage(10);
		timeHandler.post(timesForCount);
		mHandler.sendMessage(Message.obtain(mHandler, 9));
		MyService.isGameT = false;
		isProcess = false;
		changeFlipedCardSize();
	}

	private void GameP(){
		mHandler.sendMessage(Message.obtain(mHandler, 0));
	}

	/**
	 * Enqueues a move at the first "null" slot of Data_Heap. It is synchronized with ShiftGameData
	 * because flipCard calls it from worker threads while GameDataProcessor drains the queue on
	 * the main thread.
	 */
	public synchronized void AddGameData( String _gameData )
	{
		Log.d("TEST","MySerivce AddGameData");
		Log.d("MCM","MyService AddGameData >> " + _gameData);
		int i=0;
		while(!"null".equals(Data_Heap[i]))
		{
			i++;
		}
		Log.d("jkd", "_gameData : " + _gameData);
		Data_Heap[i] = _gameData;
		Log.d("jkd", "Data_Heap["+i+"] : " + Data_Heap[i]);
	}

	/**
	 * Drains Data_Heap on the main thread. processorTime reaches 1 on every run, so each 100 ms
	 * tick reads the head move and shifts it off.
	 */
	private Runnable GameDataProcessor = new Runnable()
	{
		@Override
		public void run()
		{
			handler.postDelayed(this,100);
			processorTime++;
			if ( processorTime >= 1)
			{
				processorTime = 0;
				if( !"null".equals(Data_Heap[0]) )
				{
					ReadGameData( Data_Heap[0] );
					ShiftGameData();
				}
			}
		}
	};

	/**
	 * Memory shrinks with the pairs left: 15 to 13 pairs keep 10 slots, 12 to 10 keep 9, 9 to 7
	 * keep 8, 6 to 4 keep 7, and 3 to 0 keep 6.
	 */
	public void changeFlipedCardSize(){
		if( conditionOfOver <= 15 &&  conditionOfOver >= 13){
			FLIPED_CARD_SIZE = 10;
		}else if(  conditionOfOver >= 10 &&  conditionOfOver <= 12){
			FLIPED_CARD_SIZE = 9;
		}else if(  conditionOfOver >= 7 &&  conditionOfOver <= 9){
			FLIPED_CARD_SIZE = 8;
		}else if(  conditionOfOver >= 4 &&  conditionOfOver <= 6){
			FLIPED_CARD_SIZE = 7;
		}else if(  conditionOfOver >= 0 &&  conditionOfOver <= 3){
			FLIPED_CARD_SIZE = 6;
		}
		
		Log.d("MCM","Single Blind changeFlipedCardSize. FLIPED_CARD_SIZE >> "+ FLIPED_CARD_SIZE);
	}
	
	public void flipCard(){ //is computer's available turn.
		
		// A fresh unseeded Random, separate from the seeded rand field used for the deal.
		Random rand = new Random();
		
		Boolean _isAnswer = false;
		Boolean _checkCard = false;
		
		// When checkCard finds a remembered pair, it also loads that pair into selected_index and
		// second_index.
		_checkCard = checkCard();
		// probabilty is 100 on both outcomes, so table is all true and CorrectCard returns true:
		// the matching branch is taken on every call.
		int probabilty = 100;
		if(_checkCard){
			probabilty = 100;
		}else{
			probabilty = 100;
		}
		Card_cnt = 0;
		table = null;
		table = new Boolean[100];
		for(int i=0; i<table.length; i++)
		{
			if(i<probabilty)
				table[i] = true;
			else
				table[i] = false;
		}
		_isAnswer = CorrectCard(probabilty);
		
		// Each pause is 200 ms. Except for the first move, started from AmusementHandler, flipCard
		// runs on worker threads, so these pauses do not block the UI.
		try{Thread.sleep(time_table[rand.nextInt(time_table.length)]);}catch(Exception e){}
		if(_isAnswer ){ // correct answer algorithm
			Log.d("MCM", "Single Computer will match card");
			if( !Fliped_Card.contains(selected_index)){//no remembered matching card.
				Log.d("MCM","Single, will match card, but Fliped_Card is not contains ("+ selected_index +") Card. Fliped_Card >> " + Fliped_Card);
				// With no remembered pair, the first pick is random but the second is its partner,
				// found by scanning tempBtnImg. Both slots of a pair leave Empty_Card together, so
				// the partner is still on the board.
				selected_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
				AddGameData(Room_Number + ":" + "0000" + ":" + "P" +":" + selected_index);
				Card_cnt = 1;
				Turn();
				try{Thread.sleep(time_table[rand.nextInt(time_table.length)]);}catch(Exception e){}
				for(int q=0;q<tempBtnImg.length;q++){
					if(q != selected_index && tempBtnImg[selected_index]== tempBtnImg[q]){
						second_index=q;
						break;
					}
				}
				while(second_index == selected_index ){
					Log.d("MCM", "Answer second_index ( " + second_index + " ) == selected_index ( " + selected_index + " )");
					for(int q=0;q<tempBtnImg.length;q++){
						if(q != selected_index && tempBtnImg[selected_index]== tempBtnImg[q]){
							second_index=q;
							break;
						}	
					}
				}
				Log.d("MCM","Answer second_index ( "+ second_index + " ) != selected_index ( "+ selected_index + " )");
				AddGameData(Room_Number + ":" + "0000" + ":" + "P" +":" + second_index);
				Card_cnt = 2;
				Turn();
				return;
				}else{//the remembered cards contain a match.
					Log.d("MCM","Single, will match card and  Fliped_Card is contains ("+ selected_index +") Card. Fliped_Card >> " + Fliped_Card);
					// The remembered pair is queued second slot first. A slot no longer on the
					// board is replaced by a random one, and the first pick is redrawn until the
					// two differ.
					if( !Empty_Card.contains(second_index) ){
						second_index = Empty_Card.get(rand.nextInt(Empty_Card.size())); 
					}
					
						AddGameData(Room_Number + ":" + "0000" + ":" + "P" +":" + second_index);
						Card_cnt = 1;
						Turn();
						try{Thread.sleep(time_table[rand.nextInt(time_table.length)]);}catch(Exception e){}
						if( !Empty_Card.contains(selected_index) ){
							Log.d("MCM","Single Blind Fliped_Card " + Fliped_Card + " is NOT contains selected_index >> "+ selected_index);
							selected_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
						}
						while(second_index == selected_index ){
							Log.d("MCM","selected_index ( "+ selected_index + " ) == second_index ( "+ second_index +" )");
							selected_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
						}
						Log.d("MCM","selected_index ( "+ selected_index + " ) != second_index ( "+ second_index + " )");
						AddGameData(Room_Number + ":" + "0000" + ":" + "P" +":" + selected_index );
						Card_cnt = 2;
						Turn();
						return;
				}
		}else{ // wrong answer algorithm
			Log.d("MCM", "Single Computer will match worng card");
			selected_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
			AddGameData(Room_Number + ":" + "0000" + ":" + "P" +":" + selected_index);
			Card_cnt = 1;
			Turn();
			
			// Finds the first pick's partner. If the computer remembers it, CorrectCard(65) picks
			// it when the draw is 0..64, a 65 in 100 chance; otherwise the second pick is random.
			for(int q=0;q<tempBtnImg.length;q++){
				if(q != selected_index && tempBtnImg[selected_index]== tempBtnImg[q]){
					second_index=q;
					break;
				}
			}

			if(Fliped_Card.contains(second_index)){
				probabilty = 65;
				table = null;
				table = new Boolean[100];
				for(int i=0; i<table.length; i++)
				{
					if(i<probabilty)
						table[i] = true;
					else
						table[i] = false;
				}
				Boolean _isSecondAnswer = CorrectCard(probabilty);
				if (_isSecondAnswer){
					Log.d("MCM", "Single Blind. After Wrong answer, Correct answer, Card number >> " + second_index );
					try{Thread.sleep(500);}catch(Exception e){}
				}else{
					second_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
					Log.d("MCM", "Single Blind. After Wrong answer, Wrong answer, Card number >> " + second_index );
				}
			}else{
				second_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
			}
			
			try {
				Thread.sleep(time_table[rand.nextInt(time_table.length)]);
			} catch (Exception e) {}
			while(second_index == selected_index ){
				Log.d("MCM","second_index ( "+ second_index + " ) == selected_index ( "+ selected_index +" )");
				second_index = Empty_Card.get(rand.nextInt(Empty_Card.size()));
			}
			Log.d("MCM","second_index ( "+ second_index + " ) != selected_index ( "+ selected_index + " )");
			AddGameData(Room_Number + ":" + "0000" + ":" + "P" +":" + second_index );
			Card_cnt = 2;
			Turn();
		}
		
		// Both matching paths return early, so only this path records its picks in Fliped_Card
		// here; the player's taps are recorded in listener.
		addFlipedCard(selected_index);
		addFlipedCard(second_index);
		
	}
	
	
	/**
	 * Draws 0..99 with a fresh Random and returns that entry of table, so the chance of true
	 * equals the share of true entries: 65 of 100 gives 65%. flipCard must fill table before
	 * calling this.
	 */
	private Boolean CorrectCard( int probabilty ){

		Boolean _isAnswer = false;		
		int answer = 0;			
		
		Random rand = new Random();
		
		answer = rand.nextInt(100);
		Log.d("MCM", "CorrectCard >> probabilty >> " + probabilty + " >> " + answer + " >> table >> " + table[answer] );
		_isAnswer = table[answer];
		
		return _isAnswer; // true if the computer should pick the matching card.
	}
}
