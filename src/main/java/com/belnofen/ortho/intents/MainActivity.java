/*
 * Base screen class that loads a logo from app-private storage, reads text from an InfoDB store,
 * loads account data from an AccountDB store, and shows alert and confirm dialogs. The
 * alertMessage field links the dialog calls. showAlert or showConfirm sets it and calls
 * showDialog, and onCreateDialog reads it when the dialog is built, so the message must be set
 * before showDialog runs. Button presses end in the hooks onDismissAlert and onConfirm. Both are
 * empty here, so nothing happens on a press unless a subclass overrides them.
 */
package com.belnofen.ortho.intents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belnofen.ortho.R;
import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.data.NameFilter;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.items.ClientItem;

import java.io.File;

public class MainActivity extends Activity
{
  public static final String LOG_TAG = MainActivity.class.getSimpleName();

  protected boolean doLogo = true;
  /**
   * Text for the next alert or confirm dialog that onCreateDialog builds; closing the alert resets
   * it to "".
   */
  protected String alertMessage = "";
  public ClientItem clientInfo;
  /**
   * Account total from AccountDB.count(), taken at the last refreshAccount call.
   */
  public int accounts;
  public AccountItem myAccount;
  /**
   * Dialog IDs passed to showDialog and removeDialog and switched on in onCreateDialog; they must
   * stay distinct.
   */
  public static final int DIALOG_ALERT = 1;
  /**
   * Set only by the two-argument showAlert; closing a dialog does not reset it.
   */
  protected int alertCode = 0;
  public static final int DIALOG_CONFIRM = 2;

  public boolean onKeyDown(int key, KeyEvent event)
  {
    return super.onKeyDown(key, event);
  }

  /**
   * A null parent means the returned view is not attached and its root layout params are not
   * applied; the caller must add it to a view tree.
   */
  protected View getLayoutView(int id)
  {
    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    return inflater.inflate(id, null);
  }

  /**
   * Opens or creates the private directory named dir, keeps the files that NameFilter(fileName)
   * accepts, and returns the first as a bitmap. Returns null when nothing matches. listFiles has
   * no set order, so with several matches the file chosen is not fixed.
   */
  public Drawable getImage(String dir, String fileName)
  {
    File destDir = getDir(dir, MODE_PRIVATE);
    NameFilter filter = new NameFilter(fileName);
    File files[] = destDir.listFiles(filter);
    Log.d(LOG_TAG, "files in " + destDir.getAbsolutePath() + ": " + files.length);
    if (files.length > 0) {
      return new BitmapDrawable(this.getResources(), files[0].getAbsolutePath());
    } else {
      return null;
    }

  }

  /**
   * Uses a stored logo only if the first file accepted for "logo_mo" is exactly logo_mo.png. For
   * "logo_mo.png", removing "logo_mo" and ".png" leaves "", so that file is loaded. For
   * "logo_mo_tmp.png" the leftover is "_tmp", so it counts as temporary and the bundled
   * R.drawable.logo_mo is returned.
   */
  public Drawable getLogo()
  {
    File logoDir = getDir("logos", MODE_PRIVATE);
    NameFilter filter = new NameFilter("logo_mo");
    File files[] = logoDir.listFiles(filter);
    boolean isTmp = false;
    if (files.length > 0) {
      String tmpName = files[0].getName();
      tmpName = tmpName.replace("logo_mo", "");
      tmpName = tmpName.replace(".png", "");
      Log.d(LOG_TAG, "Tmp Name: " + tmpName);
      if (tmpName.length() > 0) {
        isTmp = true;
      } else {
        isTmp = false;
      }
    }
    // Also covers the empty directory, where isTmp stays false but files.length is 0.
    if (files.length > 0 && !isTmp) {
      return new BitmapDrawable(this.getResources(), files[0].getAbsolutePath());
    } else {
      return this.getResources().getDrawable(R.drawable.logo_mo);
    }
  }

  public void onCreate(Bundle savedInstanceState)
  {

    super.onCreate(savedInstanceState);

    ImageView img = (ImageView)findViewById(R.id.logo);

    Log.d(LOG_TAG, "image: " + img);
    img.setImageDrawable(getLogo());
  }

  /**
   * A positive accountID loads that account; zero or a negative value uses the no-argument lookup.
   * The database is opened and closed on each call, and accounts is refreshed as well.
   */
  protected void refreshAccount(int accountID)
  {
    AccountDB adb = new AccountDB(this);
    adb.open();
    if (accountID > 0) {
      myAccount = adb.getAccount(accountID);
    } else {
      myAccount = adb.getAccount();
    }
    accounts = adb.count();
    adb.close();
  }

