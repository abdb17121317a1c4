/*
 * Guice module that tells the injector which concrete class to build for each interface the app
 * asks for. configure runs once, when the injector is created. Each bind(...).to(...) line makes
 * an injection of the left type produce the right type. Apart from DatabaseHelper, no scope is
 * given here, so unless a class declares its own scope, each injection point builds a new
 * instance.
 */
package com.valrovel.infrastructure;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.valrovel.helpers.AccountHelper;
import com.valrovel.helpers.AccountProvider;
import com.valrovel.helpers.ActivityTracker;
import com.valrovel.helpers.AlertHelper;
import com.valrovel.helpers.AvatarFileManager;
import com.valrovel.helpers.DeviceHelper;
import com.valrovel.helpers.GcmRegistrationStore;
import com.valrovel.helpers.GeofenceHelper;
import com.valrovel.helpers.ImageHelper;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.helpers.ModelMapper;
import com.valrovel.helpers.NotificationHelper;
import com.valrovel.helpers.ProgressController;
import com.valrovel.helpers.RegistrationStore;
import com.valrovel.helpers.SharedListSyncManager;
import com.valrovel.helpers.SyncHelper;
import com.valrovel.helpers.TaskHelper;
import com.valrovel.helpers.TaskListView;
import com.valrovel.helpers.TaskService;
import com.valrovel.helpers.TimerController;
import com.valrovel.helpers.TryoutSettings;
import com.valrovel.helpers.WidgetUpdater;
import com.valrovel.model.DatabaseHelper;
import com.valrovel.repository.DatabaseListInvitationStore;
import com.valrovel.repository.DatabaseListMemberStore;
import com.valrovel.repository.DatabaseNotificationStore;
import com.valrovel.repository.DatabaseSharedListStore;
import com.valrovel.repository.DatabaseSharedTaskStore;
import com.valrovel.repository.ListInvitationStore;
import com.valrovel.repository.ListMemberStore;
import com.valrovel.repository.NotificationStore;
import com.valrovel.repository.PreferencesUserStore;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;

/**
 * The app's RoboGuice module, named in the roboguice_modules resource: binds each injected
 * interface to the app's own implementation.
 */
public class AppModule extends AbstractModule {

    @Override
    protected void configure() {
        // Every class that injects DatabaseHelper gets the same instance for the life of the
        // injector.
        bind(DatabaseHelper.class).in(Singleton.class);
        // Fills DatabaseHelper's static @Inject fields and methods once, when the injector is
        // created.
        requestStaticInjection(DatabaseHelper.class);
        // Each interface has exactly one binding. A second bind of the same type would make
        // injector creation fail.
        bind(UserStore.class).to(PreferencesUserStore.class);
        bind(SharedListStore.class).to(DatabaseSharedListStore.class);
        bind(SharedTaskStore.class).to(DatabaseSharedTaskStore.class);
        bind(ListMemberStore.class).to(DatabaseListMemberStore.class);
        bind(ListInvitationStore.class).to(DatabaseListInvitationStore.class);
        bind(NotificationStore.class).to(DatabaseNotificationStore.class);
        bind(ModelConverter.class).to(ModelMapper.class);
        bind(TaskHelper.class).to(TaskService.class);
        // The order of these lines does not matter, because Guice resolves all bindings after
        // configure returns.
        bind(ProgressController.class).to(WidgetUpdater.class);
        bind(AccountProvider.class).to(AccountHelper.class);
        bind(TimerController.class).to(TryoutSettings.class);
        bind(ImageHelper.class).to(AvatarFileManager.class);
        bind(ActivityTracker.class).to(DeviceHelper.class);
        bind(RegistrationStore.class).to(GcmRegistrationStore.class);
        bind(SyncHelper.class).to(SharedListSyncManager.class);
        bind(TaskListView.class).to(AlertHelper.class);
        bind(GeofenceHelper.class).to(NotificationHelper.class);
    }
}
