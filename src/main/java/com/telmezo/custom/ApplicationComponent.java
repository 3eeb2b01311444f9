/*
 * Declares the Dagger component that Application.onCreate builds. It has one method that injects a
 * notification module, and accessors for shared singletons that the app reaches through
 * Application.injector().
 */
package com.telmezo.custom;

import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.system.modules.PlaybackSystemNotificationModule;
import com.telmezo.data.managers.UserManager;
import com.telmezo.data.playback.PlaybackManager;
import com.telmezo.data.statistics.StatisticsManager;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The application's injector.
 */
@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    void inject(PlaybackSystemNotificationModule module);

    ImageLoader imageLoader();

    DataManager dataManager();

    PlaybackManager playbackManager();

    UserManager userManager();

    /**
     * Calling this once creates the manager, as Application.onCreate does at startup.
     */
    StatisticsManager statisticsManager();

}
