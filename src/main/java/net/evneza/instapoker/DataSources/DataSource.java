/*
 * Base for the table-specific data sources. A subclass passes its table name in. It then opens a
 * database through the shared controller for each operation and hands it back to close when done.
 */
package net.evneza.instapoker.DataSources;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.controller.SqlController;

public abstract class DataSource {
	
    /**
     * Static, so every constructor call replaces the one controller shared by all data sources.
     */
    protected static SqlController dbController;
	protected Context context;
	protected List<String> allColumns;
	protected String tableName;

	private String logTag = "IP-DataSource";
	
	public interface ProgressListener {
		public abstract void onProgressUpdate(final int progress);
		public abstract void onCompletion(Object data);
	}
	
	public DataSource(Context context, final  String name) {
		this.context = context;
		dbController = new SqlController(context);
		allColumns = new ArrayList<String>();
		tableName = name;
		logTag = tableName;
	}
	
	
	public SQLiteDatabase openReadableDatabse() {
		SQLiteDatabase db =  dbController.getReadableDatabase();
		return db;
	}
	
	
	public SQLiteDatabase openWriteableDatabse() {
		return dbController.getWritableDatabase();
	}
	
	/**
	 * Any exception from closing is swallowed, so callers can close without their own try block.
	 */
	public void close(SQLiteDatabase dbToClose) {	
		try {
			dbToClose.close();
		} catch (Exception e) {
		}
	}

}
