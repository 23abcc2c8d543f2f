/*
 * Runs the launch screen: after an optional three-second hold, it decides whether to show a
 * once-per-day event dialog and then moves on to MainMenu. Work crosses threads through mHandler:
 * message 2 runs GameStart, message 1 resizes the event title image, and message 0 closes the
 * tracked activities. GameStart reads the event and date settings and registers the Event
 * broadcast receiver. If the terms are agreed, it also shows a spinner and starts MyService; the
 * broadcast later chooses between the event dialog and MainMenu. A failure flagged in socket_chk
 * shows a dialog that stops the service and exits the process.
 */
package com.quaroto.matchcard;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Main extends Activity {
	private DisplayMetrics dm;
	private int dipw;
	/**
	 * Set outside this class; when it is true on resume, the connection error dialog appears.
	 */
	public static boolean socket_chk;
    private Intent intent;
    private boolean agree_ = false;
	private Bitmap bit_title;
	/**
	 * _isEvent is the stored per-day choice; _isEventView below is whether the dialog should be
	 * shown now.
	 */
	private boolean _isEvent;
	private boolean _isEventView;
	private String EventActivation;
	SharedPreferences.Editor edit_date;
	SharedPreferences.Editor event_edit;
	SharedPreferences pre_date;
	SharedPreferences prefer_event;
    CheckBox event_cb;
    private boolean _isRegulatory = false;
    /**
     * Set once GameStart has launched MainMenu, so the broadcast does not launch it a second time.
     */
    private boolean _isGoMain = false;
    /**
     * Text width in pixels, written by the polling thread and read by message 1.
     */
    private int event_width = 0;
	private int m_today;
	/**
	 * Holds the stored lastDate in the same form as m_today, or -1 when none was stored.
	 */
	private int m_lastday;
	private Dialog waitDialog;
	private Contact contact;
	private ActManager actManager = ActManager.getInstance();
	private TCPClient tcpconnect;
	/**
	 * Static; GameStart assigns it, and message 1 uses it to reach resources.
	 */
	public static Context mContext;
	RelativeLayout lay_title;
	private PhoneBookData pbData;

	private Dialog eventDial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("TEST", "new Main");
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		setContentView(R.layout.regulatoryreview);
				
		// Spinner that cannot be cancelled. It is dismissed by the Event broadcast, by mSDialog or
		// in onDestroy.
		waitDialog = new Dialog(this, R.style.Theme_Translucent);
		waitDialog.addContentView(new ProgressBar(this),
								  new ViewGroup.LayoutParams(
								  ViewGroup.LayoutParams.WRAP_CONTENT,
								  ViewGroup.LayoutParams.WRAP_CONTENT)
								  );
		waitDialog.setCancelable(false);
		drawRegulatory();
	}
	
	/**
	 * Records in the gametype preference whether regulatory mode is on, then posts message 2 so
	 * that GameStart runs on the main thread; in that mode the post first waits three seconds on a
	 * worker thread.
	 */
	void drawRegulatory(){
		
		if(_isRegulatory){
			SharedPreferences gametype = getSharedPreferences("gametype", 0);
			SharedPreferences.Editor gametype_edit = gametype.edit();
			gametype_edit.putBoolean("gametype", true);
			gametype_edit.commit();
			
			new Thread(){
				public void run(){
					try{
						sleep(3000);
					}catch(Exception e){};
					mHandler.sendEmptyMessage(2);
				}
			}.start();
			
		}else{
			SharedPreferences gametype = getSharedPreferences("gametype", 0);
			SharedPreferences.Editor gametype_edit = gametype.edit();
			gametype_edit.putBoolean("gametype", false);
			gametype_edit.commit();
			mHandler.sendEmptyMessage(2);
			}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TEST", "socket_chk >> " + socket_chk);
		if(socket_chk){
			try{
				mSDialog("S");
			}catch(Exception e){
				Log.d("TEST", "Main nSDialog Exception >> " + e + " >> " + e.getMessage());
			}
		}
		
	}
	
	/**
	 * Looks for MyService by class name among up to 50 running services; isServiceRunning ends
	 * true only when it is not found, and only then is the service started. It then sends
	 * "+I/<number>:A:<version>" to the server and ignores any exception the send throws.
	 */
	private void startService(){
		Log.d("TEST", "startService");
		Boolean isServiceRunning = true;
		String runningMyService = "com.quaroto.matchcard.MyService"; // 체크할 서비스명목.
		ActivityManager activityManager =
		(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> rs = activityManager.getRunningServices(50);
		intent = new Intent(Main.this, MyService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		for (int i=0; i<rs.size(); i++) {
			ActivityManager.RunningServiceInfo rsi = rs.get(i);
			if (runningMyService.equals(rsi.service.getClassName())) {
				Log.d("TEST", "startService getClassName >> " + rsi.service.getClassName());
				isServiceRunning = false;
			}
		}
		Log.d("TEST", "isServiceRunning >> " + isServiceRunning);

		if(isServiceRunning){
			Log.d("TEST", "start MyService");
			startService(intent);

		}
		
		try{
			tcpconnect.println("+I/" + MyService.myPhoneNumber + ":A:" +AppVersion());
			
		}catch(Exception E){
	
		}
		
	}
	
	/**
	 * Drops the spinner and builds a dialog that cannot be cancelled; only type "S" shows it. OK
	 * stops MyService, finishes the screen and ends the process with System.exit.
	 */
	public void mSDialog(String type){
		AlertDialog.Builder mSdialog;
		mSdialog = new AlertDialog.Builder(Main.this);
		if(waitDialog.isShowing()){
			waitDialog.dismiss();
		}
	
		mSdialog.setTitle("Network Connection Error");
		mSdialog.setIcon(R.drawable.match_net_icon_72);
		mSdialog.setCancelable(false);
		mSdialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Intent serviceEndIntent = new Intent(Main.this, MyService.class);
				stopService(serviceEndIntent);
				Main.this.finish();
				System.exit(0);
				
			}
		});
		
		if(type.equals("S")){
			mSdialog.setMessage("Can't connect to server");
			mSdialog.show();
		}
		
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, the
	 * main thread, so messages from the worker threads run their UI work there.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0 :

				actManager.finishAllActivity();
				break;
				
			case 1 :
				
				// Stretches the title bitmap to the measured text width, with a height of 0.7
				// times the screen width in dp used as pixels; for example, event_width 1000 and
				// dipw 360 give 1000 by 252.
				bit_title = Bitmap.createScaledBitmap(bit_title, event_width, (int)(dipw * 0.7), false);
				lay_title.setBackground(new BitmapDrawable(mContext.getResources(), bit_title));
				break;
				
			case 2 :
				
				GameStart();
				
			
				
			}
		}
	};
	
	void GameStart(){
		
		setContentView(R.layout.event);
		mContext = this;
		// 현재휴대폰 언어 세팅을 읽어옴
		Locale locale = mContext.getResources().getConfiguration().locale;
		String country = locale.getCountry();
		// 이벤트 진행유무
		prefer_event = getSharedPreferences("MatchCardevent", 0);
		EventActivation = prefer_event.getString("EventActivation", "");
				
		// 당일컨트롤 정보를 읽어옴
		pre_date = getSharedPreferences("isEvent", 0);
		edit_date = pre_date.edit();
		m_lastday = pre_date.getInt("lastDate", -1);
		_isEvent = pre_date.getBoolean("isEvent", true);
		// 현재날짜를 가져옴.
		Calendar cal = Calendar.getInstance();
		Log.i("TEST", "Now Month >>" + cal.get(Calendar.DAY_OF_WEEK) +"Now Day >>" + cal.get(Calendar.DATE) + "  /Now Hour >>" + cal.get(Calendar.HOUR_OF_DAY) 
				+ " /Now Min >>" + cal.get(Calendar.MINUTE)  + " /Now Sec >>" + cal.get(Calendar.SECOND));
		// Year and day of the year, e.g. 2026351 for 17 December 2026. lastDate is compared on this
		// number alone.
		m_today = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
		Log.d("TEST", "Main isEventAct >> " + EventActivation);
		// ON: on the same day as lastDate, the dialog shows only if the stored isEvent allows it.
		// On a new day, today is stored and isEvent is reset to true, so yesterday's ticked box no
		// longer hides the dialog. OFF hides it. Any other value only records today when no date
		// was stored, and leaves _isEventView at its default of false.
		if(EventActivation.equals("ON") || EventActivation.equals("on")){
			
			// 당일컨트롤
			if(m_today == m_lastday){
				if(_isEvent)
					_isEventView = true;
				else
					_isEventView = false;
			}else{
				edit_date.putInt("lastDate", m_today);
				edit_date.putBoolean("isEvent", true);
				edit_date.commit();
				m_lastday = pre_date.getInt("lastDate", -1);
				_isEvent = pre_date.getBoolean("isEvent", true);
				_isEventView = _isEvent;
			}
			
			
		}else if(EventActivation.equals("OFF") || EventActivation.equals("off")){

			_isEventView = false;
		}else if(m_lastday == -1){
			edit_date.putInt("lastDate", m_today);
			edit_date.commit();
		}
		
		// Only a locale country of KR can show the event dialog.
		if(!country.equals("KR"))
			_isEventView = false;
		
		// finish() does not end this method, so the dialog, receiver and service setup below still
		// run for this instance.
		if(!_isEventView){
			_isGoMain = true;
			Intent intent = new Intent(this, MainMenu.class);
			startActivity(intent);
			finish();
		}
		
		eventDial = new Dialog(Main.this, R.style.Theme_dialog);
		eventDial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		eventDial.setContentView(R.layout.dialog_event);
		eventDial.setCancelable(true);
	    // However the dialog closes, a ticked box stores isEvent false, which hides the dialog
	    // until the date changes, and the screen then moves on to MainMenu.
	    eventDial.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    	
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(event_cb.isChecked()){
					edit_date.putBoolean("isEvent", false);
					edit_date.commit();
				}else{
					edit_date.putBoolean("isEvent", true);
					edit_date.commit();
				}
				Intent intent = new Intent(Main.this, MainMenu.class);
				startActivity(intent);
				finish();
			}
		});
	    
		IntentFilter event_ = new IntentFilter();
		event_.addAction("com.quaroto.matchcardnetwork.Event");
		registerReceiver(Event, event_);
		// actManager 추가
		actManager.addActivity(Main.this);
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		tcpconnect = TCPClient.getInstance();
		// Read once here; the receiver acts on this value.
		agree_ = getSharedPreferences("MatchCard_Agree", 0).getBoolean("MatchCard_Agree", false);
		pbData = PhoneBookData.getInstance(this);
		// 약관 동의 체크
		if(getSharedPreferences("MatchCard_Agree", 0).getBoolean("MatchCard_Agree", false)){
			// The spinner is skipped when socket_chk already reports a failure.
			if(!socket_chk){
				waitDialog.show();
			}
			
			startService();
			Log.d("TEST", "Main startService");
		}
	
	}
	
	 /**
	  * Acts only after the terms are agreed. A fresh OFF setting cancels the dialog; MainMenu
	  * opens unless GameStart already opened it; otherwise the event dialog shows. The spinner is
	  * removed in every case.
	  */
	 BroadcastReceiver Event = new BroadcastReceiver() {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("TEST", "Main Event Broadcast >> ");
			
			if(agree_){
				
				EventActivation = prefer_event.getString("EventActivation", "");
				
				if(EventActivation.equals("OFF") || EventActivation.equals("off")){
					_isEventView = false;
				}
				if(!_isEventView && !_isGoMain){
					
					Intent goMain = new Intent(Main.this, MainMenu.class);
					startActivity(goMain);
					
					finish();
				}
				if(_isEventView){
					eventDialog(); // 이벤트 다이얼로그
				}
			}
			if(waitDialog.isShowing()){
				waitDialog.dismiss();
			}
			
		}
	};
	
	/**
	 * Writes the package versionName into MyService.version and returns it; if the lookup fails,
	 * it returns whatever MyService.version already held.
	 */
	private String AppVersion(){

	    try {
	        PackageInfo i = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
	        MyService.version = i.versionName;
	    } catch(PackageManager.NameNotFoundException e) { e.printStackTrace(); }
	
		return MyService.version;
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		actManager.removeActivity(this);
		unRegisterReceiver();
		// The spinner goes with this screen, also when it finished before the Event broadcast.
		if(waitDialog.isShowing()){
			waitDialog.dismiss();
		}
	}
	
	private void unRegisterReceiver(){
		unregisterReceiver(Event);
	}
			
	public void eventDialog(){
		Log.d("TEST", "Main eventDialog");
		// Does nothing while the dialog is showing, so repeated broadcasts do not rebuild it.
		if(eventDial.isShowing());
		else{
			
			// Screen width in dp, e.g. 1080 px at density 3 gives 360; it drives the text sizes
			// and the title height.
			dipw = (int)((float)dm.widthPixels / dm.density);
			
			LinearLayout layout_bot = (LinearLayout)eventDial.findViewById(R.id.layout_eventbot);
			layout_bot.setBackgroundResource(0);
			
			event_cb = (CheckBox)eventDial.findViewById(R.id.event_check);
			final Button event_close = (Button)eventDial.findViewById(R.id.event_close);
			final Button event_go = (Button)eventDial.findViewById(R.id.event_go);
			lay_title = (RelativeLayout)eventDial.findViewById(R.id.layout_title);
			
			TextView event_Title = (TextView)eventDial.findViewById(R.id.event_title);
			
			bit_title = BitmapFactory.decodeResource(getResources(), R.drawable.event_title);
			
			final TextView event_Content = (TextView)eventDial.findViewById(R.id.event_content);
			
			final String EventContent = MyService.prefer_event.getString("EventContent", "");
			final String EventTitle = MyService.prefer_event.getString("EventTitle", "");
			final String EventURI = MyService.prefer_event.getString("EventURI", "");
						
			// The text view has no width until it is laid out after show, so a worker polls every
			// 100 ms until the width is non-zero and then posts message 1.
			new Thread(){
				public void run(){
					try{
						do{
							sleep(100);
							Log.d("TEST", "Main EventContent Width >>" + event_Content.getWidth());
							event_width = event_Content.getWidth();
						}while(event_width == 0);
						Log.d("TEST", "Main EventContent Width Not zero >>" + event_Content.getWidth());
						mHandler.sendEmptyMessage(1);
					}catch(Exception e){};
				}
			}.start();
			
			Typeface TitleFont = Typeface.createFromAsset(getAssets(), "fonts/NanumPen.ttf");
			Typeface ContentFont = Typeface.createFromAsset(getAssets(), "fonts/NanumBarunpenR.ttf");
			
			event_Title.setTypeface(TitleFont);
			event_Title.setText(EventTitle);
			// Sizes truncate, so dipw 360 gives 39 here and 21 for the content below.
			event_Title.setTextSize((int)(dipw * 0.11));
					
			// Height is fixed at 60% of the screen height in pixels, e.g. 1152 of 1920; longer
			// text scrolls.
			event_Content.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					(int)(dm.heightPixels * 0.6)));
			event_Content.setTypeface(ContentFont);
			event_Content.setVerticalScrollBarEnabled(true);
		    event_Content.setMovementMethod(new ScrollingMovementMethod());
			event_Content.setText(Html.fromHtml(EventContent));
	
			event_Content.setTextSize((int)(dipw * 0.06));
			
			// Shows the pressed image on down; on up, restores it and opens EventURI with
			// ACTION_VIEW. Returning false leaves the touch unconsumed.
			event_go.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
						event_go.setBackgroundResource(R.drawable.event_go2);
					else if(event.getAction() == MotionEvent.ACTION_UP){
						Log.d("TEST", "EventURI >> " + EventURI);
						event_go.setBackgroundResource(R.drawable.event_go);
						Uri uri = Uri.parse(EventURI);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
					return false;
				}
			});
			
			
			event_cb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(event_cb.isChecked()){
						event_cb.setChecked(true);
					}else{
						event_cb.setChecked(false);
					}
				}
			});
			
			
			// Consumes the touch; dismissing the dialog runs the dismiss listener set in
			// GameStart.
			event_close.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						event_close.setBackgroundResource(R.drawable.offclose);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						event_close.setBackgroundResource(R.drawable.close);
						eventDial.dismiss();
					}
					return true;
				}
			});
			
			eventDial.show();
		}
	}
	
}
