/*
 * Opens one JDBC connection when constructed and reads an on/off integer for an id from the
 * addpicture table. The constructor prints and swallows any failure and leaves conn null, so
 * DB_on_off_check then fails inside its try and returns 0.
 */
package com.quaroto.matchcard;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class MatchDataBase {
	Connection conn = null;
	Statement stmt = null;
	ResultSet rs = null;
	PreparedStatement pstmt = null;
	
	String userid = "dba";
	String password = "YOUR_DB_PASSWORD";
	
	public MatchDataBase() {
		try {
			Class.forName("cubrid.jdbc.driver.CUBRIDDriver");
			conn = DriverManager.getConnection("jdbc:CUBRID:203.0.113.7:33000:demodb:::",userid,password);
			conn.setAutoCommit(true);
			stmt = conn.createStatement();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
		
		/**
		 * Returns onoff from the last row that matches, or 0 when no row matches.
		 */
		int DB_on_off_check(int number){
			int value = 0;
			try{
				String sql = "select onoff from addpicture where id = "+ number;
				pstmt = conn.prepareStatement(sql);
				rs = pstmt.executeQuery();
				while(rs.next()){
					value = rs.getInt(1);
				}
				rs.close();
				pstmt.close();
				return value;
			}catch(Exception e){
				e.printStackTrace();
			}
			return value;
		}
}
