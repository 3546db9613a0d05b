package app.di;

import dagger.hilt.android.internal.managers.a_2;

/**
 * The activity-level component type.
 */
public abstract class HiltActivityComponent implements nd.b_2, a_2.a_3,
    dagger.hilt.android.internal.managers.b_2.d_2, td.a_2 {
  
}
