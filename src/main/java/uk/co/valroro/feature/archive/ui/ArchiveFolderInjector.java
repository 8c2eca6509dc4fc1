/*
 * Contract a component implements to inject members into ArchiveFolderFragment.EntryPoint.
 */
package uk.co.valroro.feature.archive.ui;

public interface ArchiveFolderInjector {
  void injectArchiveFolder(ArchiveFolderFragment.EntryPoint archiveFolderFragment);
}
