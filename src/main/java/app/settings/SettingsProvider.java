/*
 * A process-wide handoff of one EditorialTileView from a producer to waiting readers. getSettings
 * blocks on a one-shot latch until setSettings is first called. The singleton is created by the
 * holder class on the first getInstance call.
 */
package app.settings;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class SettingsProvider {
	private final AtomicReference<EditorialTileView> settings = new AtomicReference();
    private final CountDownLatch settingsLatch = new CountDownLatch(1);
	
	public static SettingsProvider getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	// Blocks until the settings have been made available.
	public EditorialTileView getSettings() {
		try {
		settingsLatch.await();
		return settings.get();
		} catch (InterruptedException e) {
			// An interrupted wait logs through Fabric and returns null instead of the settings.
			Fabric.b().e("Fabric", "Interrupted while waiting for settings data.");
			return null;
		}
	}
	
	// Makes the settings available and releases every caller waiting in getSettings.
	public void setSettings(EditorialTileView settingsData) {
		// The value is stored before countDown, so readers released by the latch see it. Later
		// calls replace the value, and the latch stays open.
		settings.set(settingsData);
		settingsLatch.countDown();
	}
	
	private SettingsProvider() {}
	
	static class InstanceHolder {
		private static final SettingsProvider INSTANCE = new SettingsProvider();
	}
	
	private boolean ready = false;
}
