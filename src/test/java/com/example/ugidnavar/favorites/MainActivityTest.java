package com.example.ugidnavar.favorites;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.quamelio.favorites.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void starredContactsFillTheGrid() {
        Phone.addContact("Ann", true, "111");
        Phone.addContact("Bob", false, "222");
        Phone.addContact("Cid", true, "333");
        Phone.grantPermissions();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.grid);
        Phone.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
