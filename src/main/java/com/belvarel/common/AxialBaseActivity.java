package com.belvarel.common;

import android.app.Activity;
import android.os.Bundle;

import com.belvarel.Application;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen injected from the application graph plus its own modules. It injects itself before
 * onCreate returns, and its fragments on request; it leaves the window to the subclass.
 */
public class AxialBaseActivity extends Activity {

    protected ObjectGraph mObjectGraph;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built first: on a recreate, super.onCreate re-attaches the saved fragments, which inject through it.
        mObjectGraph = ((Application) getApplication()).inject(this, getModules());
        super.onCreate(savedInstanceState);
    }

    /** The screen's own modules; none by default. */
    public List<Object> getModules() {
        return new ArrayList<Object>();
    }

    public void inject(Object target) {
        mObjectGraph.inject(target);
    }
}
