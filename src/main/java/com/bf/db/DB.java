/*
 * Keeps saved game progress in one SQLite row and mirrors it in fields. The static instance is
 * built when the class is first used, and its constructor loads the row or inserts a zeroed one.
 * It uses BFFAActivity.instance as the context, so the activity must already exist. Four int
 * arrays travel together as one text column, built by serialize and parsed in load. Setters and
 * getters touch only the fields; after load, writes happen only in save, which the reset methods
 * also call.
 */
package com.bf.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allinone.bftool.T;
import com.bf.aabc_dglmywzn_cj.BFFAActivity;

public class DB {
	public static DB instance=new DB();
	
	public final String tag="DB";
	private MyHelper helper;
	private SQLiteDatabase database;
	
	private int layer;
	private int layers;
	private int money;
	private int score;
	private int gmode;
	private int isold;
	private int[] roomInfo;
	private int[] itemInfo;
	private int[] roomFlags;
	private int[] itemFlags;
	
	private final String dbName="bfframebfgame.db";
	private final int dbVersion=1;
	private final String tableName="bfframebfgame";
	private final String idColumn="_id";
	private final String layerColumn="layer";
	private final String layersColumn="layers";
	private final String moneyColumn="money";
	private final String scoreColumn="score";
	private final String gmodeColumn="gmode";
	private final String isoldColumn="isold";
	private final String otherColumn="other";
	private String otherData="";
	
