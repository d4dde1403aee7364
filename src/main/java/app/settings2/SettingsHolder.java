/*
 * Keeps the settings object passed to the constructor in one final field.
 */
package app.settings2;

import com.google.firebase.crashlytics.internal.common.e_2;

public final class SettingsHolder {

  public final EncodedMessage.DwellListener settings;


  public SettingsHolder(e_2.k_2 settings) {
    this.settings = settings;
  }
}
