/*
 * Installs an emulated device and a minimal emulator bridge so tests can create images, read
 * resources and open record stores without a window. setUp first builds an EmulatorContext from
 * J2SE font, input and display objects and registers the default device with it. It then registers
 * a MicroEmulator whose record stores live in memory and whose notifyDestroyed sets destroyed. The
 * ready flag turns every later call into an immediate return, and because setUp is synchronized,
 * concurrent callers still install the device only once.
 */
import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Sets up the emulator's default device and an in-memory record store for the tests. */
final class TestDevice {
  /**
   * Set by notifyDestroyed and never cleared here, so once true it stays true for the rest of the
   * run.
   */
  static boolean destroyed;
  private static boolean ready;

  static synchronized void setUp() throws Exception {
    if (ready) {
      return;
    }
    // Created outside the anonymous context so each getter returns the same instance on every
    // call.
    final FontManager fonts = new J2SEFontManager();
    final InputMethod input = new J2SEInputMethod();
    EmulatorContext context = new EmulatorContext() {
      // The display is built with the context itself, which supplies its fonts, input and
      // resources.
      private final DeviceDisplay display = new J2SEDeviceDisplay(this);

      public DisplayComponent getDisplayComponent() {
        // No on-screen component is provided; drawing only goes to images.
        return null;
      }

      public InputMethod getDeviceInputMethod() {
        return input;
      }

      public DeviceDisplay getDeviceDisplay() {
        return display;
      }

      public FontManager getDeviceFontManager() {
        return fonts;
      }

      public InputStream getResourceAsStream(String name) {
        // Resolves names through TestDevice's class, so a name with a leading slash is found from
        // the classpath root.
        return TestDevice.class.getResourceAsStream(name);
      }

      public boolean platformRequest(String url) {
        return false;
      }
    };
    DeviceFactory.setDevice(DeviceImpl.create(context, TestDevice.class.getClassLoader(),
        DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    // Record stores are kept in memory, shared by all tests in the run and lost when it ends.
    final RecordStoreManager stores = new MemoryRecordStoreManager();
    MIDletBridge.setMicroEmulator(new MicroEmulator() {
      public RecordStoreManager getRecordStoreManager() {
        return stores;
      }

      public Launcher getLauncher() {
        return null;
      }

      public String getAppProperty(String key) {
        return null;
      }

      public InputStream getResourceAsStream(String name) {
        return TestDevice.class.getResourceAsStream(name);
      }

      public void notifyDestroyed(MIDletContext context) {
        destroyed = true;
      }

      public void destroyMIDletContext(MIDletContext context) {
      }

      public int checkPermission(String permission) {
        // Every permission check returns 0 without looking at its argument.
        return 0;
      }

      public boolean platformRequest(String url) {
        return false;
      }
    });
    // Set only after both registrations succeed, so if either step throws, the next call tries
    // again.
    ready = true;
  }
}
