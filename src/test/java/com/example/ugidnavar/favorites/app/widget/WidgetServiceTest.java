/*
 * Plays the widget host for the app's home widget. placeWidget stores the starred contacts and
 * creates a widget through the shadow AppWidgetManager, which lets the provider draw its layout.
 * grid binds the WidgetService factory for that widget id and lays its items out in the widget's
 * GridView. tap clicks a view, drains the looper so the broadcast reaches its receiver, and
 * returns the activity that was started. The configure tests drive the widget's setup screen: its
 * contact list and its OK and Cancel buttons.
 */
package com.example.ugidnavar.favorites.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ugidnavar.favorites.Phone;
import com.example.ugidnavar.favorites.contact.image.ContactHelper;
import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.example.ugidnavar.favorites.ui.AddContactsActivity;
import com.example.ugidnavar.favorites.ui.PopupActivity;
import com.quamelio.favorites.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;


@RunWith(RobolectricTestRunner.class)
public class WidgetServiceTest {
    private final Application app = Phone.app();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    @Before
    public void setUp() {
        Phone.setUp();
        Phone.grantPermissions();
    }

    /** Stores the starred phone contacts as favourites and places a widget, as the host does. */
    private int placeWidget() throws Exception {
        // Contacts must be added before this call, since it copies whichever are starred at that
        // moment.
        Phone.io(() -> {
            Phone.dao().insertAll(ContactHelper.getStarredContacts(app));
            return null;
        });
        // Creating the widget makes the provider draw my_app_widget for the new id, which widget
        // then reads.
        return shadowOf(manager).createWidget(WidgetService.WidgetProvider.class, R.layout.my_app_widget);
    }

    private View widget(int id) {
        return shadowOf(manager).getViewFor(id);
    }

    /** The factory that the host binds for the widget's grid. */
    private RemoteViewsService.RemoteViewsFactory factory(int id) {
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class)
                .onGetViewFactory(new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // A host calls onCreate before asking for counts or views, so it is done here before the
        // factory is returned.
        factory.onCreate();
        return factory;
    }

