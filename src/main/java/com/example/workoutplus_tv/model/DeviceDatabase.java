/*
 * Room database holding only the device table at schema version 1; Room generates deviceDao's
 * implementation.
 */
package com.example.workoutplus_tv.model;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.example.workoutplus_tv.model.DatabaseTable.Device;

@Database(entities = {Device.class}, version = 1, exportSchema = false)
public abstract class DeviceDatabase extends RoomDatabase {
    public abstract DeviceDao deviceDao();
}
