package pelvoria.belgotraque;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * One external storage for the whole run, as on a device, holding the public folders too:
 * FileProvider keeps the roots it resolved for the rest of the run.
 */
final class DeviceStorage {
    private static Path storage;

    private DeviceStorage() {
    }

    static synchronized void use() {
        try {
            if (storage == null) {
                storage = Files.createTempDirectory("device-storage");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }
}
