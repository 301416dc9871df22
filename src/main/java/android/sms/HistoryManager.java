/*
 * Stores group SMS send history in a local SQLite database, iSMS.db, as one summary row per send
 * in groupSendView and one row per recipient in sendReords that shares the summary's ID, plus
 * single-row tables for a serial number and a tips flag. checkDatasetTable or createOrClearTables
 * build the tables through the parent Runner, while the query and insert methods open the database
 * through mHelper and close it when they finish. Insert outcomes reach the UI as mHandler
 * messages, not as return values.
 */
package android.sms;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

public class HistoryManager {
	SQLiteOpenHelper mHelper;
	private Handler mHandler;
	private Runner parent;
	
	public HistoryManager(Handler aHandler,Runner run){
		mHandler = aHandler;
		parent = run;
		// parent is the helper's context, so the helper and the direct openOrCreateDatabase calls
		// below work on the same iSMS.db file.
		mHelper = new DBHelper(parent, "iSMS.db");
	}
	
	/**
	 * Builds one HistoryItem per summary row, newest first because insertSendRecord hands out
	 * rising IDs; if the query throws, the trace is printed and the rows read so far are returned.
	 */
	public ArrayList<HistoryItem> querySendGroupViewItems(){
		ArrayList<HistoryItem> sendRecords = new ArrayList<HistoryItem>();
		SQLiteDatabase myDataBase = mHelper.getReadableDatabase();
		
		String[] columns = {
			"ID",
			"groupName",
			"sendTime",
			"msgView",
			"nReceiver"
		};
		try{
			Cursor cur = myDataBase.query("groupSendView", columns, null, null, null, null, "ID DESC");
			while(cur.moveToNext()){
				// The getter indexes follow the order of the columns array, so reordering that
				// array changes which field each value lands in.
				sendRecords.add(new HistoryItem(cur.getInt(0),cur.getString(1),cur.getString(2),cur.getString(3),cur.getInt(4)));
			}
			cur.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}

		myDataBase.close();
		return sendRecords;
	}
	
	/**
	 * Returns every recipient row saved under one send ID, each with its own name, phone and
	 * personalised message.
	 */
	public ArrayList<SendRecord> queryRecordsByGroupID(int aID){
		ArrayList<SendRecord> records = new ArrayList<SendRecord>();
		try{
			SQLiteDatabase myDataBase = mHelper.getReadableDatabase();
			
			String[] columns = {
				"receiver",
				"phone",
				"msg"
			};
			
			Cursor cur = myDataBase.query("sendReords", columns, "ID = '"+aID+"'", null, null,null, null);
			while(cur.moveToNext()){
				records.add(new SendRecord(cur.getString(0),cur.getString(1),cur.getString(2)));
			}
			cur.close();
			
			myDataBase.close();
		}catch(Exception ex){
			// A failure part way through discards the rows already read, so callers get either the
			// whole group or an empty list.
			records.clear();
		}
		
		return records;
	}
			
	public boolean insertSendRecord(HistoryItem historyItem){
		boolean insertSuccess = true;
		int nRows = -1;
		try{
			SQLiteDatabase myDataBase = mHelper.getWritableDatabase();
			String[] columns = {
				"ID"
			};
			// The new ID is the current row count plus one: with 3 summary rows the new send gets
			// ID 4, and every recipient row below is stored under that same 4.
			Cursor cur = myDataBase.query("groupSendView", columns, null, null, null, null, null);
			nRows = cur.getCount();
			cur.close();
			String sql = "insert into groupSendView values (?,?,?,?,?)";
			myDataBase.execSQL(sql, new Object[]{
					nRows+1,
					historyItem.getGroupName(),
					historyItem.getSendTime(),
					historyItem.getGroupSendMsg(),
					historyItem.getNReceiver()});
			
			// Each contactor becomes one sendReords row under the shared ID.
			for(int i = 0;i<historyItem.getContactors().size();i++){
				sql = "insert into sendReords values (?,?,?,?)";
				myDataBase.execSQL(sql, new Object[]{
						nRows+1,
						historyItem.getContactors().get(i).getName(),
						historyItem.getContactors().get(i).getPhone(),
						historyItem.getContactors().get(i).getMessage()});
			}
			myDataBase.close();
		}catch(Exception ex){
			insertSuccess = false;
		}
		
		// Message 0x1 carries the item with its new group ID set; 0x0 carries the unchanged item.
		if(insertSuccess){
			historyItem.setGroupID(nRows+1);
			mHandler.sendMessage(Message.obtain(mHandler,0x1,historyItem));
		}
		else
			mHandler.sendMessage(Message.obtain(mHandler,0x0,historyItem));
		
		// Both outcomes return true, so callers learn the result from the handler message.
		return true;
	}
	public boolean insertSendRecordIntoBox(HistoryItem historyItem){
		
		return true;
	}
	public void createOrClearTables(){
		SQLiteDatabase myDataBase;
		String sql = "",sql2 = "";
		try{
			// Drops, recreates and then empties both history tables through a direct open; any
			// failure is only logged and leaves whatever the last successful statement produced.
			myDataBase = parent.openOrCreateDatabase("iSMS.db",Context.MODE_PRIVATE , null);
			sql = "DROP TABLE IF EXISTS groupSendView";
			myDataBase.execSQL(sql);
			sql = "DROP TABLE IF EXISTS sendReords";
			myDataBase.execSQL(sql);
			
			// sendReords is created before groupSendView, which its foreign key names; SQLite
			// accepts this because it resolves foreign key targets when they are used.
			sql = "CREATE TABLE IF NOT EXISTS sendReords"+
						"(ID INT NOT NULL,receiver VARCHAR(255),phone VARCHAR(255),msg VARCHAR(1000),FOREIGN KEY(ID) REFERENCES "+
						"groupSendView ON DELETE CASCADE)";
			myDataBase.execSQL(sql);
			sql = "CREATE TABLE IF NOT EXISTS groupSendView"+
			"(ID INT NOT NULL,groupName VARCHAR(255),sendTime VARCHAR(255),msgView VARCHAR(255),nReceiver INT NOT NULL,PRIMARY KEY(ID))";
			myDataBase.execSQL(sql);	
			sql = "DELETE FROM groupSendView";
			myDataBase.execSQL(sql);
			sql2 = "DELETE FROM sendReords";
			myDataBase.execSQL(sql2);
			myDataBase.close();
		}catch(Exception exx){
			Log.e("tag",exx.toString());
		}
		
	}
	
