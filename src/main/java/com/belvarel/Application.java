package com.belvarel;

import com.belvarel.modules.ApplicationModule;

import dagger.ObjectGraph;

import java.util.List;

/**
 * The app: it holds the object graph that every screen's graph adds to.
 */
public class Application extends android.app.Application {

    private ObjectGraph mObjectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        mObjectGraph = ObjectGraph.create(new ApplicationModule(this));
    }

    public ObjectGraph getObjectGraph() {
        return mObjectGraph;
    }

    /**
     * Builds a screen's graph from the application graph and the screen's modules, and injects
     * the screen with it.
     */
    public ObjectGraph inject(Object screen, List<Object> modules) {
        ObjectGraph graph = mObjectGraph.plus(modules.toArray());
        graph.inject(screen);
        return graph;
    }
}
