/*
 * Runs a game room's waiting screen. It reads the room number, name and role from the launching
 * intent, fills up to six player slots from MyService.Room_User, and registers ten broadcast
 * receivers that react to room events by reading lists MyService fills. Ready toggles, chat lines
 * and exit requests go out as colon-separated text commands through the TCPClient singleton.
 * Incoming chat is drained one sender/text pair at a time by insertChat, setTextColorChat and
 * nextChat calling each other until MyService.Room_Chat is empty. Exiting starts a countdown that
 * ends when channel data arrives or kills the process; a start broadcast opens Game.
 */
package com.quaroto.matchcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;

public class Room extends Activity {
	
	/**
	 * Shared connection fetched in gameSetting; every send through it is wrapped in a try/catch
	 * that discards the exception, so a failed send leaves the screen unchanged.
	 */
	TCPClient tcpconnect;
	static final int ENTRANCE_ROOM = 0;
	/**
	 * Six slot views; slot i shows MyService.Room_User entry i, with the own-player label or a
	 * resolved name as its text, which setState matches against.
	 */
	TextView[] User = new TextView[6];
	TextView tv_Chat;
	Button ChatSend;
	EditText tv_ChatEdit;
	TextView tv_RoomNumber, tv_RoomName, tv_RoomExit, tv_RoomReady;
	private Intent goChannel; 
	/**
	 * _isChat marks a chat drain in progress so RoomChat does not start a second one; _isExit
	 * blocks repeated back presses; _isChatClear marks a notice line, which is drawn in red and
	 * resets the plain-text prefix.
	 */
	private boolean _isChat = false, _isExit = false, _isChatClear = false;
	/**
	 * Makes GameStart run at most once even if the start broadcast repeats.
	 */
	private boolean _isStart = false;
	/**
	 * m_cur_person is how many slots the last setPerson showed; my_state is 0 (not ready) or 1
	 * (ready) and changes only when RoomReady reports the player's own state back.
	 */
	private int m_cur_person = 0, my_state = 0;
	/**
	 * Counts channel-data broadcasts after an exit request; the fourth one leaves for Channel.
	 */
	private int m_RoomEntrance_chk = 0;
	
	Handler InviteHandler;
	/**
	 * Seconds left before InviteTimer gives up; reset to InviteTimers_initioalize by the back key
	 * and by RoomExit.
	 */
	private int InviteTimers = 10;
	final int InviteTimers_initioalize = 10;
	
	/**
	 * Index in Entire_Chat of the segment that plain lines are currently added to.
	 */
	private int m_NowChatCount = 0;
	
	/**
	 * HTML of the plain lines since the last notice; insertChat rewrites the current segment as
	 * this prefix plus the new line.
	 */
	private String Origin_str = "";
	String RoomNumber, RoomName; //Room Number, Room Name
	String Client, Server;
	/**
	 * Snapshot of Room_User from the last RoomUser broadcast, compared against the live list to
	 * detect joins and departures.
	 */
	private ArrayList<String> Origin_User = new ArrayList<String>();     //Get User