  /**
   * Opens a new InfoDB on the application context for each lookup and closes it before returning,
   * so repeated calls each reopen the store.
   */
  public String getContent(String name, String defaultContent)
  {
    InfoDB idb = new InfoDB(this.getApplicationContext());
    idb.open();
    String txt = idb.getContent(name, defaultContent);
    idb.close();
    return txt;
  }

  /**
   * Both IDs are resolved to strings before the lookup; an ID with no string resource makes
   * getString throw Resources.NotFoundException.
   */
  public String getContent(int key, int defaultKey)
  {
    String txtKey = this.getResources().getString(key);
    String txtDefault = this.getResources().getString(defaultKey);

    InfoDB idb = new InfoDB(this.getApplicationContext());
    idb.open();
    String txt = idb.getContent(txtKey, txtDefault);
    idb.close();
    return txt;
  }

  /**
   * Leaves alertCode as it was, so it keeps any value set by an earlier two-argument call.
   */
  protected void showAlert(String message)
  {
    alertMessage = message;
    showDialog(DIALOG_ALERT);
  }

  protected void showAlert(String message, int alertCode)
  {
    alertMessage = message;
    this.alertCode = alertCode;
    showDialog(DIALOG_ALERT);
  }

  /**
   * Empty hook for subclasses; it runs after the alert's Continue button, or Back, clears the message.
   */
  public void onDismissAlert()
  {

  }

  /**
   * Receives true for Continue and false for Cancel; Back on the confirm dialog does not call it.
   */
  public void onConfirm(boolean result)
  {

  }

  public void showConfirm(String message)
  {
    alertMessage = message;
    // showDialog reuses a cached dialog per ID; removing it makes this one show the new message.
    removeDialog(DIALOG_CONFIRM);
    showDialog(DIALOG_CONFIRM);
  }

  /**
   * One listener serves both confirm buttons; any which other than BUTTON_POSITIVE is reported as
   * false.
   */
  protected final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener()
  {
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      if (which == DialogInterface.BUTTON_POSITIVE) {
        onConfirm(true);
      } else {
        onConfirm(false);
      }
    }
  };

  /**
   * showDialog calls this only when no cached dialog exists for the ID, so the message is fixed
   * when the dialog is built. An ID not in the switch returns null.
   */
  protected Dialog onCreateDialog(int id)
  {
    Dialog d = null;
    AlertDialog.Builder abuilder = new AlertDialog.Builder(this);
    switch (id) {
      case DIALOG_ALERT:
        abuilder.setTitle("Notice");
        abuilder.setMessage(alertMessage);
        abuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener()
        {

          @Override
          public void onClick(DialogInterface dialogI, int which)
          {
            // The message is cleared before the hook runs, so onDismissAlert sees alertMessage as
            // "".
            alertMessage = "";
            onDismissAlert();
            dialogI.dismiss();
            // Dropping the cached alert makes the next showAlert build a new dialog that shows the
            // new message.
            removeDialog(DIALOG_ALERT);

          }
        });
        // Back closes the alert as Continue does.
        abuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialogI)
          {
            alertMessage = "";
            onDismissAlert();
            removeDialog(DIALOG_ALERT);
          }
        });

        d = abuilder.create();
        break;
      // There is no cancel listener here, so Back closes the confirm dialog without calling
      // onConfirm.
      case DIALOG_CONFIRM:
        abuilder.setTitle("Notice");
        abuilder.setMessage(alertMessage);
        abuilder.setPositiveButton("Continue", confirmListener);
        abuilder.setNegativeButton("Cancel", confirmListener);

        d = abuilder.create();
        break;
    }
    return d;
  }

  /**
   * Returns true only when an active network exists and reports both available and connected;
   * getActiveNetworkInfo is queried again for each check.
   */
  protected boolean isConnected()
  {
    ConnectivityManager conMan = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
    TelephonyManager telMan = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    if (conMan.getActiveNetworkInfo() != null) {
      int activeNetworkType = conMan.getActiveNetworkInfo().getType();
      int activeNetworkSubType = conMan.getActiveNetworkInfo().getSubtype();

      /** check if a network is available */
      if (conMan.getActiveNetworkInfo().isAvailable()) {
        if (conMan.getActiveNetworkInfo().isConnected()) {
          return true;
        }
      }
    }
    return false;
  }
}
