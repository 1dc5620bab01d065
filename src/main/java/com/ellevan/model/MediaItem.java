/*
 * Stores one captured photo or video: its type, date, coordinates, location provider and source
 * codes, a unique digest, a file path and a content URI or token. save() refuses an unknown type,
 * marks items without a valid location as built, and gives each newly saved non-card item its own
 * CardModel. delete() removes those cards again. Location helpers build an android Location and
 * repair coordinates and altitude from EXIF data, while the UUID helpers read or create an EXIF
 * image uid and convert a java UUID to and from a 16-byte array or a BigInteger.
 */
package com.ellevan.model;

import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.novoda.notils.cursor.CursorList;
import com.ellevan.util.ExifInterface8;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;
import java.util.UUID;

@Table(name = "MediaItems")
public class MediaItem extends Model {
    public static final String DIGEST = "digest";
    public static final String FILE_PATH = "file_path";
    public static final String TYPE = "type";
    public static final String DATE = "date";
    public static final String LOCATION_PROVIDER = "location_provider";
    public static final String LOCATION_SOURCE = "location_source";
    public static final String UUID = "uuid";
    public static final String CONTENT_URI = "content_uri";
    public static final String STATE = "state";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ACCURACY = "accuracy";
    public static final String ALTITUDE = "altitude";
    public static final int LOCATION_UNKNOWN_PROVIDER = 0;
    public static final int LOCATION_8TORY_PROVIDER = 1;
    public static final int LOCATION_GPS_PROVIDER = 2;
    public static final int LOCATION_NETWORK_PROVIDER = 3;
    public static final int LOCATION_SOURCE_NONE = 0;
    public static final int LOCATION_SOURCE_MYSELF = 1;
    public static final int LOCATION_SOURCE_8TORY = 2;
    public static final int LOCATION_SOURCE_SERVER_BASE = LOCATION_SOURCE_8TORY;
    public static final int LOCATION_SOURCE_FB = 3;
    public static final int STATE_NOT_BUILDED = 0;
    public static final int STATE_BUILDED = 1;
    public static final int STATE_BUILDING = 2;
    public static final int MEDIA_TYPE_UNKNOWN = 0;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final String MIME_TYPE_IMAGE = "image/*";
    public static final String MIME_TYPE_VIDEO = "video/*";
    /**
     * Only the image and video codes are mapped, so getMimeType() returns null for any other type.
     */
    public static SparseArray<String> sMimeTypeMap = new SparseArray<String>();
    static {
        sMimeTypeMap.put(MEDIA_TYPE_IMAGE, MIME_TYPE_IMAGE);
        sMimeTypeMap.put(MEDIA_TYPE_VIDEO, MIME_TYPE_VIDEO);
    }

    @Column(name = STATE)
    public int state = STATE_NOT_BUILDED;
    @Column(name = UUID)
    public byte[] uuid;
    @Column(name = TYPE)
    public int type = MEDIA_TYPE_UNKNOWN;
    @Column(name = DATE)
    public Date date = new Date(0);
    @JsonIgnore
    public Date dateAdded;
    @Column(name = LATITUDE)
    public double latitude;
    @Column(name = LONGITUDE)
    public double longitude;
    @Column(name = ALTITUDE)
    public double altitude;
    @Column(name = ACCURACY)
    public float accuracy;
    @Column(name = LOCATION_PROVIDER)
    public int locationProvider = LOCATION_UNKNOWN_PROVIDER;
    @Column(name = LOCATION_SOURCE)
    public int locationSource = LOCATION_SOURCE_NONE;
    @Column(name = DIGEST, unique = true)
    public byte[] digest;
    @Column(name = FILE_PATH)
    public File filePath;
    @Column(name = CONTENT_URI)
    public String contentUri;

    public MediaItem() {
        super();
    }

    public MediaItem(Long id) {
        this(id, null);
    }

    public MediaItem(byte[] digest) {
        this(null, digest);
    }

    /**
     * The given id is passed to setSpecificId() rather than being assigned as the row id.
     */
    public MediaItem(Long id, byte[] digest) {
        this();
        this.digest = digest;
        setSpecificId(id);
    }

    public MediaItem(Long id, int type, Date date, double latitude, double longitude, File filePath) {
        this(id, type, date, latitude, longitude, null, filePath);
    }

    public MediaItem(Long id, int type, Date date, double latitude, double longitude, byte[] digest, File filePath) {
        this(id, type, date, latitude, longitude, digest, filePath, null);
    }

    public MediaItem(Long id, int type, Date date, double latitude, double longitude, byte[] digest, File filePath, String contentUri) {
        this(id, digest);
        this.date = date;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.filePath = filePath;
        this.contentUri = contentUri;
    }

