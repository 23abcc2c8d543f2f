/*
 * Keeps an ordered list of room rows for a ListView and renders each one as a ListViewLayout. Rows
 * are found either by their number string, scanned with equals, or by list position. Every change
 * calls notifyDataSetChanged so the list redraws. The static la field backs getInstance, which
 * ListViewLayout reads to trigger redraws of its own.
 */
package com.quaroto.matchcard;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends BaseAdapter{
	private Context mContext;
	private List<ListItem> listitem = new ArrayList<ListItem>();
	/**
	 * Shared reference returned by getInstance; it stays null until something assigns it, and then
	 * getInstance returns null.
	 */
	public static ListViewAdapter la;
	
	public ListViewAdapter(Context context){
		mContext = context;

	}
	
	public static ListViewAdapter getInstance(){
		if(la != null)
			return la;
		else
			return null;
	}
	
	public void addItem(ListItem it){
		listitem.add(it);
		
		notifyDataSetChanged();
	}

	/**
	 * Removes rows whose number equals num and redraws after each removal; a number with no match
	 * leaves the list unchanged.
	 */
	public void delItem(String num){
	
		Log.d("TEST", "ListViewAdapter delItem / number >> ["+ num + "]");

		for(int i = 0; i < listitem.size(); i++){
			Log.d("TEST", "ListViewAdapter delItem / Item >> ["+i+"] >> [" + listitem.get(i).getNumber() + "]");
				if(listitem.get(i).getNumber().equals(num)){
					Log.d("TEST", "ListViewAdapter deleteRoom Number >>" + num);
					listitem.remove(i);
			        notifyDataSetChanged();
				}
		}
	}
	
	/**
	 * setCondi and setScore update rows with a matching number in place; with no match nothing
	 * changes and no redraw happens.
	 */
	public void setCondi(String num, String con){
		Log.d("TEST", "ListViewAdapter setCondi");

		for(int i = 0; i < listitem.size(); i++){
			if(listitem.get(i).getNumber().equals(num)){
				Log.d("TEST", "ListViewAdapter setCondi Number >>" + num);
				listitem.get(i).setCondi(con);
		        notifyDataSetChanged();
			}
		}
	}
	
	public void setScore(String num, String sco){
		Log.d("TEST", "ListViewAdapter setScore");

		for(int i = 0; i < listitem.size(); i++){
			if(listitem.get(i).getNumber().equals(num)){
				listitem.get(i).setScore(sco);
		        notifyDataSetChanged();
			}
		}
	}
	
	public void setPerson(String num, String per){
		Log.d("TEST", "ListViewAdapter setPerson / number >> ["+ num + "]");

		for(int i = 0; i < listitem.size(); i++){
			Log.d("TEST", "ListViewAdapter setPerson / item[" + i + "] >> ["+ listitem.get(i).getNumber() + "]");
			if(listitem.get(i).getNumber().equals(num)){
				Log.d("TEST", "ListViewAdapter setRoom Number >> " + num + " / Person >> " + per);
				// Stores the count as per + "/2", so "1" becomes "1/2"; ListViewLayout reads the
				// first character of this text to pick the enter button image.
				listitem.get(i).setPerson(per + "/2");
		        notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Indexes by position, so an index outside 0..getCount()-1 throws IndexOutOfBoundsException,
	 * as in getPerson.
	 */
	public String getNumber(int num){
		String RoomNumber = listitem.get(num).getNumber();
		
		return RoomNumber;
	}
	
	public String getPerson(int per){
		String RoomPerson = listitem.get(per).getPerson();
		
		return RoomPerson;
	}
	
	public String getName(String num){
		String name;
		for(int i = 0; i < listitem.size(); i++){
			if(listitem.get(i).getNumber().equals(num)){
				name = listitem.get(i).getName();
				return name;
			}
		}
		// With no match it returns a message containing the number rather than null, so callers
		// always get a non-null string.
		name = "NotFound name of this number >> " + num;
		return name;
	}
	
	@Override
	public int getCount() {
		return listitem.size();
	}

	@Override
	public Object getItem(int position) {
		return listitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewLayout itemView;
		// A new row is built from the item. A recycled convertView is cast to ListViewLayout and
		// refilled field by field, with setCondi last so that the playing state decides the enter
		// image over setPerson's choice.
		if(convertView == null){
			itemView = new ListViewLayout(mContext, listitem.get(position));
		}else{
			itemView = (ListViewLayout)convertView;
			itemView.setName(listitem.get(position).getName());
			itemView.setNumber(listitem.get(position).getNumber());
			itemView.setScore(listitem.get(position).getScore());
			itemView.setPerson(listitem.get(position).getPerson());
			itemView.setMode(listitem.get(position).getMode());	
			itemView.setCondi(listitem.get(position).getCondi());
			notifyDataSetChanged();
		}
		
		return itemView;
	}

}
