/*
 * Plays Android's part for the app's tests under Robolectric. It binds a binder for each service
 * and runs started service intents by calling onHandleIntent reflectively. It also opens the
 * activity a screen started, using the intent it was started with. The services map is shared
 * static state, filled by bindServices, which registered calls. runServicesNow looks up each
 * started intent's service in that map, so registration must happen before any service runs. menu,
 * tile, next, back and texts let tests walk screens and read what they show.
 */
package com.belnofen.ortho;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.items.MenuItem;
import com.belnofen.ortho.items.MenuItemCollection;
import com.belnofen.ortho.stubs.PracticeServer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part under Robolectric: what Android does for the app and Robolectric leaves to the
 * caller. It runs the services the app starts and opens the screens the app starts.
 */
public final class Host {

	/**
	 * An intent naming a class not in this list finds no entry in services, and running it fails
	 * with NullPointerException.
	 */
	private static final Class<?>[] SERVICES = {DataService.class, SendEmailService.class,
			ReferralService.class, RequestAptService.class, EmergencyService.class, BillPaymentService.class};
	/**
	 * Keyed by class name, which matches both the explicit component and the action form of the
	 * app's service intents.
	 */
	private static final Map<String, Service> services = new HashMap<>();

	private Host() {
	}

	/** Creates each service and hands its binder to the bind a waiting screen makes. */
	public static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		// Fresh service instances for each call, so state does not carry over between tests.
		services.clear();
		for (Class<?> c : SERVICES) {
			Service s = (Service) Robolectric.buildService(c.asSubclass(Service.class)).create().get();
			Intent action = new Intent(c.getName());
			ComponentName name = new ComponentName(app, c);
			// The binder is registered for both the action intent and the explicit class intent,
			// so either form of bind gets it. The same instance also handles started intents.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(action, name, s.onBind(action));
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setClass(app, c), name, s.onBind(action));
			services.put(c.getName(), s);
		}
	}

	/**
	 * The state registration leaves: the main account registered with the "demo" practice, its agreement
	 * accepted and its office chosen, and the practice's data loaded by DataService.
	 */
	public static PracticeServer registered() throws Exception {
		PracticeServer server = PracticeServer.start();
		server.reset();
		bindServices();
		Application app = RuntimeEnvironment.getApplication();
		AccountDB adb = new AccountDB(app);
		adb.open();
		adb.updateAccount(new AccountItem(1, "Ann Lee", "ann@example.com", "555-0100", "demo", false, true, 1, 0));
		adb.updateLocationID(1);
		adb.close();
		// DataService is started by action; runStartedServices then runs it synchronously, so the
		// data is stored when this returns.
		app.startService(new Intent(DataService.class.getName()).putExtra("agreementChecked", true));
		runStartedServices();
		return server;
	}

	/** Runs each started service intent as Android would, then lets the waiting screens move on. */
	public static int runStartedServices() throws Exception {
		// Idling first lets queued main-thread work run, since that work may start more services.
		shadowOf(Looper.getMainLooper()).idle();
		return runServicesNow();
	}

	/**
	 * Opens the screen the given one started last, as next does, but runs the services it has
	 * started before its bind connects: a service that ends before its screen listens.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T nextServedFirst(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Only create runs before the services, so a service finishes before the rest of the
		// screen's lifecycle runs.
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).create();
		runServicesNow();
		return c.start().postCreate(null).resume().visible().get();
	}

	private static int runServicesNow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int n = 0;
		Intent i, last = null;
		// Drains every started service intent. Only an intent identical to the one just handled is
		// skipped; duplicates that are not consecutive would run twice.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			// Robolectric records a bind as a start too; the app binds with the intent it started.
			if (i == last) {
				continue;
			}
			last = i;
			String name = i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
			Service s = services.get(name);
			// getDeclaredMethod finds onHandleIntent only when the service's own class declares
			// it, not when it is inherited.
			Method handle = s.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(s, i);
			n++;
		}
		// Idling afterwards delivers anything the services posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		return n;
	}

	/** Lets real time pass (a screen's timer thread) until the app starts a screen; returns its intent. */
	public static Intent awaitStartedActivity(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		}
		return next;
	}

	/** The main menu as registration leaves it, opened without a second update. */
	public static MobileDentist menu() {
		return Robolectric.buildActivity(MobileDentist.class, new Intent().putExtra("isSetup", true)).setup().get();
	}

	/** The menu tile of the given menu value, as its row draws it (click it to open); null when hidden. */
	public static View tile(MobileDentist menu, String value) {
		ListView tiles = (ListView) menu.findViewById(R.id.main_menu);
		ListAdapter rows = tiles.getAdapter();
		// Footer views are excluded. Column 0 maps to menuLeft and any other column to menuRight.
		// getView with a null convertView builds a new row view each time, and that view is the
		// one returned.
		for (int r = 0; r < rows.getCount() - tiles.getFooterViewsCount(); r++) {
			List<MenuItem> items = ((MenuItemCollection) rows.getItem(r)).getItems();
			for (int c = 0; c < items.size(); c++) {
				if (items.get(c).getValue().equals(value)) {
					return rows.getView(r, null, tiles).findViewById(c == 0 ? R.id.menuLeft : R.id.menuRight);
				}
			}
		}
		return null;
	}

	/** Opens the screen the given one started last, with the intent it was started with. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		// Falls back to the application for screens started outside an activity. If neither has a
		// start queued, the dereference below fails.
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		return (T) Robolectric.buildActivity(c, i).setup().get();
	}

	/** Hands the result a finished screen set back to the screen that started it. */
	public static void back(Activity from, Activity to) {
		// The finished screen's own intent stands as the request, followed by whatever code and
		// data it set before finishing.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Types the text into the screen's field. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The texts a screen shows, in layout order. */
	public static String texts(Activity a) {
		StringBuilder b = new StringBuilder();
		collect(a.getWindow().getDecorView(), b);
		return b.toString();
	}

	/**
	 * Invisible subtrees and empty texts are skipped. Each text gets its own newline, so a check
	 * like A\nB holds only when the two views are adjacent in layout order.
	 */
	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				collect(((ViewGroup) v).getChildAt(k), b);
			}
		}
	}
}