	// Layout: roomInfo;roomFlags;itemInfo;itemFlags, each value followed by a comma
	private void serialize(boolean reset){
		// With the default arrays the text is
		// "0,0,0,-1,;0,0,0,-1,;-1,-1,-1,-1,-1,-1,;-1,-1,-1,-1,-1,-1,", and the trailing commas do
		// no harm because split drops trailing empty strings.
		otherData="";
		if (reset) {
			roomInfo=new int[] {0,0,0,-1};
			roomFlags=new int[] {0,0,0,-1};
			itemInfo=new int[] {-1,-1,-1,-1,-1,-1};
			itemFlags=new int[] {-1,-1,-1,-1,-1,-1};
		}
		for (int i=0;i<roomInfo.length;i++) {
			otherData=otherData+roomInfo[i]+",";
		}
		otherData=otherData+";";
		for (int i=0;i<roomFlags.length;i++) {
			otherData=otherData+roomFlags[i]+",";
		}
		otherData=otherData+";";
		for (int i=0;i<itemInfo.length;i++) {
			otherData=otherData+itemInfo[i]+",";
		}
		otherData=otherData+";";
		for (int i=0;i<itemFlags.length;i++) {
			otherData=otherData+itemFlags[i]+",";
		}
	}
	private ContentValues toValues(boolean reset){
		ContentValues values=new ContentValues();
		
		if (reset){
			layer=0;
			values.put(layerColumn, layer);
			layers=0;
			values.put(layersColumn, layers);
			money=0;
			values.put(moneyColumn, money);
			score=0;
			values.put(scoreColumn, score);
			gmode=0;
			values.put(gmodeColumn, gmode);
			isold=0;
			values.put(isoldColumn, isold);
			serialize(reset);
			// A reset row stores an empty other column, so the next load skips parsing and keeps
			// the default arrays.
			otherData="";
			values.put(otherColumn, otherData);
		}else {
			values.put(layerColumn, layer);
			values.put(layersColumn, layers);
			values.put(moneyColumn, money);
			values.put(scoreColumn, score);
			values.put(gmodeColumn, gmode);
			// Any normal save marks the row as old.
			isold=1;
			values.put(isoldColumn, isold);
			serialize(reset);
			values.put(otherColumn, otherData);
		}
		return values;
	}
	public DB(){
		super();
		instance=this;
		load();
	}
	private void load(){
		
		roomInfo=new int[] {0,0,0,-1};
		itemInfo=new int[] {-1,-1,-1,-1,-1,-1};
		roomFlags=new int[] {0,0,0,-1};
		itemFlags=new int[] {-1,-1,-1,-1,-1,-1};
		
		helper=new MyHelper(BFFAActivity.instance,dbName);
		database=helper.getWritableDatabase();
		Cursor cursor=database.query(tableName, null, null, null, null, null, null);
		// An empty cursor reports isAfterLast as true, which is how an empty table reaches the
		// insert below.
		if (!cursor.isAfterLast()) {
			int l1=cursor.getColumnIndexOrThrow(layerColumn);
			int l2=cursor.getColumnIndexOrThrow(layersColumn);
			int m=cursor.getColumnIndexOrThrow(moneyColumn);
			int sc=cursor.getColumnIndexOrThrow(scoreColumn);
			int gm=cursor.getColumnIndexOrThrow(gmodeColumn);
			int iso=cursor.getColumnIndexOrThrow(isoldColumn);
			int o=cursor.getColumnIndexOrThrow(otherColumn);
			cursor.moveToFirst();
			// If several rows exist, the last one read wins.
			while(!cursor.isAfterLast()){
				layer=cursor.getInt(l1);
				layers=cursor.getInt(l2);
				money=cursor.getInt(m);
				score=cursor.getInt(sc);
				gmode=cursor.getInt(gm);
				isold=cursor.getInt(iso);
				otherData=cursor.getString(o);
				cursor.moveToNext();
			}
			if (!otherData.trim().equals("")) {
				// There must be four groups, each holding no more values than its array (4, 4, 6,
				// 6), or an index goes out of range; fewer values leave the rest at their
				// defaults.
				String[] oData=otherData.trim().split(";");
				String[] r1=oData[0].split(",");
				for (int i=0;i<r1.length;i++) {
					roomInfo[i]=Integer.parseInt(r1[i]);
				}
				String[] r2=oData[1].split(",");
				for (int i=0;i<r2.length;i++) {
					roomFlags[i]=Integer.parseInt(r2[i]);
				}
				String[] it1=oData[2].split(",");
				for (int i=0;i<it1.length;i++) {
					itemInfo[i]=Integer.parseInt(it1[i]);
				}
				String[] it2=oData[3].split(",");
				for (int i=0;i<it2.length;i++) {
					itemFlags[i]=Integer.parseInt(it2[i]);
				}
			}
		}else {
			// The insert leaves out _id, so SQLite assigns it, which is 1 in an empty table: the
			// row that save updates.
			database.insert(tableName, idColumn, toValues(true));
		}
		cursor.close();
	}
	public final int getScore(){
		return score;
	}
	public final void setRoomInfo(int[] info){
		for (int i=0; i<info.length; i++) {
			roomInfo[i]=info[i];
		}
	}
	public final void setItemInfo(int[] info){
		// This copies itemInfo.length values, so info needs at least six entries, while
		// setRoomInfo and setRoomFlags copy as many values as the argument holds.
		for (int i=0; i<itemInfo.length; i++) {
			itemInfo[i]=info[i];
		}
	}
	public final int[] getRoomInfo(){
		// This returns the live array, so changes made through it are written by the next save.
		return roomInfo;
	}
	public final void setItemFlags(int[] flags){
		for (int i=0; i<itemFlags.length; i++) {
			itemFlags[i]=flags[i];
		}
	}
	public final int[] getItemInfo(){
		return itemInfo;
	}
	public final void setRoomFlags(int[] flags){
		for (int i=0; i<flags.length; i++) {
			roomFlags[i]=flags[i];
		}
	}
	public final int[] getRoomFlags(){
		return roomFlags;
	}
	public final int[] getItemFlags(){
		return itemFlags;
	}
	/**
	 * Resets room and item info together and saves at once.
	 */
	public final void resetRoomInfo(){
		roomInfo=new int[] {0,0,0,-1};
		itemInfo=new int[] {-1,-1,-1,-1,-1,-1};
		save();
	}
	public final void resetRoomFlags(){
		roomFlags=new int[] {0,0,0,-1};
		itemFlags=new int[] {-1,-1,-1,-1,-1,-1};
		save();
	}
	public final void save(){
		// Writes every field with isold set to 1, and only to the row whose _id is 1.
		database.update(tableName, toValues(false), idColumn+" = 1", null);
	}
	
	
	@Override
	public String toString() {
		return layer+" "+layers+" "+money+" "+score+" "+gmode+" "+isold+" "+otherData;
	}
	
	class MyHelper extends SQLiteOpenHelper {
		
		public MyHelper(Context context,String name){
			// The version is fixed at 1, and a higher one would run onUpgrade, which drops the
			// table with all saved progress.
			super(context,name,null,1);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			T.log(tag,"onCreate");
			// SQLite gives the INTEGR columns integer affinity because the type name contains INT.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+tableName+" ("+
								idColumn+" INTEGER PRIMARY KEY,"+
								layerColumn+" INTEGR,"+
								layersColumn+" INTEGR,"+
								moneyColumn+" INTEGR,"+
								scoreColumn+" INTEGR,"+
								gmodeColumn+" INTEGR,"+
								isoldColumn+" INTEGR,"+
								otherColumn+" VARCHAR"+
							" )");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			T.log(tag,"onUpgrade");
			db.execSQL("DROP TABLE IF EXISTS "+tableName);
			onCreate(db);
		}

	}
	
}
