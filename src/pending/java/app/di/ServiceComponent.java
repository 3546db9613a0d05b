package app.di;

import td.a_2;

/**
 * A service component type with no members of its own.
 */
public abstract class ServiceComponent implements nd.e_2,
    rd.c_2.b_2, a_2 {
  
}