    @JsonIgnore
    public Location getLocation() {
        Location loc = null;
        if (isValidLocation()) {
            loc = new Location("");
            loc.setLatitude(latitude);
            loc.setLongitude(longitude);
            String provider = null;
            if (locationProvider == LOCATION_GPS_PROVIDER) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (locationProvider == LOCATION_NETWORK_PROVIDER) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            if (provider != null) {
                loc.setProvider(provider);
            }
            loc.setTime(date.getTime());
            if (altitude != 0) {
                loc.setAltitude(altitude);
            }
            if (accuracy != 0) {
                loc.setAccuracy(accuracy);
            }
        }
        return loc;
    }

    @JsonIgnore
    public Uri getContentDirUri() {
        if (type == MEDIA_TYPE_IMAGE) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().build();
        } else if(type == MEDIA_TYPE_VIDEO) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().build();
        }
        return Uri.parse("");
    }

    @JsonIgnore
    public Uri getContentUri() {
        if (type == MEDIA_TYPE_IMAGE) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(getId())).build();
        } else if(type == MEDIA_TYPE_VIDEO) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(getId())).build();
        }
        return Uri.parse("");
    }

    @JsonIgnore
    public Uri getExternalContentUri() {
        return contentUri != null && !contentUri.isEmpty() && !contentUri.startsWith("token://") ? Uri.parse(contentUri) : null;
    }

    @JsonIgnore
    public void setToken(String token_) {
        // Because it saves, setting a token on an item that has no row yet also creates its card.
        contentUri = "token://" + token_;
        save();
    }

    @JsonIgnore
    public String getToken() {
        return contentUri != null && contentUri.startsWith("token://") ? Uri.parse(contentUri).getHost() : null;
    }


    @JsonIgnore
    public int getMediaType() {
        return MEDIA_TYPE_UNKNOWN;
    }

    @JsonIgnore
    public String getMimeType() {
        return sMimeTypeMap.get(type);
    }

    @Override
    public void delete() {
        // A plain item deletes its cards first; a CardModel skips that step, and the row itself is
        // deleted under the lock.
        if (!(this instanceof CardModel)) {
            CursorList<CardModel> list = MediaManager.getItemCards(this);
            for (CardModel cardModel : list) {
                cardModel.delete();
            }
            list.close();
        }
        try {
            lock();
            super.delete();
        } finally {
            unlock();
        }
    }

    @Override
    public Long save() {
        // An unknown type is never written and returns -1.
        if (type == MEDIA_TYPE_UNKNOWN) {
            return -1l;
        }
        // a newly saved item that is not a card gets its own card
        boolean created = false;
        if (!(this instanceof CardModel)) {
            if (!isValidLocation()) {
                state = STATE_BUILDED;
            }
            created = getId() == null;
        } else {
            created = false;
        }
        super.save();
        // Example: a new non-card item at 0,0 is set to STATE_BUILDED, saved, and then given a
        // card through new CardModel(this).next(); an existing row or a CardModel never gets a
        // card here.
        if (created && getId() != null && getId() != -1) {
            CardModel cm = new CardModel(this);
            cm.next();
        }
        return getId();
    }

    @JsonIgnore
    public boolean isValidLocation() {
        // Only exactly 0,0 counts as no location, so (0, 12.5) is valid; an infinite or NaN value
        // in either coordinate is invalid.
        return !((longitude == 0 && latitude == 0) || Double.isInfinite(longitude) || Double.isNaN(longitude) || Double.isInfinite(latitude) || Double.isNaN(latitude));
    }

    @JsonIgnore
    public boolean isBuilded() {
        try {
            lock();
            return state == STATE_BUILDED;
        } finally {
            unlock();
        }
    }

    @JsonIgnore
    public void setStateLocked(int state) {
        try {
            lock();
            setStateSafety(state);
            save();
        } finally {
            unlock();
        }
    }

    @JsonIgnore
    public void setStateSafety(int state) {
        // A request for BUILDED is applied only while the state is BUILDING and is ignored
        // otherwise; any other request is always applied. Example: NOT_BUILDED asked for BUILDED
        // stays NOT_BUILDED.
        this.state = state == STATE_BUILDED && this.state != STATE_BUILDING ? this.state : state;
    }

    public void fixLocation() {
        try {
            lock();
            // It runs only on SDK levels up to GINGERBREAD_MR1, and only when at least one
            // coordinate is a whole number, as in 48.0, 11.57, because values with fractional
            // parts in both are left as they are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                return;
            }
            if (latitude == 0 && longitude == 0) {
                return;
            }
            if ((int) latitude != latitude && (int) longitude != longitude) {
                return;
            }
            if (filePath == null || filePath.getPath().isEmpty()) {
                return;
            }
            float[] latlong = new float[2];
            try {
                // Any EXIF read failure leaves the coordinates unchanged; on success the float
                // values replace both coordinates and the item is saved.
                new ExifInterface8(filePath.getPath()).getLatLong(latlong);
            } catch (Exception e) {
                return;
            }
            latitude = latlong[0];
            longitude = latlong[1];
            save();
        } finally {
            unlock();
        }
    }

    public void fixAltitude() {
        try {
            lock();
            if (latitude == 0 && longitude == 0) {
                return;
            }
            // Only items with an unknown provider are changed: a nonzero EXIF altitude marks the
            // provider as GPS, and zero marks it as network.
            if(locationProvider != LOCATION_UNKNOWN_PROVIDER) {
                return;
            }
            if (filePath == null || filePath.getPath().isEmpty()) {
                return;
            }
            ExifInterface8 exif;
            try {
                exif = new ExifInterface8(filePath.getPath());
            } catch (Exception e) {
                return;
            }
            altitude = exif.getAltitude(0d);
            if(altitude != 0) {
                locationProvider = LOCATION_GPS_PROVIDER;
            } else {
                locationProvider = LOCATION_NETWORK_PROVIDER;
            }
            save();
        } finally {
            unlock();
        }
    }

    @JsonIgnore
    public void setUUIDLocked(byte [] uuid_) {
        try {
            lock();
            uuid = uuid_;
            // It calls super.save() directly, so this class's type check and card creation are
            // skipped.
            super.save();
        } finally {
            unlock();
        }
    }

    @JsonIgnore
    public byte [] getUUIDLocked() {
        try {
            lock();
            return uuid;
        } finally {
            unlock();
        }
    }

    //return bytes array
    public byte [] updateUUID() {
        byte [] ResultUUID;
        // A cached empty array means that an earlier attempt neither found nor wrote an uid, so
        // null is returned without touching the file again.
        if ((ResultUUID = getUUIDLocked()) != null) {
            if(ResultUUID.length == 0) {
                ResultUUID = null;
            }
        } else {
            try {
                ExifInterface8 exif = new ExifInterface8(filePath.getPath());
                ResultUUID = exif.getImageUid();
                if (ResultUUID == null) {
                    // When the file has no uid, a random UUID without dashes (32 hex characters)
                    // is written; if writing yields null, an empty array is cached as the marker.
                    ResultUUID = exif.setImageUid(java.util.UUID.randomUUID().toString().replaceAll("-", ""));
                    if (ResultUUID == null) {
                        ResultUUID = new byte[0];
                    }
                }
                setUUIDLocked(ResultUUID);
                if (ResultUUID.length == 0) {
                    ResultUUID = null;
                }
            } catch (IOException e) {
                // After an IO failure nothing is cached, so a later call tries again.
                e.printStackTrace();
                ResultUUID = null;
            }
        }
        return ResultUUID;
    }

    /**
     * It produces 16 bytes: the most significant long and then the least significant long, each
     * big-endian.
     */
    public static byte[] toByteArray(UUID uuid) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        byte[] result = null;
        try
        {
            data.writeLong(uuid.getMostSignificantBits());
            data.writeLong(uuid.getLeastSignificantBits());
        } catch (IOException ignored) {
            return result;
        }
        return bytes.toByteArray();
    }


    public static UUID toUUID(byte[] byte_array) {
        byte[] bytes = new byte[16];
        // Up to the first 16 input bytes are right-aligned into a zero-filled buffer, so a 3-byte
        // input fills positions 13 to 15.
        int bmin = Math.min(byte_array.length, 16);
        for (int i = bmin - 1, j = 15; i >= 0; i--, j--) {
            bytes[j] = byte_array[i];
        }
        ByteArrayInputStream b_in = new ByteArrayInputStream(bytes);
        DataInputStream data = new DataInputStream(b_in);

        UUID result = null;
        try {
            long most = data.readLong();
            long least = data.readLong();
            result = new UUID(most, least);
        } catch (IOException ignored) {
        }


        return result;
    }

    public static BigInteger toBigInteger(UUID uuid) {
        // The 16 bytes are read as a signed two's-complement number, so a UUID whose top bit is
        // set gives a negative value.
        return new BigInteger(toByteArray(uuid));
    }

    public static UUID toUUID(BigInteger big_integer) {
        // BigInteger.toByteArray() gives the minimal encoding, which toUUID(byte[]) right-aligns
        // into 16 bytes.
        return toUUID(big_integer.toByteArray());
    }

    @Override
    public boolean equals(Object o) {
        // Items are equal when both have file paths with the same file name and dates less than
        // 60,000 ms apart, so 30 s apart is equal and 61 s is not.
        return o instanceof MediaItem && filePath != null && ((MediaItem)o).filePath != null
                && filePath.getName().equals(((MediaItem)o).filePath.getName()) && Math.abs(((MediaItem)o).date.getTime() - date.getTime()) < 60 * 1000;
    }
}
