/*
 * Loads the phone directory as JSON with Ion and lists the entries by name. A tap passes the
 * entry's id, name and phone to PhoneInfoActivity as extras.
 */
package com.belvarel.medical.contactus;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belvarel.medical.R;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * The hospital's phone directory; a tap opens the service's screen, where it can be dialled and
 * added to the care team.
 */
public class DirectoryActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.services);

        // The URI format takes the bundle id and the resource name, here "phone_directory".
        String url = String.format(getString(R.string.hospital_uri_format), getString(R.string.bundle_id), "phone_directory");
        // The anonymous TypeToken subclass keeps the generic list type, so Gson can parse a JSON
        // array into PhoneDirectory objects.
        Ion.with(this).load(url).as(new TypeToken<ArrayList<PhoneDirectory>>() {})
                .setCallback(new FutureCallback<ArrayList<PhoneDirectory>>() {
                    @Override
                    public void onCompleted(Exception e, ArrayList<PhoneDirectory> directory) {
                        // A network or parse error, or no parsed body, shows a toast and leaves
                        // the list without an adapter.
                        if (e != null || directory == null) {
                            Toast.makeText(DirectoryActivity.this, R.string.error_with_server, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // ArrayAdapter labels rows with toString, which returns the entry's name.
                        setListAdapter(new ArrayAdapter<PhoneDirectory>(DirectoryActivity.this,
                                android.R.layout.simple_list_item_1, directory));
                    }
                });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        PhoneDirectory service = (PhoneDirectory) l.getItemAtPosition(position);
        startActivity(new Intent(this, PhoneInfoActivity.class)
                .putExtra("SERVICE_ID", service.id)
                .putExtra("SERVICE_NAME", service.name)
                .putExtra("SERVICE_PHONE", service.phone));
    }
}
