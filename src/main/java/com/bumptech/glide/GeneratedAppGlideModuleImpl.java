/*
 * Forwards each of Glide's setup calls to the one DiscipleGlideModule instance this class creates.
 */
package com.bumptech.glide;

import android.content.Context;
import androidx.annotation.NonNull;
import uk.co.valroro.image.DiscipleGlideModule;

/**
 * What Glide's annotation processor, which is not part of this build, generates for the app's
 * {@code @GlideModule}: Glide looks this class up by name and hands its options and registry to
 * {@link DiscipleGlideModule}.
 */
public final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final DiscipleGlideModule appGlideModule = new DiscipleGlideModule();

  public GeneratedAppGlideModuleImpl(Context context) {
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    // Glide calls this while it is being set up, before the Glide instance exists.
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    // Runs once Glide exists, to add or replace loaders in its registry.
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // When the module returns false, Glide skips modules declared in the manifest.
    return appGlideModule.isManifestParsingEnabled();
  }
}
