/*
 * A single inject call, taking RegisterUserActivity.EntryPoint.
 */
package uk.co.valroro.domain.register;

/**
 * Component interface that injects the register screen's entry point.
 */
public interface RegisterUserComponent {
    void inject(RegisterUserActivity.EntryPoint entryPoint);
}