	public void closeDatabase(){
		mHelper.close();
	}
	
	/**
	 * Keeps at most one serial number by deleting every row before inserting. The delete is
	 * outside the try, so sms_serial_number must already exist from checkDatasetTable.
	 */
	public void insertSerialNumber(String number){
		SQLiteDatabase myDataBase;
		String sql;
		myDataBase = mHelper.getReadableDatabase();
		sql = "delete from sms_serial_number";
		myDataBase.execSQL(sql);
		sql = "insert into sms_serial_number values(?)";
		try{
			myDataBase.execSQL(sql, new Object[]{number});
		}catch(Exception ex){
			ex.printStackTrace();
		}
		myDataBase.close();
	}
	/**
	 * Returns the first stored serial, an empty string when the table has no rows, or null when
	 * the query throws.
	 */
	public String querySerialNumber(){
		SQLiteDatabase myDataBase;
		String res = null;
		try{
			myDataBase = mHelper.getReadableDatabase();
			
			String[] columns = {
				"serial_number"
			};
			
			Cursor cur = myDataBase.query("sms_serial_number", columns, null, null, null,null, null);
			if(cur.getCount()==0){
				res = "";
			}
			else{
				cur.moveToFirst();
				res = cur.getString(0);
			}
			myDataBase.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return res;
	}
	/**
	 * Creates every table this class uses if it is absent and leaves existing rows in place, so it
	 * has to run before the serial number and tips methods.
	 */
	public void checkDatasetTable(){
		SQLiteDatabase myDataBase = parent.openOrCreateDatabase("iSMS.db", Context.MODE_PRIVATE, null);
		String sql = "CREATE TABLE IF NOT EXISTS sendReords(ID INT NOT NULL,receiver VARCHAR(255),phone VARCHAR(255),msg VARCHAR(1000),FOREIGN KEY(ID) REFERENCES "+
			"groupSendView ON DELETE CASCADE)";
		myDataBase.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS groupSendView"+
		"(ID INT NOT NULL,groupName VARCHAR(255),sendTime VARCHAR(255),msgView VARCHAR(255),nReceiver INT NOT NULL,PRIMARY KEY(ID))";

		myDataBase.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS sms_serial_number"
		+"(serial_number VARCHAR(255))";
		myDataBase.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS showTips"
		+"(willShow INT)";
		try{
			myDataBase.execSQL(sql);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		myDataBase.close();
	}
	/**
	 * The showTips table must exist, since the row count is read from the cursor after the query.
	 */
	public boolean isTipsShown(){
		boolean res;
		SQLiteDatabase myDataBase = mHelper.getReadableDatabase();
		String[] columns = {
				"willShow"
		};
		
		Cursor cur = null;
		try{
			cur = myDataBase.query("showTips", columns, null, null, null,null, null);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Returns true until updateShowTips has inserted a row, and false from then on.
		if(cur.getCount()==0){
			res = true;
		}
		else
			res = false;
		myDataBase.close();
		return res;
	}
	/**
	 * Inserting any row is what turns isTipsShown to false; the stored 0 itself is not read by
	 * this class.
	 */
	public void updateShowTips(){
		SQLiteDatabase myDataBase;
		String sql;
		myDataBase = mHelper.getReadableDatabase();
		sql = "insert into showTips values(0)";
		myDataBase.execSQL(sql);
		myDataBase.close();
	}
}
