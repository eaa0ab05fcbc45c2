/*
 * Room entity for the TV device, stored in table device with one column per field. Room reads and
 * writes each private field through its getter and setter pair. uid is the only public field and
 * the primary key. Every other column is nullable text, stored exactly as given: nothing here
 * parses dates, colors or ids. Room's update and delete find a row by uid alone, so the object
 * passed to them must carry the uid read back from the database. Changing any other field, id
 * included, leaves the row's identity alone.
 */
package com.example.workoutplus_tv.model.DatabaseTable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The stored TV device. The row key is a local number: "id" is the server's id, which may be unset
 * at insert and is replaced later.
 */
@Entity(tableName = "device")
public class Device {
    /**
     * autoGenerate: a uid of 0 at insert lets SQLite assign the next number, and the row keeps
     * that number when other fields change.
     */
    @PrimaryKey(autoGenerate = true)
    public int uid;
    /**
     * Server id, unrelated to uid; it may be null until it is set and updated.
     */
    private String id;
    private String name;
    private String type;
    /**
     * Its own column, separate from id and uid; nothing here links them.
     */
    private String deviceID;
    /**
     * token and secret go, URI-encoded, into the records query string built by
     * CONSTANT.getGlobalQuery.
     */
    private String token;
    private String secret;
    /**
     * Kept as a string; nothing here reads it as a date.
     */
    private String deletedAt;
    private String gymId;
    private String gymName;
    private String gymEmail;
    private String gymPhone;
    private String gymAddress;
    private String gymLogoFileID;
    private String gymLogoPlaceholderColor;
    private String branchId;
    private String branchName;
    private String branchEmail;
    private String branchPhone;
    private String branchAddress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getGymId() {
        return gymId;
    }

    public void setGymId(String gymId) {
        this.gymId = gymId;
    }

    public String getGymName() {
        return gymName;
    }

    public void setGymName(String gymName) {
        this.gymName = gymName;
    }

    public String getGymEmail() {
        return gymEmail;
    }

    public void setGymEmail(String gymEmail) {
        this.gymEmail = gymEmail;
    }

    public String getGymPhone() {
        return gymPhone;
    }

    public void setGymPhone(String gymPhone) {
        this.gymPhone = gymPhone;
    }

    public String getGymAddress() {
        return gymAddress;
    }

    public void setGymAddress(String gymAddress) {
        this.gymAddress = gymAddress;
    }

    public String getGymLogoFileID() {
        return gymLogoFileID;
    }

    public void setGymLogoFileID(String gymLogoFileID) {
        this.gymLogoFileID = gymLogoFileID;
    }

    public String getGymLogoPlaceholderColor() {
        return gymLogoPlaceholderColor;
    }

    public void setGymLogoPlaceholderColor(String gymLogoPlaceholderColor) {
        this.gymLogoPlaceholderColor = gymLogoPlaceholderColor;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getBranchEmail() {
        return branchEmail;
    }

    public void setBranchEmail(String branchEmail) {
        this.branchEmail = branchEmail;
    }

    public String getBranchPhone() {
        return branchPhone;
    }

    public void setBranchPhone(String branchPhone) {
        this.branchPhone = branchPhone;
    }

    public String getBranchAddress() {
        return branchAddress;
    }

    public void setBranchAddress(String branchAddress) {
        this.branchAddress = branchAddress;
    }
}
