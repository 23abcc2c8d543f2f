/*
 * Runs the room lobby: onCreate fills a ListViewAdapter from MyService's parallel room lists and
 * registers one receiver per MyService broadcast, and each receiver reads MyService's matching
 * list or field and edits that adapter. Tapping a row or making a room only sends a line through
 * TCPClient. The switch to Room comes later, when RoomCreate (host, "Server") or RoomUser
 * ("Client") arrives, and goRoom then finishes this activity. All eight receivers live from
 * onCreate to onDestroy.
 */
package com.quaroto.matchcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

/**
 * The lobby of rooms. The lists come from MyService (the answer to "+A/ent"); the broadcasts keep
 * the rows current. "+A/make:me:name:mode" makes a room, "+A/in:room:me" enters one.
 */
public class Channel extends Activity {

	TCPClient tcpconnect;
	ListView list;
	ListViewAdapter adapter;
	String RoomNumber, RoomName;
	/**
	 * Counts RoomList broadcasts since the last rebuild; setList runs on every fourth one.
	 */
	private int m_RoomEntrance_chk = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		setContentView(R.layout.channel);
		Log.d("TEST", "Channel onCreate");
		// Game's goMenu passes this flag on as "isCh", so that a room game leads back to the
		// channel.
		MyService._isChannel = true;
		tcpconnect = TCPClient.getInstance();

		// The lists are fresh, so what was queued while away is already in them.
		MyService.Room_Add.clear();
		MyService.Room_SetPerson.clear();
		MyService.Room_SetCondi.clear();