    /** The host's grid: binds WidgetService and lays the factory's items out under the widget's GridView. */
    private GridView grid(int id) {
        GridView grid = widget(id).findViewById(R.id.gridView);
        RemoteViewsService.RemoteViewsFactory factory = factory(id);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int i) { return null; }
            public long getItemId(int i) { return factory.getItemId(i); }
            public View getView(int i, View old, ViewGroup parent) {
                RemoteViews item = factory.getViewAt(i);
                // Marks the item as a collection child, as the host does for grid items, so its
                // click handlers behave as they do inside a collection.
                item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return item.apply(app, parent);
            }
        });
        // Exact measure and layout at 1000 by 2000 make the GridView create its child views;
        // without them getChildCount stays zero.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 2000);
        return grid;
    }

    /** Taps a view of the widget; the system hands its broadcast to the manifest's receiver. */
    private Intent tap(View view) {
        view.performClick();
        // One idle of the main looper lets the receiver run and start its activity. The result is
        // null if nothing started.
        Phone.waitUntil(() -> true);
        return shadowOf(app).getNextStartedActivity();
    }

    private void directAction(boolean on) {
        // Written with commit, so a tap made right after reads the new value.
        SettingsPrefs.getPrefs(app).edit().putBoolean(app.getString(R.string.PREF_KEY_DIRECT_ACTION), on).commit();
    }

    @Test
    public void placedWidgetShowsFavouritesAndTheirTapsAct() throws Exception {
        Phone.addContact("Bob", true, "222");
        long ann = Phone.addContact("Ann", true, "111");
        GridView grid = grid(placeWidget());
        assertEquals(2, grid.getChildCount());
        // Ann comes first even though Bob was added first.
        assertEquals("Ann", ((TextView) grid.getChildAt(0).findViewById(R.id.text_name_home)).getText().toString());
        assertEquals("Bob", ((TextView) grid.getChildAt(1).findViewById(R.id.text_name_home)).getText().toString());
        Intent popup = tap(grid.getChildAt(0).findViewById(R.id.image_photo_home));
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(ann, popup.getLongExtra("contact_id", 0));
    }

    @Test
    public void eachWidgetKeepsItsOwnItemsAndTaps() throws Exception {
        Phone.addContact("Ann", true, "111");
        int first = placeWidget();
        int second = shadowOf(manager).createWidget(WidgetService.WidgetProvider.class, R.layout.my_app_widget);
        GridView grid = grid(first);
        // Destroying the second widget's factory must not clear the first widget's items.
        factory(second).onDestroy();
        assertEquals(1, grid.getAdapter().getCount());
        tap(grid.getChildAt(0).findViewById(R.id.image_photo_home));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent must carry the first widget's id, not the second's.
        assertEquals(first, sent.get(sent.size() - 1).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void imageLoadsAndTapLookupsLeaveNoThreadRunning() throws Exception {
        Phone.addContact("Ann", true, "111");
        int id = placeWidget();
        // The snapshot is taken after placeWidget, so the thread left by its io call counts as
        // already existing.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        tap(grid(id).getChildAt(0).findViewById(R.id.image_photo_home));
        // Executor threads are named "pool-N-thread-M". The wait passes once no such thread
        // started after the snapshot is still alive.
        Phone.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));
    }

    @Test
    public void menuButtonOpensItsScreen() throws Exception {
        Intent started = tap(widget(placeWidget()).findViewById(R.id.addMenu));
        assertEquals(AddContactsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void gridTapActsDirectlyOnlyWithDirectActionAndANumber() throws Exception {
        long ann = Phone.addContact("Ann", true, "111");
        Phone.addEmail(ann, "ann@mail.org");
        long cid = Phone.addContact("Cid", true);
        GridView grid = grid(placeWidget());
        View annItem = grid.getChildAt(0);
        // Set after the grid is built, so the preference is read when each tap is handled.
        directAction(true);
        assertEquals("tel:111", tap(annItem.findViewById(R.id.image_photo_home)).getDataString());
        assertEquals("sms:111", tap(annItem.findViewById(R.id.img_sms_home)).getDataString());
        assertEquals(Intent.ACTION_CHOOSER, tap(annItem.findViewById(R.id.img_email_home)).getAction());
        // Cid has no number, so his photo tap opens the popup with his id even with direct action
        // on.
        assertEquals(cid, tap(grid.getChildAt(1).findViewById(R.id.image_photo_home)).getLongExtra("contact_id", 0));
        directAction(false);
        Intent popup = tap(annItem.findViewById(R.id.img_sms_home));
        assertEquals(ann, popup.getLongExtra("contact_id", 0));
        assertEquals(104, popup.getIntExtra("SelectedArrow", 0));
        // The expected count matches the five taps made above: photo, SMS, email, Cid's photo and
        // the final SMS.
        assertEquals(5, app.getSharedPreferences("RateThisApp_Widget", 0).getInt("rta_launch_times_Widget", 0));
    }

    @Test
    @Config(shadows = Phone.LegacyToast.class)
    public void refreshRedrawsTheWidgetWithAToast() throws Exception {
        int id = placeWidget();
        // Direction 1 is set before the refresh, so the redrawn sort button shows the descending
        // colour.
        SettingsPrefs.setContactsSortDirection(app, 1);
        tap(widget(id).findViewById(R.id.refreshMenu));
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(app.getColor(R.color.c8) | 0xff000000, ((ColorDrawable) widget(id).findViewById(R.id.sortMenu).getBackground()).getColor());
    }

    @Test
    public void refreshShowsItsToastWhereTextToastsHaveNoView() throws Exception {
        // Without LegacyToast a text toast has no view, and the refresh must still show its toast.
        tap(widget(placeWidget()).findViewById(R.id.refreshMenu));
        assertNotNull(ShadowToast.getLatestToast());
    }

    private Activity configure(Intent intent) {
        return Robolectric.buildActivity(WidgetService.MyAppWidgetConfigureActivity.class, intent).setup().get();
    }

    @Test
    public void configureOkStoresTheChoiceAndReturnsTheWidget() throws Exception {
        // Bob is not starred, so placeWidget does not store him; only choosing him on the setup
        // screen does.
        long bob = Phone.addContact("Bob", false, "222");
        int id = placeWidget();
        Activity screen = configure(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        RecyclerView list = screen.findViewById(R.id.rv_contact_list);
        Phone.waitUntil(() -> list.getChildCount() > 0);
        // Taps the first row of the list to choose it before pressing OK.
        list.getChildAt(0).performClick();
        screen.findViewById(R.id.button_OK).performClick();
        // The screen finishes after work it posts, so this waits for it.
        Phone.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The stored favourite is read off the main thread through io.
        assertEquals("Bob", Phone.io(() -> Phone.dao().getById(bob)).getName());
    }

    @Test
    public void configureGrantedSwapsThePermissionRequestForTheList() throws Exception {
        Phone.addContact("Ann", true, "111");
        // No widget is placed for this id.
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
        WidgetService.MyAppWidgetConfigureActivity screen = Phone.grantAtTheRequest(Robolectric.buildActivity(WidgetService.MyAppWidgetConfigureActivity.class, intent));
        // After the grant, the permission request fragment is gone and the list fills with
        // contacts.
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.permissionRequestFragmentId));
        RecyclerView list = screen.findViewById(R.id.rv_contact_list);
        Phone.waitUntil(() -> list.getChildCount() > 0);
    }

    @Test
    public void configureLeftOtherwiseCancels() throws Exception {
        Activity screen = configure(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, placeWidget()));
        screen.findViewById(R.id.button_Cancel).performClick();
        // This intent carries no widget id at all.
        Activity noWidget = configure(new Intent());
        // Both the Cancel tap and the missing id must finish the screen with RESULT_CANCELED.
        for (Activity a : new Activity[]{screen, noWidget}) {
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        }
    }
}
