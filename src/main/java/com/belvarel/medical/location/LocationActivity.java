/*
 * Fetches the hospital's practices as raw JSON and lists their names. Each practice object is kept
 * in the same order as its row, so a tap can look it up by position. The tap turns the practice's
 * fields into string extras for LocationInfoActivity, whose keys must match the ones that screen
 * reads.
 */
package com.belvarel.medical.location;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * The hospital's practices; a tap opens the practice's screen, where it can be added to the care
 * team.
 */
public class LocationActivity extends ListActivity {

    /**
     * Filled in the same order as the adapter's names, so a row position is also an index into
     * this list.
     */
    private final ArrayList<JsonObject> mPractices = new ArrayList<JsonObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.locations);

        // hospital_uri_format takes the app id and a resource name, here "practices".
        String url = String.format(getString(R.string.hospital_uri_format), Constants.APP_ID, "practices");
        Ion.with(this).load(url).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray practices) {
                // On an error or an empty reply, a toast is shown and no adapter is set, so the
                // list stays blank.
                if (e != null || practices == null) {
                    Toast.makeText(LocationActivity.this, R.string.error_with_server, Toast.LENGTH_LONG).show();
                    return;
                }
                ArrayList<String> names = new ArrayList<String>();
                for (JsonElement practice : practices) {
                    mPractices.add(practice.getAsJsonObject());
                    names.add(text(practice.getAsJsonObject(), "name"));
                }
                // The adapter is set only after the loop, once names and mPractices line up entry
                // for entry.
                setListAdapter(new ArrayAdapter<String>(LocationActivity.this, android.R.layout.simple_list_item_1, names));
            }
        });
    }

    /**
     * Sends what the care team sends for a location, less the care-team record.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        JsonObject practice = mPractices.get(position);
        // HOSPITAL_TYPE, IS_CARETEAM_MEMBER and CARETEAM_ID are left unset. The info screen
        // therefore shows no type and treats the location as not on the team.
        startActivity(new Intent(this, LocationInfoActivity.class)
                .putExtra("LOCATION_ID", text(practice, "id"))
                .putExtra("LATITUDE", text(practice, "lat"))
                .putExtra("LONGITUDE", text(practice, "long"))
                .putExtra("HOSPITAL_NAME", text(practice, "name"))
                .putExtra("HOSPITAL_PHONE", text(practice, "phone"))
                .putExtra("HOSPITAL_WEB", text(practice, "website"))
                .putExtra("HOSPITAL_ADDRESS", text(practice, "address") + " " + text(practice, "city") + ", "
                        + text(practice, "state") + " " + text(practice, "postalCode")));
    }

    /**
     * A missing or JSON-null key gives an empty string rather than null.
     */
    private static String text(JsonObject practice, String key) {
        JsonElement value = practice.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
