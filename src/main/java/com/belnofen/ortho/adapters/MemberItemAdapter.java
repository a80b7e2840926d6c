/*
 * Lists account members by name and marks the one whose id equals the account read from AccountDB
 * as the main account. That account is loaded once in the constructor, which opens and closes the
 * database itself, so every row is compared against that single snapshot.
 */
package com.belnofen.ortho.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnofen.ortho.R;
import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.items.AccountItem;

import java.util.ArrayList;

public class MemberItemAdapter extends ArrayAdapter<AccountItem> {

	Activity context;
	
	AccountItem mainAccount;
	
	public MemberItemAdapter(Activity context, ArrayList<AccountItem> members) {
		super(context, R.layout.member_item, members);
		this.context = context;
		
		AccountDB adb = new AccountDB(context);
		adb.open();
		// Read once here; if the stored account changes later, rows keep comparing against this
		// copy until a new adapter is built.
		mainAccount = adb.getAccount();
		adb.close();
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View row = rowView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row = inflater.inflate(R.layout.member_item, null);
		
		AccountItem account = getItem(position);
		
		TextView mName = (TextView) row.findViewById(R.id.memberName);
		mName.setText(account.getName());
		// Compared by id rather than by reference, so separate AccountItem instances of the same
		// account still match.
		if(account.getID() == mainAccount.getID()) {
			mName.append(" (main account)");
		}

		return row;
	}
}
