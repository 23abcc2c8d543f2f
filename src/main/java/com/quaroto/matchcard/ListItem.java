/*
 * Holds the strings for one list row: number, name, score, person, mode and a condition. The
 * one-argument constructor sets only the name, so every other getter returns null. The
 * five-argument constructor sets the condition to "0".
 */
package com.quaroto.matchcard;

public class ListItem { 
	private String btnName; 
	private String Number;
	private String Score;
	private String Person;
	private String Mode;
	private String Condition;

	public ListItem(String name) { 
		btnName = name;
	} 

	public ListItem(String num, String name, String score, String person, String mode, String condi) { 
		Number = num;
		btnName = name;
		Score = score;
		Person = person;
		Mode = mode;
		Condition = condi;
	} 
	public ListItem(String num, String name, String score, String person, String mode) { 
		Number = num;
		btnName = name;
		Score = score;
		Person = person;
		Mode = mode;
		Condition = "0";
	} 
 
	public String getName() { 		
		return btnName;		
	}
	public String getScore() { 		
		return Score;		
	}
	public String getNumber() { 		
		return Number;		
	}
	public String getPerson() {		
		return Person;		
	}
	public String getMode() {		
		return Mode;		
	}
	public String getCurrentPerson() {		
		// Returns the first character of Person, so "24" gives "2". It throws when Person is null,
		// as after the one-argument constructor, or when Person is empty.
		return Person.substring(0,1);		
	}
	public String getCondi() { 		
		return Condition;		
	}
	public void setPerson(String person) {		
		Person = person;		
	}
	public void setScore(String score) { 		
		Score = score;		
	}
	public void setCondi(String condi) { 		
		Condition = condi;		
	}
	
}
