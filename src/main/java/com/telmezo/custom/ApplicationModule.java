/*
 * Supplies the Dagger graph with the application context given at construction, and with one
 * StatisticsManager built from five dependencies that the graph itself provides.
 */
package com.telmezo.custom;

import android.content.Context;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.managers.PreferencesManager;
import com.telmezo.data.managers.UserManager;
import com.telmezo.data.queues.QueuesManager;
import com.telmezo.data.statistics.StatisticsManager;
import com.telmezo.data.statistics.StatisticsRepository;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the application context and what can't be injected by its constructor.
 */
@Module
public class ApplicationModule {

    private final Context _context;

    public ApplicationModule(Context context) {
        _context = context;
    }

    @Provides
    Context provideContext() {
        return _context;
    }

    @Provides
    @Singleton
    StatisticsManager provideStatisticsManager(EventBus bus, UserManager userManager, StatisticsRepository repository, QueuesManager queuesManager, PreferencesManager preferencesManager) {
        return new StatisticsManager(bus, userManager, repository, queuesManager, preferencesManager);
    }

}
