/*
 * An abstract, memberless class inheriting all its methods from Hilt's ViewModelComponent and two
 * further interfaces.
 */
package app.di;

import dagger.hilt.internal.GeneratedComponent;

public abstract class ServiceComponent implements dagger.hilt.android.components.ViewModelComponent,
    dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
  
}
