/*
 * Declares the one call that injects the archive folder fragment.
 */
package uk.co.valroro.feature.archive.ui;

public interface ArchiveFolderInjector {
  void inject(ArchiveFolderFragment.EntryPoint arg);
}