		list = (ListView) findViewById(R.id.channel_list);
		setList();
		// The adapter maps the row position to a room number and that number to its name;
		// enterRoom only sends the request.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RoomNumber = adapter.getNumber(position);
				RoomName = adapter.getName(RoomNumber);
				enterRoom();
			}
		});

		Button make = (Button) findViewById(R.id.channel_make);
		make.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release opens the dialog, and returning true for every event keeps the
				// button from handling touches itself.
				if(event.getAction() == MotionEvent.ACTION_UP){
					makeDialog();
				}
				return true;
			}
		});

		// These are registered before the goRoom re-entry below, so the server's answer to that
		// "+A/in" can reach this activity.
		registerReceiver(RoomAdd, new IntentFilter(MyService.RoomAdd));
		registerReceiver(RoomDelete, new IntentFilter(MyService.RoomDelete));
		registerReceiver(RoomSetScore, new IntentFilter(MyService.RoomSetScore));
		registerReceiver(RoomSetPerson, new IntentFilter(MyService.RoomSetPerson));
		registerReceiver(RoomSetCondi, new IntentFilter(MyService.RoomSetCondi));
		registerReceiver(RoomCreate, new IntentFilter(MyService.RoomCreate));
		registerReceiver(RoomUser, new IntentFilter(MyService.RoomUser));
		// All four list actions share one receiver, which counts them.
		IntentFilter f = new IntentFilter(MyService.RoomNumbers);
		f.addAction(MyService.RoomNames);
		f.addAction(MyService.RoomScores);
		f.addAction(MyService.RoomPeople);
		registerReceiver(RoomList, f);

		// Back from a room game: into the same room again.
		Intent i = getIntent();
		// Game does not send these extras itself; its goMenu passes only "isCh" to MainMenu.
		if(i.getBooleanExtra("goRoom", false)){
			RoomNumber = i.getStringExtra("RoomNumber");
			RoomName = i.getStringExtra("RoomName");
			enterRoom();
		}
	}

	/**
	 * Rows from MyService's lists: Room_People already carries "/2"; Room_Condi and Room_Mode came
	 * before the four.
	 */
	void setList(){
		adapter = new ListViewAdapter(this);
		ListViewAdapter.la = adapter;
		// Room_Numbers sets the row count, so the five other lists need at least as many entries,
		// or get throws.
		for(int i = 0; i < MyService.Room_Numbers.size(); i++){
			adapter.addItem(new ListItem(MyService.Room_Numbers.get(i), MyService.Room_Names.get(i), MyService.Room_Scores.get(i),
					MyService.Room_People.get(i), MyService.Room_Mode.get(i), MyService.Room_Condi.get(i)));
		}
		list.setAdapter(adapter);
	}

	void enterRoom(){
		Log.d("TEST", "Channel enterRoom >> " + RoomNumber);
		try{
			// A failed send is swallowed, so the user gets no message and stays in the lobby.
			tcpconnect.println("+A/in:" + RoomNumber + ":" + MyService.myPhoneNumber);
		}catch(Exception e){}
	}

	void makeDialog(){
		final EditText name = new EditText(this);
		// The room name starts as my own name from MyService.Name.
		name.setText(MyService.Name(MyService.myPhoneNumber));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(MyService._isKorea ? "방 만들기" : "Make a room");
		builder.setView(name);
		// The button label is the mode field: name "Fun" with Blind sends
		// "+A/make:<me>:Fun:Blind".
		builder.setPositiveButton("Normal", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				makeRoom(name.getText().toString(), "Normal");
			}
		});
		builder.setNegativeButton("Blind", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				makeRoom(name.getText().toString(), "Blind");
			}
		});
		builder.show();
	}

	void makeRoom(String name, String mode){
		// ":" separates the fields of the "+A/" lines, as in Room's chat.
		if(name.equals("") || name.contains(":")){
			if(MyService._isKorea){
				Toast.makeText(Channel.this, "공백이나 특수문자 \":\" 문자는 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(Channel.this, "Do not insert empty text or special text \":\".", Toast.LENGTH_SHORT).show();
			}
		}else{
			try{
				tcpconnect.println("+A/make:" + MyService.myPhoneNumber + ":" + name + ":" + mode);
			}catch(Exception e){}
		}
	}

	void goRoom(String type){
		Intent intent = new Intent(this, Room.class);
		intent.putExtra("RoomType", type);
		intent.putExtra("RoomNumber", RoomNumber);
		intent.putExtra("RoomName", RoomName);
		startActivity(intent);
		// Finishing runs onDestroy, which drops the receivers, so later lobby broadcasts no longer
		// touch this adapter.
		finish();
	}

	BroadcastReceiver RoomAdd = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("TEST", "Channel RoomAdd >> " + MyService.Room_Add);
			// Room_Add queues number, name, score, person, mode for each new room.
			while(MyService.Room_Add.size() >= 5){
				adapter.addItem(new ListItem(MyService.Room_Add.get(0), MyService.Room_Add.get(1), MyService.Room_Add.get(2),
						MyService.Room_Add.get(3) + "/2", MyService.Room_Add.get(4)));
				for(int i = 0; i < 5; i++)
					MyService.Room_Add.remove(0);
			}
		}
	};

	BroadcastReceiver RoomDelete = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// RoomDelNumber is a single field, so each broadcast deletes only the number it holds
			// at that moment.
			adapter.delItem(MyService.RoomDelNumber);
		}
	};

	BroadcastReceiver RoomSetScore = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first pair is read and Room_SetScore is not emptied here.
			adapter.setScore(MyService.Room_SetScore.get(0), MyService.Room_SetScore.get(1));
		}
	};

	BroadcastReceiver RoomSetPerson = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Room_SetPerson queues number, count pairs.
			while(MyService.Room_SetPerson.size() >= 2){
				adapter.setPerson(MyService.Room_SetPerson.get(0), MyService.Room_SetPerson.get(1));
				// Index 1 goes before index 0; removing 0 first would shift the count down to 0
				// and leave it behind.
				MyService.Room_SetPerson.remove(1); MyService.Room_SetPerson.remove(0);
			}
		}
	};

	BroadcastReceiver RoomSetCondi = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Room_SetCondi queues number, condition pairs.
			while(MyService.Room_SetCondi.size() >= 2){
				adapter.setCondi(MyService.Room_SetCondi.get(0), MyService.Room_SetCondi.get(1));
				MyService.Room_SetCondi.remove(1); MyService.Room_SetCondi.remove(0);
			}
		}
	};

	BroadcastReceiver RoomCreate = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("TEST", "Channel RoomCreate >> " + MyService.Room_Create);
			RoomNumber = MyService.Room_Create.get(0);
			RoomName = MyService.Room_Create.get(1);
			// The creator is the room's only member; Room adds itself.
			MyService.Room_User.clear();
			goRoom("Server");
		}
	};

	BroadcastReceiver RoomUser = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("TEST", "Channel RoomUser >> " + MyService.Room_User);
			// MyService has already filled Room_User, which Room reads as a "Client".
			goRoom("Client");
		}
	};

	/**
	 * A room that was full, playing or gone answers "+A/in" with the lists again; once the four
	 * have come the rows are made anew.
	 */
	BroadcastReceiver RoomList = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			m_RoomEntrance_chk++;
			// Any four broadcasts count, so a repeated action can trigger the rebuild before the
			// other lists have come.
			if(m_RoomEntrance_chk == 4){
				m_RoomEntrance_chk = 0;
				setList();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens MainMenu and ends the lobby, whatever activity came before it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			startActivity(new Intent(Channel.this, MainMenu.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("TEST", "Channel onDestroy");
		// Each receiver registered in onCreate is dropped here, so a new receiver needs a line in
		// both places.
		unregisterReceiver(RoomAdd);
		unregisterReceiver(RoomDelete);
		unregisterReceiver(RoomSetScore);
		unregisterReceiver(RoomSetPerson);
		unregisterReceiver(RoomSetCondi);
		unregisterReceiver(RoomCreate);
		unregisterReceiver(RoomUser);
		unregisterReceiver(RoomList);
	}
}
