/*
 * Holds one door key with its lock name, reservation, creation date and special areas, and carries
 * it between components as a Parcelable. The key text is Base64 and is decoded to raw bytes on
 * demand, while the comma-separated special area ids are parsed lazily into a cached integer list.
 * Parcel reading and writing use the same field order, so both must change together.
 */
package com.ixvobex.smartphone_key.net.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Key for opening the door
 */
public class IxvobexKey implements Parcelable {
    public static final Creator<IxvobexKey> CREATOR = new Creator<IxvobexKey>() {
        @Override
        public IxvobexKey createFromParcel(Parcel in) {
            return new IxvobexKey(in);
        }

        @Override
        public IxvobexKey[] newArray(int size) {
            return new IxvobexKey[size];
        }
    };
    private int id;
    /**
     * rawKey base64 encoded
     */
    private String key;
    private String name;
    /**
     * Comma-separated list of special area ids
     */
    private String specialAreas;
    private int reservationId;
    private Date creationDate;
    private List<Integer> specialAreasList = new ArrayList<>();

    public IxvobexKey() {
    }

    public IxvobexKey(int id, String name, String key, String specialAreas, int reservationId, Date creationDate) {
        this.id = id;
        this.name = name;
        this.key = key;
        this.specialAreas = specialAreas;
        this.reservationId = reservationId;
        this.creationDate = creationDate;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    protected IxvobexKey(Parcel in) {
        id = in.readInt();
        key = in.readString();
        name = in.readString();
        specialAreas = in.readString();
        reservationId = in.readInt();
        creationDate = new Date(in.readLong());
        in.readList(specialAreasList, Integer.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public String getLockName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(specialAreas);
        dest.writeInt(reservationId);
        // The date travels as epoch milliseconds and is rebuilt with new Date on read.
        dest.writeLong(creationDate.getTime());
        dest.writeList(specialAreasList);
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public byte[] getDecodedKey() {
        // Decodes on every call, so each caller gets a fresh byte array.
        return Base64.decode(key, Base64.DEFAULT);
    }

    public List<Integer> getSpecialAreas() {
        // The cache counts as empty whenever the list has no items, so a key whose string yields
        // no valid ids is parsed again on each call.
        if (specialAreasList.size() == 0) {
            specialAreasList = new ArrayList<>();
            if (specialAreas != null && !specialAreas.isEmpty()) {
                // For example "3, 7,x" splits into three parts; trim lets " 7" parse, and "x" is
                // logged and skipped, giving [3, 7].
                String[] params = specialAreas.split(",");
                for (String param : params) {
                    try {
                        int area = Integer.parseInt(param.trim());
                        specialAreasList.add(area);
                    } catch (NumberFormatException ex) {
                        Log.e("IxvobexKey", "Invalid param in special areas: " + param);
                    }
                }
            }
        }
        return specialAreasList;
    }

    public int getReservationId() {
        return reservationId;
    }
}
