/*
 * Creates and recreates the SQLite table that holds scores, a single integer column named
 * highscore in table Score.
 */
package com.velrivel.bubbleshooter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScoreDatabase extends SQLiteOpenHelper{

	public ScoreDatabase(Context context, String name,SQLiteDatabase.CursorFactory factory,int version) {
		
		super(context, name, factory, version);
	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failure while creating the table is ignored, which can leave the database without it.
		try{
			String sql ="create table Score(highscore int)";
			db.execSQL(sql);
		}catch(Exception e){}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and all stored scores before building it again.
		db.execSQL("DROP TABLE IF EXISTS Score");
		onCreate(db);
	}

}
