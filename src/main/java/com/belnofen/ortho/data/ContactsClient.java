package com.belnofen.ortho.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Pair;

import com.belnofen.ortho.items.ContactItem;

import java.util.ArrayList;

public class ContactsClient {

    public static final String LOG_TAG = ContactsClient.class.getSimpleName();

    Context context;
    public  ContactsClient(Context context) {
        this.context = context;
    }

    /**
     * A ContactItem is always returned, with empty name and email when nothing matches. The phone
     * number is passed through as given.
     */
    public ContactItem lookupByPhone(String phoneNumber) {
        String name = "";
        String email = "";
        // Uri.encode keeps characters such as "+" or spaces from breaking the path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        ContentResolver res = context.getContentResolver();
        Cursor cur = res.query(uri, new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.PhoneLookup.LOOKUP_KEY }, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                // With several matching contacts, the name and email come from the last row.
                name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                email = "";
                String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));

                Cursor emails = context.getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                null, ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + " = ?", new String[]{lookupKey}, null);

                // When there are several addresses, the first HOME address is preferred, then the
                // first WORK address, then the first address in the list. The email.equals("")
                // checks stop a later match of this contact from replacing an earlier one.
                if (emails.getCount() > 0) {

                    ArrayList<Pair<Integer, String>> emailList = new ArrayList();
                    while (emails.moveToNext()) {
                        // TYPE is read as text and parsed to compare against the Email type
                        // constants.
                        int type = Integer.valueOf(emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)));
                        Pair<Integer, String> pEmail = new Pair(type, emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                        emailList.add(pEmail);
                    }
                    if (emailList.size() == 1) {   // just return the only one
                        email = emailList.get(0).second.toString();

                    } else if (emailList.size() > 1) {     // check if there is an 'HOME' type. Use that
                        for (int i = 0; i < emailList.size(); i++) {
                            if ((Integer.valueOf(emailList.get(i).first.toString()) == ContactsContract.CommonDataKinds.Email.TYPE_HOME) && (email.equals(""))) {
                                email = emailList.get(i).second.toString();
                            }
                        }
                        if (email.equals("")) { // We didn't find an HOME, check if there is a WORK
                            for (int i = 0; i < emailList.size(); i++) {
                                if ((Integer.valueOf(emailList.get(i).first.toString()) == ContactsContract.CommonDataKinds.Email.TYPE_WORK) && (email.equals(""))) {
                                    email = emailList.get(i).second.toString();
                                }
                            }
                        }
                        if (email.equals("")) {
                            email = emailList.get(0).second.toString(); // otherwise, just return the first
                        }
                    }
                }
                emails.close();
            }
        }
        cur.close();
        return new ContactItem(name, phoneNumber, email);
    }
}
