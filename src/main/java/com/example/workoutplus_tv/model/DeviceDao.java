/*
 * Room's access to the device table: all rows as LiveData, plus insert, update and delete, the
 * last two matching rows by uid.
 */
package com.example.workoutplus_tv.model;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.example.workoutplus_tv.model.DatabaseTable.Device;

import java.util.List;

@Dao
public interface DeviceDao {
    /**
     * Ordered by uid, so the first element is the oldest row.
     */
    @Query("SELECT * FROM device ORDER BY uid")
    LiveData<List<Device>> getAllDevices();

    @Insert
    void insert(Device device);

    @Update
    void update(Device device);

    @Delete
    void delete(Device device);
}
