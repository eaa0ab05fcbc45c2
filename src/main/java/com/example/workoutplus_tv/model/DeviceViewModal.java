/*
 * Gives screens the device rows as LiveData and queues writes to them. The first instance builds
 * the Room database workoutplus_tv.db into a static field that every later instance shares. The
 * static insert, update and delete read that field, so an instance must exist before any of them
 * is called. Their work runs on one background thread, one write at a time, in call order.
 */
package com.example.workoutplus_tv.model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.room.Room;

import com.example.workoutplus_tv.model.DatabaseTable.Device;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device store. The constructor opens the app's one database, which the static writes use;
 * writes run off the main thread.
 */
public class DeviceViewModal extends AndroidViewModel {
    private static DeviceDatabase database;
    /**
     * A single thread: an insert followed by an update of the same row reaches the database in
     * that order.
     */
    private static final ExecutorService writer = Executors.newSingleThreadExecutor();

    public DeviceViewModal(Application application) {
        super(application);
        // Locked on the class, so two view models built at once still create one database.
        synchronized (DeviceViewModal.class) {
            if (database == null) {
                database = Room.databaseBuilder(application, DeviceDatabase.class, "workoutplus_tv.db").build();
            }
        }
    }

    public LiveData<List<Device>> getAllDevices() {
        return database.deviceDao().getAllDevices();
    }

    public static void insert(Device device) {
        writer.execute(() -> database.deviceDao().insert(device));
    }

    public static void update(Device device) {
        writer.execute(() -> database.deviceDao().update(device));
    }

    public static void delete(Device device) {
        writer.execute(() -> database.deviceDao().delete(device));
    }
}
