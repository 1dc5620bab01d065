/*
 * Tests the place chooser. Three places are saved through ActiveAndroid at one spot, one FbPlace
 * and two Place8, and the chooser is opened at that latitude and longitude. Typing "pier" in the
 * query box must narrow the list to one row. Clicking that row must finish the activity with
 * RESULT_OK, the chosen place's id as place_id and Place8.PROVIDER as place_provider.
 */
package com.drasavo.android.gallery8.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.content.ContentProvider;
import com.drasavo.android.gallery8.R;
import com.ellevan.model.FbPlace;
import com.ellevan.model.Location;
import com.ellevan.model.Place;
import com.ellevan.model.Place8;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceChooserActivityTest {

    @Before
    public void startDatabase() {
        // Android creates the manifest's providers when the app starts; ActiveAndroid's sets up the database
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
    }

    @Test
    public void choosingAPlaceReturnsItsIdAndProvider() {
        save(new FbPlace(), "Harbour Cafe");
        Place8 own = save(new Place8(), "Harbour Pier");
        save(new Place8(), "Museum");

        // as ShareActivity's "Places" tab starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceChooserActivity.class)
                .putExtra("latitude", 25.0).putExtra("longitude", 121.5);
        Activity chooser = Robolectric.buildActivity(PlaceChooserActivity.class, intent).setup().get();
        ListView places = (ListView) chooser.findViewById(R.id.places);
        // All three saved places are listed before any query, both kinds together.
        assertEquals(3, places.getCount());

        ((EditText) chooser.findViewById(R.id.query)).setText("pier");
        // Lowercase "pier" matches "Harbour Pier" and drops "Harbour Cafe" and "Museum", so
        // matching ignores case; the count is read straight after setText.
        assertEquals(1, places.getCount());
        places.performItemClick(null, 0, places.getItemIdAtPosition(0));

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        // With -1 as the default, a missing extra fails the comparison.
        assertEquals((long) own.getId(), result.getLongExtra("place_id", -1));
        assertEquals(Place8.PROVIDER, result.getStringExtra("place_provider"));
        assertEquals(true, chooser.isFinishing());
    }

    /**
     * Generic over Place so the caller keeps the concrete type, as own does for its id; every
     * place gets the same coordinates as the intent's extras.
     */
    private static <T extends Place> T save(T place, String name) {
        place.name = name;
        place.location = new Location();
        place.location.latitude = 25.0;
        place.location.longitude = 121.5;
        place.save();
        return place;
    }
}
