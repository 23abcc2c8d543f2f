/*
 * Builds one room row by inflating channel_listlayout into itself and filling its text views from
 * a ListItem. The enter view's background shows the row's state: while not playing, the first
 * character of the person text picks room_enter2 for "2" or room_enter for "1"; while playing, it
 * is room_enter3. setCondi flips the playing flag and, for "0", reapplies the person text, while
 * _isPlaying keeps setPerson from replacing the playing image.
 */
package com.quaroto.matchcard;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListViewLayout extends LinearLayout{
	private TextView room_name;
	private TextView room_number;
	private TextView room_score;
	private TextView room_person;
	private TextView room_mode;
	private TextView enter;
	/**
	 * Captured once when the row is constructed, so it is null if no adapter was registered by
	 * then; setCondi checks for that.
	 */
	ListViewAdapter listAdapter = ListViewAdapter.getInstance();
	private boolean _isPlaying = false;
	
    public ListViewLayout(Context context, ListItem it) {
        super(context);
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        inflater.inflate(R.layout.channel_listlayout, this, true);
        
        room_name = (TextView)findViewById(R.id.list_room_name);
        room_name.setText(it.getName());
        
        room_number = (TextView)findViewById(R.id.list_room_number);
        room_number.setText(it.getNumber());
        
        room_score = (TextView)findViewById(R.id.list_room_score);
        room_score.setText(it.getScore());
        
        room_person = (TextView)findViewById(R.id.list_room_person);
        room_person.setText(it.getPerson());
        
        // enter has to be found before setPerson runs, because setPerson sets its background.
        enter = (TextView)findViewById(R.id.btn_list_enter);
        setPerson(it.getPerson());
        
        room_mode = (TextView)findViewById(R.id.list_room_mode);
        room_mode.setText(it.getMode());
        setCondi(it.getCondi());
        
       
    }
    
    public void setName(String name){
    	room_name.setText(name);
    }
    
    public void setNumber(String number){
    	room_number.setText(number);
    }
    
    public void setScore(String score){
    	room_score.setText(score);
    }
    
    public void setPerson(String person){
    	room_person.setText(person);
    	
    	// Takes the first character, so "2/2" gives "2"; an empty string throws
    	// StringIndexOutOfBoundsException.
    	String cur_person = person.substring(0, 1);
    	Log.d("TEST", "0 >> " + cur_person);
    	
    	if(!_isPlaying){
			if(cur_person.contains("2")){
				enter.setBackgroundResource(R.drawable.room_enter2);
			}else if(cur_person.contains("1")){
				enter.setBackgroundResource(R.drawable.room_enter);
			}
    	}

    }
    
    public void setMode(String mode){
    	room_mode.setText(mode);
    }
    
    public void setCondi(String con){
    	// The checks run in this order, so a value containing both "0" and "1" counts as not
    	// playing; a value with neither changes only the redraw.
    	if(con.contains("0")){
    		_isPlaying = false;
        	// Reapplies the current person text so that the enter image returns to room_enter or
        	// room_enter2 once play ends.
        	setPerson(room_person.getText().toString());
    	}else if(con.contains("1")){
    		_isPlaying = true;
			enter.setBackgroundResource(R.drawable.room_enter3);
    	}
    	
		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();
		}
    }
}
