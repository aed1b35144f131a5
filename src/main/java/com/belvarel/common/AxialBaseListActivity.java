package com.belvarel.common;

import android.app.ListActivity;
import android.os.Bundle;

import com.belvarel.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * A list screen injected from the application graph plus its own modules, as AxialBaseActivity.
 */
public class AxialBaseListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Application) getApplication()).inject(this, getModules());
    }

    public List<Object> getModules() {
        return new ArrayList<Object>();
    }
}
