/*
 * Reads and writes the account table through the db handle inherited from Database. Each read maps
 * the same nine columns, in projection order, onto an AccountItem, turning 0/1 integer flags into
 * booleans. updateAccount updates by ID or inserts, then copies the access key and terms flag onto
 * all rows; deleteMember removes an account along with its appointment and apt_treatment rows.
 */
package com.belnofen.ortho.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belnofen.ortho.items.AccountItem;

import java.util.ArrayList;

public class AccountDB extends Database{	
	public final String LOG_TAG = AccountDB.class.getSimpleName();
	
	public AccountDB(Context ctx){
		super(ctx);		
	}
	
	/**
	 * Filters on the given ID with a limit of 1, so the loop runs at most once; null is returned
	 * when no row matches.
	 */
	public AccountItem getAccount(int id){
		String[] projection = {"id", "name","email","phone","access_key", "terms_agreement", "location_selected", "age_type", "location_id"};
		Cursor c = db.query("account", projection, "id="+id,null, null, null, null,"1" );
		AccountItem item = null;
		if(c != null){
			while(c.moveToNext()){
				item = new AccountItem(   c.getInt(0) //id
						, c.getString(1) //name
						, c.getString(2) //email
						, c.getString(3) //phone
						, c.getString(4) //key
						, c.getInt(5) == 1 ? true : false // terms agreement
						, c.getInt(6) == 1 ? true : false //location selected
						, c.getInt(7) //age type
						, c.getInt(8) // location id
		   		  );
			}
			c.close();
		}
		return item;
	}
		
	/**
	 * Orders by id ascending with a limit of 1, so this returns the account with the lowest id, or
	 * null when the table is empty.
	 */
	public AccountItem getAccount(){
		String[] projection = {"id", "name", "email","phone","access_key", "terms_agreement", "location_selected", "age_type", "location_id"};
		Cursor c = db.query("account", projection, null,null, null, null, "id","1" );
		AccountItem item = null;
		if(c != null){
			while(c.moveToNext()){
				item = new AccountItem( c.getInt(0) //id
						, c.getString(1) //name
						, c.getString(2) //email
						, c.getString(3) //phone
						, c.getString(4) //key
						, c.getInt(5) == 1 ? true : false // terms agreement
						, c.getInt(6) == 1 ? true : false //location selected
						, c.getInt(7) //age type
						, c.getInt(8) // location id
		   		  );
			}
			c.close();
		}
		return item;
	}
	

	/**
	 * Returns every account sorted by name; the list is empty, never null, when there are none.
	 */
	public ArrayList<AccountItem> getAllAccounts(){
		String[] projection = {"id", "name","email","phone","access_key", "terms_agreement", "location_selected", "age_type", "location_id"};
		Cursor c = db.query("account", projection, null, null, null, null, "name", null);
		ArrayList<AccountItem> items = new ArrayList<AccountItem>();
		if(c != null){
			while(c.moveToNext()){
				AccountItem item = new AccountItem( c.getInt(0) //id
						, c.getString(1) //name
						, c.getString(2) //email
						, c.getString(3) //phone
						, c.getString(4) //key
						, c.getInt(5) == 1 ? true : false // terms agreement
						, c.getInt(6) == 1 ? true : false //location selected
						, c.getInt(7) //age type
						, c.getInt(8) // location id
		   		  );
				items.add(item);
			}
			c.close();
		}
		return items;
	}
	
	/**
	 * No where clause is passed, so every account row receives the same location_id.
	 */
	public void updateLocationID(int locationID)
	{
		ContentValues vals = new ContentValues();
		
		vals.put("location_id", locationID);
		db.update("account",vals,null,null);
		
	}
	
	/**
	 * location_id is not written here; updateLocationID sets it. An ID above 0 updates that row
	 * and returns the same ID, otherwise the row is inserted and the new row ID is returned, which
	 * SQLite reports as -1 when the insert fails.
	 */
	public int updateAccount(AccountItem item){
		int accountID = item.getID();
		ContentValues vals = new ContentValues();
		
		vals.put("name", item.getName());
		vals.put("email", item.getEmail());
		vals.put("phone", item.getPhone());
		vals.put("access_key", item.getKey());
		vals.put("terms_agreement", item.getAgreement() ? 1 : 0);
		vals.put("location_selected", item.getLocationSelected() ? 1 : 0);
		vals.put("age_type", item.getAgeType());
		
		if(item.getID() > 0){
			db.update("account",vals,"id="+accountID,null);
			
			vals= new ContentValues();
			
			// update every member with same access key
			vals.put("access_key",item.getKey());
			
			vals.put("terms_agreement",item.getAgreement() ?  1 : 0 );
			// The null where clause makes this second update write the key and terms flag to every
			// row in account, not only the one just saved.
			db.update("account",vals,null,null);
		}else{
			accountID = (int)db.insert("account",null,vals);
		}		
		return accountID;
	}
	
	/**
	 * The same ID is matched as id in account and as account_id in appointment and apt_treatment.
	 */
	public void deleteMember(int accountID){
		db.delete("account", "id="+accountID, null);
		db.delete("appointment", "account_id="+accountID, null);
		db.delete("apt_treatment", "account_id="+accountID, null);
	}

	
	/**
	 * True exactly when count(*) over account is above zero, giving the same answer as count() >
	 * 0.
	 */
	public boolean hasAccount(){
		boolean retVal =  false;
		Cursor c = db.rawQuery("select count(*) from account", null);
		int count = 0;
		if(c != null){
			while(c.moveToNext()){
				count = c.getInt(0);
			}
			c.close();
		}
		if(count > 0)
			retVal = true;
		
		return retVal;              
	}  

	public int count(){
		Cursor c = db.rawQuery("select count(*) from account", null);
		int count = 0;
		if(c != null){
			while(c.moveToNext()){
				count = c.getInt(0);
			}
			c.close();
		}
		return count;              
	}
	
}
