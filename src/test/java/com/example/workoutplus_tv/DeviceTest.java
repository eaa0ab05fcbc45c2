/*
 * Checks the device store and the device metadata. The first test inserts a row through
 * DeviceViewModal's background writer and sets the server id on the copy read back. After the
 * update it expects one row with its name kept, then deletes it. The second test expects Utils to
 * report TvTest's androidId and Build's model in the JSON, and to include osVersion.
 */
package com.example.workoutplus_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.example.workoutplus_tv.libs.Utils;
import com.example.workoutplus_tv.model.DatabaseTable.Device;
import com.example.workoutplus_tv.model.DeviceViewModal;

import org.json.JSONObject;
import org.junit.Test;

public class DeviceTest extends TvTest {
    @Test
    public void storeInsertsUpdatesTheSameRowAfterTheIdChangesAndDeletes() throws Exception {
        Device device = new Device();
        device.setName("Lobby TV");
        // Built only to open the database that the static writes below use.
        new DeviceViewModal(app);
        DeviceViewModal.insert(device);
        waitUntil(() -> storedDevices().size() == 1);
        // The stored copy carries its generated uid. The original object's uid is still 0, which
        // matches no row, so it could not be used for the update.
        Device stored = storedDevices().get(0);
        stored.setId("server-id");
        DeviceViewModal.update(stored);
        waitUntil(() -> "server-id".equals(storedDevices().get(0).getId()));
        assertEquals(1, storedDevices().size());
        assertEquals("Lobby TV", storedDevices().get(0).getName());
        DeviceViewModal.delete(storedDevices().get(0));
        waitUntil(() -> storedDevices().isEmpty());
    }

    @Test
    public void metadataCarriesTheAndroidIdAndTheDevice() throws Exception {
        JSONObject metadata = new Utils().getDeviceMetaInfo(app);
        assertEquals(androidId, metadata.getString("AndroidID"));
        assertEquals(Build.MODEL, metadata.getString("model"));
        assertTrue(metadata.has("osVersion"));
    }
}