	/**
	 * HTML segments that are concatenated in order and rendered into tv_Chat with Html.fromHtml.
	 */
	private ArrayList<String> Entire_Chat = new ArrayList<String>();	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied after super.onCreate but before setContentView, so the inflated
		// layout picks it up.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		setContentView(R.layout.room);
		Log.d("TEST", "Room Entrance!!");
		gameSetting();	//Setting function
		
	}
	Dialog waitDialog;
		
	/**
	 * Wires the views and listeners, reads the intent extras, registers the receivers, seeds the
	 * user snapshots and schedules the entry notice; runs once, from onCreate.
	 */
	void gameSetting(){
		MyService._isPause = false;
		tcpconnect = TCPClient.getInstance(); 
		
		InviteHandler = new Handler();
		goChannel = new Intent(this, Channel.class);
		// Non-cancelable spinner shown after the back key; the channel-data receivers dismiss it.
		waitDialog = new Dialog(this, R.style.Theme_Translucent);
		waitDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		waitDialog.setCancelable(false);
		
		tv_RoomNumber = (TextView) findViewById(R.id.room_in_number);
		tv_RoomName	= (TextView) findViewById(R.id.room_in_name);				
		tv_RoomReady= (TextView) findViewById(R.id.room_in_ready);				
		// On release, requests the opposite of my_state, e.g. my_state 0 sends ":1". my_state
		// itself only changes when RoomReady echoes the result. Returning true consumes every
		// touch event.
		tv_RoomReady.setOnTouchListener(
				new View.OnTouchListener() {					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == android.view.MotionEvent.ACTION_DOWN){
						}else if(event.getAction() == android.view.MotionEvent.ACTION_UP){
							if(my_state == 0){
								try{
									tcpconnect.println("+A/ready:" + RoomNumber + ":" + MyService.myPhoneNumber + ":1");
								}catch(Exception e){}
								
							}else if(my_state == 1){
								try{	
									tcpconnect.println("+A/ready:" + RoomNumber + ":" + MyService.myPhoneNumber + ":0");
								}catch(Exception e){}
							}
						}					
						return true;
					}
				}
		);
		
		tv_Chat	= (TextView) findViewById(R.id.room_in_chat);
		tv_Chat.setVerticalScrollBarEnabled(true);
		tv_Chat.setMovementMethod(new ScrollingMovementMethod());
		tv_Chat.setOnClickListener(
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					downKeyboard(Room.this, tv_ChatEdit);
				}
			}
		);
		
		tv_ChatEdit	= (EditText) findViewById(R.id.room_in_edit);
		ChatSend = (Button) findViewById(R.id.room_in_send);
		ChatSend.setOnTouchListener(
				new View.OnTouchListener() {					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == android.view.MotionEvent.ACTION_DOWN){
						}else if(event.getAction() == android.view.MotionEvent.ACTION_UP){							
							String sendmsg = tv_ChatEdit.getText().toString();
							// Fields in the protocol are separated by ':', so a colon inside the
							// text would add fields to the chat command; empty text is refused as
							// well.
							if(sendmsg.equals("") || sendmsg.contains(":")){
								if(MyService._isKorea){
									Toast.makeText(Room.this, "공백이나 특수문자 \":\" 문자는 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(Room.this, "Do not insert empty text or special text \":\".", Toast.LENGTH_SHORT).show();
								}
							}else{
								String sendmsg1 = tv_ChatEdit.getText().toString();
								try{
									tcpconnect.println("+A/chat:" + RoomNumber + ":" + MyService.myPhoneNumber + ":" + sendmsg1);
									// The edit box is cleared only if println returned without
									// throwing.
									tv_ChatEdit.setText(null);
								}catch(Exception e){}
							}
								
						}					
						return true;
					}
				}
		);	
		
		for(int i = 0; i < User.length; i++){
			// Relies on the six slot view IDs being consecutive integers starting at
			// R.id.room_in_user.
			User[i] = (TextView) findViewById(R.id.room_in_user + i);
		}
		
		Intent i = getIntent();
		String Room_Number = i.getStringExtra("RoomNumber");
		tv_RoomNumber.setText(Room_Number);
		RoomNumber = Room_Number;
		String Room_Name = i.getStringExtra("RoomName");
		tv_RoomName.setText(Room_Name);
		RoomName = Room_Name;
		String Room_Type = i.getStringExtra("RoomType");
		// A "Server" creator adds its own number to Room_User and fills slot 0 itself; a "Client"
		// draws all slots from the list MyService already holds.
		if(Room_Type.equals("Server")){
			m_cur_person++;	
			MyType = "Server";
			
			MyService.Room_User.add(MyService.myPhoneNumber);
			if(MyService._isKorea){
				User[0].setText("나");
			}else{
				User[0].setText("Me");
			}
			User[0].setVisibility(View.VISIBLE);			
		}else if(Room_Type.equals("Client")){
			MyType = "Client";
			setPerson();
		}
		
		// Each receiver gets its own action; unRegisterReceiver removes the same ten in onDestroy,
		// so a receiver added here must be added there too.
		IntentFilter a = new IntentFilter();
		a.addAction("com.quaroto.matchcardnetwork.RoomState");		
		registerReceiver(RoomState, a);
		
		IntentFilter b = new IntentFilter();
		b.addAction("com.quaroto.matchcardnetwork.RoomReady");		
		registerReceiver(RoomReady, b);
		
		IntentFilter c = new IntentFilter();
		c.addAction("com.quaroto.matchcardnetwork.RoomChat");		
		registerReceiver(RoomChat, c);
		
		IntentFilter d = new IntentFilter();
		d.addAction("com.quaroto.matchcardnetwork.RoomStart");		
		registerReceiver(RoomStart, d);
		
		IntentFilter e = new IntentFilter();
		e.addAction("com.quaroto.matchcardnetwork.RoomExit");		
		registerReceiver(RoomExit, e);
		
		IntentFilter f = new IntentFilter();
		f.addAction("com.quaroto.matchcardnetwork.RoomNumbers");		
		registerReceiver(RoomNumbers, f);
		
		IntentFilter g = new IntentFilter();
		g.addAction("com.quaroto.matchcardnetwork.RoomNames");
		registerReceiver(RoomNames, g);
		
		IntentFilter h = new IntentFilter();
		h.addAction("com.quaroto.matchcardnetwork.RoomScores");
		registerReceiver(RoomScores, h);
		
		IntentFilter i1 = new IntentFilter();
		i1.addAction("com.quaroto.matchcardnetwork.People");
		registerReceiver(RoomPeople, i1);
		
		IntentFilter j = new IntentFilter();
		j.addAction("com.quaroto.matchcardnetwork.RoomUser");
		registerReceiver(RoomUser, j);
		
		// Each Room_UserState entry is "name_state"; splitting on '_' gives the name at index 0
		// and the state at index 1.
		for(int j1 = 0; j1 < MyService.Room_UserState.size(); j1++){
			String[] userstate = MyService.Room_UserState.get(j1).split("_");
			setState(userstate[0], userstate[1]);
		}

		// Origin_User is still empty at this point, so after this block the local and service
		// snapshots both equal Room_User.
		MyService.Origin_User.clear();
		
		if(Origin_User.size() == 0){
			for(int j1 = 0; j1 < MyService.Room_User.size(); j1++){
				Origin_User.add(MyService.Room_User.get(j1));
				MyService.Origin_User.add(MyService.Room_User.get(j1));
			}			
		}
		
		// Waits one second on a background thread, then posts to mHandler so insertChat runs on
		// the main thread.
		new Thread(){
			public void run() {
				try {
					Thread.sleep(1000);
					mHandler.sendEmptyMessage(ENTRANCE_ROOM);
				} catch (Exception e) { }
			}
		}.start();

	}
	
	/**
	 * Unregisters exactly the ten receivers registered in gameSetting; called from onDestroy.
	 */
	void unRegisterReceiver(){
		unregisterReceiver(RoomChat);
		unregisterReceiver(RoomExit);
		unregisterReceiver(RoomReady);
		unregisterReceiver(RoomStart);
		unregisterReceiver(RoomState);
		unregisterReceiver(RoomNumbers);
		unregisterReceiver(RoomNames);
		unregisterReceiver(RoomScores);
		unregisterReceiver(RoomPeople);
		unregisterReceiver(RoomUser);
	}
	
	/**
	 * Created during construction on the main thread, so its messages run there and may touch
	 * views.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case ENTRANCE_ROOM:
					if(MyService._isKorea){
						insertChat("알림", RoomNumber + "번방에 입장 하였습니다.");
					}else{
						insertChat("System", "You have admission the No." + RoomNumber + " room.");
					}					
					break;
			}
		}
	};

	//set state function
	void setState(String name, String state){
		// Marks a slot as not ready ("0") or ready ("1"); other states change nothing. The
		// own-player label is matched against slot text up to Room_User's size, returning on the
		// first hit. Any other name, or a label with no match, is resolved through NameSearch and
		// applied to every matching slot among all six. Example: setState("Me","1") gives the "Me"
		// slot the room_userlist2 background.
		Log.d("TEST", "Room setState / name >> [" + name + "]");
		if(name.equals("나") || name.equals("Me")){
			for(int i = 0; i < MyService.Room_User.size(); i++){
				Log.d("TEST", "Room setState me / User[" + i + "].getText >> " + User[i].getText());
				if(User[i].getText().equals(name)){
					if(state.equals("0")){
						User[i].setBackgroundResource(R.drawable.room_userlist);
						return;
					}else if(state.equals("1")){
						User[i].setBackgroundResource(R.drawable.room_userlist2);
						return;
					}	
				}
			}
		}		
		for(int i = 0; i < User.length; i++){
			Log.d("TEST", "Room setState / User[" + i + "].getText >> " + User[i].getText());
			if(User[i].getText().equals(NameSearch(name))){
			
				if(state.equals("0")){
					User[i].setBackgroundResource(R.drawable.room_userlist);
				}else if(state.equals("1")){
					User[i].setBackgroundResource(R.drawable.room_userlist2);
				}	
				
			}				
		}
	}
	
	/**
	 * Hides the slots shown last time, then shows one per Room_User entry: the own number gets the
	 * "Me" label and a background from my_state, others get resolved names. If the list shrank,
	 * the extra slots stay hidden. m_cur_person is updated last so the next call hides exactly
	 * what this one showed.
	 */
	void setPerson(){
		
		Log.d("TEST", "Room setPerson");
		
		for(int i = 0; i < m_cur_person; i++){
			User[i].setVisibility(View.INVISIBLE);
		}
		for(int i = 0; i < MyService.Room_User.size(); i++){
			if(MyService.Room_User.get(i).equals(MyService.myPhoneNumber)){
				if(MyService._isKorea){
					User[i].setText("나");
				}else{
					User[i].setText("Me");
				}				
				if(my_state == 0){
					User[i].setBackgroundResource(R.drawable.room_userlist);
				}else if(my_state == 1){
					User[i].setBackgroundResource(R.drawable.room_userlist2);
				}
			}else{
				User[i].setText(NameSearch(MyService.Room_User.get(i)));
			}
			User[i].setVisibility(View.VISIBLE);
		}
		
		m_cur_person = MyService.Room_User.size();
	}
	
	/**
	 * Appends one line to the chat view. Plain lines are merged into the current HTML segment and
	 * trigger nextChat; notices go to setTextColorChat, which also ends by calling nextChat.
	 */
	void insertChat(String name, String msg){
		// Room_Chat holds pending messages as sender, text pairs. Index 1 is removed before index
		// 0 so both of the first two entries go. Only the pair the caller read (its sender is name)
		// goes; a notice leaves a pending pair for nextChat.
		if(MyService.Room_Chat.size() > 0 && name.equals(MyService.Room_Chat.get(0))){
			MyService.Room_Chat.remove(1); MyService.Room_Chat.remove(0);	
		}
		
		// Seeds an empty first segment so index m_NowChatCount (0) exists.
		if(Entire_Chat.size() == 0){
			Entire_Chat.add("");
		}
		String s;
		// The own number is always labelled with the Korean "me" text here, whatever
		// MyService._isKorea says.
		if(name.equals(MyService.myPhoneNumber)){
			s = "나";		
		}else{
			// Notice senders set _isChatClear, which sends the line to the red path below.
			if(name.equals("알림")){
				s = "알림";
				_isChatClear = true;
			}else if(name.equals("System")){
				s = "System";
				_isChatClear = true;
			}else if(name.equals("Me")){
				s = "Me";
			}else{
				s = NameSearch(name);
			}
		}
		String strmsg =  s + " : " + msg;
		
		String origin_chat = tv_Chat.getText().toString();
		Log.d("TEST", "Room insertChat origin_chat >> " + origin_chat);
		// This plain text is replaced by the HTML rendering in both branches below.
		tv_Chat.setText(origin_chat + "\n" + strmsg);
		
		if(!_isChatClear){
			// The segment grows with each line: after "A" it holds "<br>A<br>" and Origin_str
			// becomes "<br>A"; after "B" it holds "<br>A<br>B<br>" and Origin_str becomes
			// "<br>A<br>B".
			Entire_Chat.set(m_NowChatCount, "<font color=#000000>" + Origin_str + "<br>" + strmsg + "<br></font>");
			
			String test = "";
			for(int i = 0; i < Entire_Chat.size(); i++)
				test += Entire_Chat.get(i);		
			tv_Chat.setText(Html.fromHtml(test));
	        	        
	        if(_isChatClear){
	        	Origin_str = "";
				_isChatClear = false;
			}else{
				Origin_str += "<br>" + strmsg;
			}
			// The top of line index getLineCount() is the bottom of the last line; subtracting the
			// view height gives how far the text overflows, and only positive overflow scrolls.
			int scrollamount = tv_Chat.getLayout().getLineTop(tv_Chat.getLineCount()) - tv_Chat.getHeight(); 
			if(scrollamount > 0)
				tv_Chat.scrollTo(0, scrollamount);
			
			// Continues draining the shared queue, so one broadcast can display many pending
			// messages.
			nextChat();
		}else{
			setTextColorChat(s, msg, "red");
		}
	}
	
    /**
     * Ends a drain by clearing _isChat when Room_Chat is empty, letting the next RoomChat
     * broadcast start a new one; otherwise passes the head pair to insertChat. Each pending
     * message adds a level of recursion.
     */
    public void nextChat(){
    	Log.d("TEST", "Room nextChat / Room_Chat size >> " + MyService.Room_Chat.size() + " / Room_Chat >> " + MyService.Room_Chat);
    	if(MyService.Room_Chat.size() == 0){
    		_isChat = false;
    		Log.d("TEST", "Room nextChat / Room_Chat size is 0 / _isChat >> " + _isChat);
    	}else{
    		_isChat = true;
    		Log.d("TEST", "Room nextChat / Room_Chat size is NOT 0 / _isChat >> " + _isChat);
    		insertChat(MyService.Room_Chat.get(0), MyService.Room_Chat.get(1));
    	}
    }
    
	/**
	 * Appends a coloured line to the current segment, then starts a new "<br>" segment and points
	 * m_NowChatCount at it. Example: ["s0"] with index 0 becomes ["s0<font color=red>System :
	 * x</font>", "<br>"] with index 1. Plain lines after this build from an empty Origin_str.
	 */
	public void setTextColorChat(String name, String msg, String color_code){
		if(Entire_Chat.size() == 0){
			Entire_Chat.add("");
		}
		
		_isChatClear = true;
		
		String strmsg =  name + " : " + msg;
		String origin_str = Entire_Chat.get(m_NowChatCount);
		Entire_Chat.set(m_NowChatCount, origin_str + "<font color=" + color_code + ">" + strmsg + "</font>");
	
		Entire_Chat.add("<br>");
        m_NowChatCount = Entire_Chat.size() - 1;
				
		String test = "";
		for(int i = 0; i < Entire_Chat.size(); i++)
			test += Entire_Chat.get(i);		
		tv_Chat.setText(Html.fromHtml(test));
	        
        if(_isChatClear){
        	Origin_str = "";
			_isChatClear = false;
		}
        
		int scrollamount = tv_Chat.getLayout().getLineTop(tv_Chat.getLineCount()) - tv_Chat.getHeight(); 
		if(scrollamount > 0)
			tv_Chat.scrollTo(0, scrollamount);
		
		nextChat();	
	}	

	/**
	 * Reschedules itself every second and counts down. At zero it sets the service flags, stops
	 * MyService, releases the background music, finishes, opens MainMenu and kills the process.
	 * The back key starts it with post, so the first run decrements to 9 at once and zero comes
	 * about nine seconds later unless a channel receiver or onDestroy removes it.
	 */
	private Runnable InviteTimer = new Runnable(){
		@Override
		public void run(){
			InviteHandler.postDelayed(InviteTimer, 1000);
			InviteTimers--;
			if(InviteTimers == 0){
	            MyService.exit_chk = true;
	            MyService.WhileControl = false;
	                           
				Intent i = new Intent(Room.this, MyService.class);
				if(i != null){
					stopService(i);
				}
								
				if(MyService.bgm != null){
					MyService.bgm.release();
					MyService.bgm = null;
				}
					
				Room.this.finish();
				startActivity(new Intent(Room.this, MainMenu.class));
				
		        android.os.Process.killProcess(android.os.Process.myPid());			
			}
		}		
	};

	/**
	 * Prefers the phone-book contact name stored under the number and otherwise asks
	 * MyService.Name.
	 */
	String NameSearch(String PhoneNumber){
		PhoneBookData pb = PhoneBookData.getInstance(this);
		Hashtable<String, String> contactsList = pb.getContactsList();
		String result;
		if(contactsList.containsKey(PhoneNumber)){
			result = contactsList.get(PhoneNumber); //Get name based on phone number
		}else{
			result = MyService.Name(PhoneNumber); 
		}
		return result;
	}
	
    /**
     * Hides the soft keyboard attached to editText's window.
     */
    public void downKeyboard(Context context, EditText editText)
    {
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0); //키패드 다운
    }		
	
	/**
	 * Finds the player's own index in Room_User. Index 0 launches Game as "Server" with its own
	 * number as invite_number; any other index launches as "client" with entry 0 as invite_number.
	 * Both paths save the room number and name to the "GameInstance" preferences before starting
	 * Game. If the own number is absent, nothing happens.
	 */
	private void GameStart(){
		for(int i = 0; i < MyService.Room_User.size(); i++){
			if(MyService.Room_User.get(i).equals(MyService.myPhoneNumber)){	
				if(i == 0){
					MyService.invite_number = MyService.myPhoneNumber;
					
			        SharedPreferences sp = getSharedPreferences("GameInstance", MODE_PRIVATE);
			        SharedPreferences.Editor sp_edit = sp.edit();
			        sp_edit.putString("RoomNumber", RoomNumber);
			        sp_edit.putString("RoomName", RoomName);
			        sp_edit.commit();               		
					
					Intent intent = new Intent(this, Game.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("Tcp", "Server");
					startActivity(intent);
					this.finish();
				}else{
					MyService.invite_number = MyService.Room_User.get(0);
					
					SharedPreferences sp = getSharedPreferences("GameInstance", MODE_PRIVATE);
					SharedPreferences.Editor sp_edit = sp.edit();
					sp_edit.putString("RoomNumber", RoomNumber);
					sp_edit.putString("RoomName", RoomName);
					sp_edit.commit();               		
					
					Intent intent = new Intent(this, Game.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("Tcp", "client");
					startActivity(intent);
					this.finish();
				}
			}
		}
	}
	
	/**
	 * Role from the launching intent, "Server" or "Client".
	 */
	String MyType;
    /**
     * Compares the snapshot with Room_User only by size. An empty snapshot is simply filled; a
     * larger list posts a join notice for each new number; a smaller one posts a leave notice for
     * each missing number. Example: [A,B] to [A,B,C] announces C and the snapshot becomes [A,B,C].
     * Same-size changes post no notice. Every path ends by redrawing the slots.
     */
    BroadcastReceiver RoomUser = new BroadcastReceiver(){
    	@Override
		public void onReceive(Context context, Intent intent) {
    		Log.d("TEST", "Room RoomUser");
			if(Origin_User.size() == 0){
				for(int i = 0; i < MyService.Room_User.size(); i++){
					Origin_User.add(MyService.Room_User.get(i));
				}
			}else if(Origin_User.size() < MyService.Room_User.size()){
				for(int i = 0; i < MyService.Room_User.size(); i++){
					if(!Origin_User.contains(MyService.Room_User.get(i))){
						if(MyService._isKorea){
							insertChat("알림", NameSearch(MyService.Room_User.get(i)) + " 님이 입장하였습니다.");
						}else{
							insertChat("System", NameSearch(MyService.Room_User.get(i)) + " has admission the room.");
						}
						setPerson();
						// A newcomer starts in the not-ready state.
						setState(MyService.Room_User.get(i), "0");
					}
				}
				
				Origin_User.clear();
				for(int i = 0; i < MyService.Room_User.size(); i++){
					Origin_User.add(MyService.Room_User.get(i));
				}					
			}else if(Origin_User.size() > MyService.Room_User.size()){
				for(int i = 0; i < Origin_User.size(); i++){
					if(!MyService.Room_User.contains(Origin_User.get(i))){
						if(MyService._isKorea){
							insertChat("알림", NameSearch(Origin_User.get(i)) + " 님이 퇴장하였습니다.");								
						}else{
							insertChat("System", NameSearch(Origin_User.get(i)) + " leaves the room.");
						}
						
						setState(Origin_User.get(i), "0");
					}									
				}		
				
				Origin_User.clear();
				for(int i = 0; i < MyService.Room_User.size(); i++){
					Origin_User.add(MyService.Room_User.get(i));
				}				
			}
			
			setPerson();
    	}
    };		
    
    BroadcastReceiver RoomState = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {						
		}
    };    
    
    /**
     * Room_Ready holds [number, state]. For the own number it updates the button art, the own slot
     * (through the label) and my_state, which the ready button reads to choose its next request;
     * other numbers go to setState directly.
     */
    BroadcastReceiver RoomReady = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("TEST", "Room RoomReady");
			if(MyService.Room_Ready.get(0).equals(MyService.myPhoneNumber)){
				if(MyService.Room_Ready.get(1).equals("0")){
					tv_RoomReady.setBackgroundResource(R.drawable.btn_ready);
					if(MyService._isKorea){
						setState("나", MyService.Room_Ready.get(1));
					}else{
						setState("Me", MyService.Room_Ready.get(1));
					}
					
					my_state = 0;
				}else if(MyService.Room_Ready.get(1).equals("1")){
					tv_RoomReady.setBackgroundResource(R.drawable.btn_ready2);
					if(MyService._isKorea){
						setState("나", MyService.Room_Ready.get(1));
					}else{
						setState("Me", MyService.Room_Ready.get(1));
					}
					my_state = 1;
				}	
			}else{
				setState(MyService.Room_Ready.get(0), MyService.Room_Ready.get(1));	
			}
		}
    };
    
    /**
     * Starts a drain only when none is running; messages queued during a drain are picked up by
     * nextChat. If the queue is empty, get throws, and the catch resets _isChat so later
     * broadcasts can still start one.
     */
    BroadcastReceiver RoomChat = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("TEST", "Room RoomChat _isChat >> " + _isChat);
			if(!_isChat){
				_isChat = true;
	    		try{	    		
	    			insertChat(MyService.Room_Chat.get(0), MyService.Room_Chat.get(1));
	    		}catch(Exception e){
	    			_isChat = false;
	    			Log.d("TEST", "RoomChat Exception >> " + e + " >> " + e.getMessage());
	    		}
	    	}
		}
    };
    
    /**
     * Hides the keyboard after GameStart has started Game.
     */
    BroadcastReceiver RoomStart = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!_isStart){				
				_isStart = true;
				GameStart();
				downKeyboard(Room.this, tv_ChatEdit); //키 다운
			}
		}
    };
    
    /**
     * Restarts the exit countdown at its full length and sends an "ent" command with the own
     * number.
     */
    BroadcastReceiver RoomExit = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			InviteTimers = InviteTimers_initioalize;
			try{			
				tcpconnect.println("+A/ent:" + MyService.myPhoneNumber);
			}catch(Exception e){}
		}
    };
    
    /**
     * This and the next three receivers share m_RoomEntrance_chk: the fourth arrival of any of
     * them, in any order, cancels the countdown, opens Channel and finishes. This one dismisses
     * the spinner only on that fourth arrival; the other three dismiss it on every arrival.
     */
    BroadcastReceiver RoomNumbers = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("TEST", "Room RoomNumbers");
			m_RoomEntrance_chk++;		
			if(m_RoomEntrance_chk == 4){
				if(waitDialog != null && waitDialog.isShowing()){
					waitDialog.dismiss();
				}
				m_RoomEntrance_chk = 0;
				InviteHandler.removeCallbacks(InviteTimer);
				startActivity(goChannel);
				Room.this.finish();
			}
		}
    };
    
    BroadcastReceiver RoomNames = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("TEST", "Room RoomNames");
			m_RoomEntrance_chk++;		
			if(waitDialog != null && waitDialog.isShowing()){
				waitDialog.dismiss();
			}
			if(m_RoomEntrance_chk == 4){
				m_RoomEntrance_chk = 0;
				InviteHandler.removeCallbacks(InviteTimer);
				startActivity(goChannel);
				Room.this.finish();
			}
		}
    };
    
    BroadcastReceiver RoomScores = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("TEST", "Room RoomScores");			
			m_RoomEntrance_chk++;		
			if(waitDialog != null && waitDialog.isShowing()){
				waitDialog.dismiss();
			}
			if(m_RoomEntrance_chk == 4){
				m_RoomEntrance_chk = 0;
				InviteHandler.removeCallbacks(InviteTimer);
				startActivity(goChannel);
				Room.this.finish();
			}			
		}
    };
    
    BroadcastReceiver RoomPeople = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("TEST", "Room RoomPeople");			
			m_RoomEntrance_chk++;		
			if(waitDialog != null && waitDialog.isShowing()){
				waitDialog.dismiss();
			}
			if(m_RoomEntrance_chk == 4){
				m_RoomEntrance_chk = 0;
				InviteHandler.removeCallbacks(InviteTimer);
				startActivity(goChannel);
				Room.this.finish();
			}			
		}
    };    

    /**
     * Only the back key is handled, and only while not already exiting and not ready: a ready
     * player (my_state 1) cannot leave this way. It shows the spinner, sends "rexit" and runs the
     * countdown at once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
			if(!_isExit && my_state == 0){
				goChannel = new Intent(Room.this, Channel.class); 		
				waitDialog.show();
				try{
					tcpconnect.println("+A/rexit:" + RoomNumber + ":" + MyService.myPhoneNumber);
				}catch(Exception e){}			
				_isExit = true;
				InviteTimers = InviteTimers_initioalize;
				InviteHandler.post(InviteTimer);
			}        	
        	break;
         
        }
        return false;
    }
    
	/**
	 * Marks the service paused and its network flag off while this screen is in the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TEST", "Room onPause");
		MyService.network = false;
		MyService._isPause = true;
	}
	
	/**
	 * Reverses the flags set in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();	
		Log.d("TEST", "Room onResume");
		MyService.network = true;
		MyService._isPause = false;
	}
	
	/**
	 * Clears the shared chat queue and user snapshot so the next room starts empty, cancels any
	 * pending countdown, and unregisters the receivers.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("TEST", "Room onDestroy");
		MyService.Room_Chat.clear();
		MyService.Origin_User.clear();
		InviteHandler.removeCallbacks(InviteTimer);
	    unRegisterReceiver();	
	}	
}
