/*
 * An abstract class with no members of its own; everything it offers is inherited from Hilt's
 * ActivityRetainedComponent and the three entry-point interfaces it lists.
 */
package app.di;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class HiltActivityComponent implements dagger.hilt.android.components.ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, dagger.hilt.internal.GeneratedComponent {
  
}
