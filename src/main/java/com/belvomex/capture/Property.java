package com.belvomex.capture;

import android.support.annotation.IntDef;

import com.belvomex.capture.types.DataSource;
import com.belvomex.capture.types.Version;
import com.belvomex.json.JsonObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Property represents a device attribute.
 *
 * {@link Property} are of different possible types: an {@link Integer} or a byte array. To create
 * a {@link Property} instance you need to specify the property identifier {@link PropertyId}.
 *
 * To create a property use one of the <code>create()</code> family methods.
 *
 * For instance you can create an instance of a property that represents the current battery level
 *
 * <code>
 *     Property batteryLevel = Property.create(Property.DEVICE_BATTERY_LEVEL);
 * </code>
 */
public final class Property implements JsonObject {

    /**
     * Capture client version
     */
    public static final int CAPTURE_VERSION = 0x80010001;

    /**
     * Scanner API version
     */
    public static final int INTERFACE_VERSION = 0x80010002;

    /**
     * Firmware version
     */
    public static final int DEVICE_FIRMWARE_VERSION = 0x00010000;

    /**
     * The device type e.g. 7X1
     */
    public static final int DEVICE_TYPE = 0x00010002;

    /**
     * Information about what changed for the underlying device,
     * e.g. out of sync, profile change etc.
     */
    public static final int DEVICE_CHANGE_ID = 0x0001000A;

    /**
     * Device Status Memory Stats Object
     */
    public static final int DEVICE_STATS_COUNTERS = 0x0001010E;

    /**
     * {@link BluetoothAddress} Property
     *
     * It represents the bluetooth address of a device.
     */
    public static final int DEVICE_BLUETOOTH_ADDRESS = 0x0001010D;

    /**
     * Device Battery Level, in %, 0-100
     */
    public static final int DEVICE_BATTERY_LEVEL = 0x0001010B;

    /**
     * Power state and battery status at the time of the request.
     */
    public static final int DEVICE_POWER_STATE = 0x00010115;

    /**
     * Turns the device off.
     */
    public static final int DEVICE_POWER_OFF = 0x00100105;

    /**
     * {@link ConnectReason} Property
     *
     * It represents the reason for an established connection
     * with the scanner. It indicates if the connection was established as a new
     * scanner detection, or if the connection may have been a result of a NFC tap (to
     * gain application focus, or start/preform another function).
     *
     * It is a readonly property.
     *
     * @see ConnectReason
     */
    public static final int DEVICE_CONNECT_REASON = 0x00010114;

    /**
     * Device Button Status
     */
    public static final int DEVICE_BUTTON_STATUS = 0x00010106;

    /**
     * Application mode startup role for SocketScan Series 7.
     */
    public static final int DEVICE_APP_MODE_STARTUP_ROLE = 0x00020116;

    /**
     * Standard Device Specific Property
     *
     * the format of the object is device dependent
     */
    public static final int DEVICE_SPECIFIC = 0x00440003;

    /**
     * Enable (0x01) or disable (0x00) the scan emulation of the scanner
     */
    public static final int MONITOR_MODE = 0x80240006;

    /**
     * Data Confirmation Action Property
     *
     * It represents how a data confirmation sound should be handled upon barcode
     * scanning. It is set to {@link ConfirmationAction} enum value.
     *
     * @see ConfirmationAction
     */
    public static final int DATA_CONFIRMATION_ACTION = 0x80030005;

    /**
     * Capture 7 Capability object. It describes the list of capabilities
     * supported by a Capture 7 scanner.
     *
     * The object format is:
     * <pre>
     *     {
     *         "keyedEvent": boolean,
     *         "monitorMode": boolean,
     *         "capabilitiesList": { [ id:int, enabled:bool ] },
     *         "type": enumeration,
     *         "version": {
     *             "major": int,
     *             "minor": int,
     *             "build": int,
     *         }
     *     }
     * </pre>
     * The "capabilitiesList" object is an array of capability objects.
     * Each item in the array describes the capability id as well as its status
     * which is a boolean. If the device supports the capability, the status is
     * "true", otherwise the status is "false".
     */
    public static final int DEVICE_CAPABILITIES = 0x00210009;

    /**
     * Data Confirmation Mode Property
     *
     * It represents the scanner respond to a barcode scanning, or button
     * click with LEDs, Beep, Rumble and Vibrate.
     *
     * It is a bit field representing different modes and the different combinations.
     *
     * bit 4: Rumble Data Receipt
     * bit 3: Beep Data Receipt
     * bit 2: LED Data Receipt
     * bit 1: Enhanced Feedback
     * bit 0: Passive Mode
     */
    public static final int DATA_CONFIRMATION_MODE = 0x80020004;

    public static final int CONFIGURATION = 0x80550003;

    /**
     * Status of the intrinsic data confirmation capabilities for
     * the underlying device type. If data confirmation is manageable
     * by the client application this value is true, otherwise it is false.
     */
    public static final int DEVICE_DATA_CONFIRMATION = 0x0013010A;

    /**
     * Manage Device Profile Configuration
     *
     * It facilities a way to enable or disable all other device
     * profiles (such as IOS_HIGH_VOLUME, ANDROID_CLASSIC_MFI) except
     * the BASE configuration. It can force the wedge on or off.
     *
     * It is a device profiles collection, where each entry represents a given
     * profile and its value drives the way some settings are made or not.
     */
    public static final int DEVICE_PROFILE_CONFIG = 0x00040110;

    /**
     * This is a transient device property.
     * Setting this property with 1 byte of any value
     * will apply any new configurations to the device and
     * make those settings immediately active.
     */
    public static final int DEVICE_APPLY_CONFIG = 0x00100006;

    /**
     * Security mode property. In authentication security mode,
     * the client may need to process encryption keys exchange
     * with the scanner to be able to work with the data received.
     */
    public static final int DEVICE_SECURITY_MODE = 0x00020101;

    /**
     * Local device decode action.
     * A Series 7 supports that configuration.
     */
    public static final int DEVICE_LOCAL_DECODE_ACTION = 0x0002010C;

    /**
     * Local device acknowledgement.
     * A Series 7 supports that configuration.
     */
    public static final int DEVICE_LOCAL_ACKNOWLEDGEMENT = 0x00020109;

    /**
     * Device Preamble
     *
     * A preamble of a data source provides control characters which need to be sent with
     * the data source. Data Source is receiving the data at the client. This value
     * can hold multiple characters separated by space e.g "0x02 0x01 0x65 0x02 0x00.
     *
     */
    public static final int DEVICE_PREAMBLE = 0x00050007;

    /**
     * Device Postamble
     *
     * Postamble of a data source is a trailing string that is added to each completed scan.
     * This value can hold multiple characters separated by space e.g "0x02 0x01 0x65 0x02 0x00.
     */
    public static final int DEVICE_POSTAMBLE = 0x00050008;

    /**
     * Device Delete Bond
     *
     * This property cause if a client request this property to be Set, to delete ALL
     * bonds that are NOT this device.
     */
    public static final int DEVICE_DELETE_BOND = 0x00120103;

    /**
     * This property allows to make a connection (if possible) and send a disconnect packet using
     *    this property without having to first get a reachable notification from the host side.
     *    This allows programing to be automated for devices not the current one opened/connected.
     *    However, this device must be discovered before using this property.
     */
    public static final int DEVICE_DISCONNECT = 0x00120111;

    /**
     * Device PIN code
     */
    public static final int DEVICE_PIN_CODE = 0x00150102;

    /**
     * Resets to the default values for all the property
     * values for this device. Values are default if they have
     * not been set to something different.
     */
    public static final int DEVICE_FACTORY_RESET = 0x00100104;

    /**
     * Friendly Software name of this device.
     * This name will NOT persist a power cycle or a factory reset and
     * is just a software value given to this device
     * that the API user can use to identify this device
     * on multiple device connection scenarios.
     * (i.e. keyboard wedge devices could use this to identify the device's name).
     * By default, when the client opens the device it will set this
     * friendly name to something like "Device 7X1, Seq #2".
     * Such name is recommended for keyboard wedge devices, or applications
     * that needs to differentiate connected devices by tagging them with
     * a name or ID (i.e. like Worker1, Worker2 etc..)
     * In BT connections, the max length of this name may have
     * to be kept to a very short one (depending on T2 / T3 limits
     * (i.e 8 characters)
     */
    public static final int DEVICE_FRIENDLY_NAME = 0x00050100;

    /**
     * Data Format
     *
     * The data format determines how the data is interpreted. By default
     * the data format is set to UTF-8.
     *
     * The value can be set to:
     * <ul>
     * <li>1 - UTF-8</li>
     * <li>2 - Shift-JIS</li>
     * <li>3 - 7-bit ASCII transparent tunneling mode. Non ASCII characters will be dropped by the API and not reported to the application.</li>
     * <li>4 - 16-bit Unicode (not supported)</li>
     * </ul>
     */
    public static final int DEVICE_DATA_FORMAT = 0x0002000B;

    /**
     * Sound configuration
     *
     * data confirmation: 0x1 for enabled on any data/scan event.
     * connection: 0x1 for enabled on any new connection.
     * boot up: 0x1 for enabled on boot up of device.
     * volume: 0x00 through 0x03 for quiet, low, medium (default) and high.
     */
    public static final int DEVICE_SOUND_CONFIG = 0x00240107;

    /**
     * Rumble configuration
     *
     * data confirmation: 0x1 for enabled on any data/scan event.
     * connection: 0x1 for enabled on any new connection.
     * boot up: 0x1 for enabled on boot up of device.
     * Mode:  0x1 Mode 1 duration of 120 msec, 0x2 for Mode 2
     * duration of 250ms, 0x03 for Mode 3 duration of 500ms
     * (default) and, 0x4 for Mode 4 duration of 1 Second
     *
     *  The value is an array with the following entries:
     *
     *     0) data confirmation
     *     1) connection
     *     2) boot up
     *     3) mode
     */
    public static final int DEVICE_RUMBLE_CONFIG = 0x0024010F;

    /**
     * Device Timer Configuration
     *
     * The array contains the following entries:
     *
     * Byte array:
     *   0) Beep/sound timeout (in 10ths of sec)
     *   1) vibrate/rumbe timeout (in 10ths of sec)
     *   2) light / LED / backlight timeout (in 10ths of sec)
     *
     */
    public static final int DEVICE_TIMERS = 0x00040108;

    /**
     * Determines the source type for the particular capture API
     * running on PC/Mac, etc. This data will persist across power cycles.
     *
     * The default source type is setup to the first source. Only one
     * source can be enabled at any given time, thus this object should
     * be an enumeration.
     *
     * Possible values:
     *
     * <ul>
     *     <li>0 = HID/OS</li>
     *     <li>1 = SPP</li>
     *     <li>2 = BLE</li>
     *     <li>3 = HID/ADF</li>
     *     <li>4 = MFi/ADF</li>
     *     <li>5 = Wedge</li>
     * </ul>
     */
    public static final int DEVICE_DATA_SOURCE = 0x00770004;

    /**
     * Stand mode (only for Worker)
     */
    public static final int DEVICE_STAND_MODE = 0x0003011A;

    /**
     * Trigger data source property object.
     */
    public static final int DEVICE_TRIGGER = 0x00120005;

    /**
     * 0x00 for undefined/unknown value
     * 0x01 for NA, or operation not applicable (default) this is a read/write value for the host to store a handle to cross reference this property with a body of data in some external module. This property does nothing on the device side
     */
    public static final int DEVICE_DATA_STORE = 0x00440112;

    /**
     * Connection beep signal mode
     */
    public static final int DEVICE_CONNECTION_BEEP = 0x00020117;

    /**
     * Defines the notification number
     */
    public static final int DEVICE_NOTIFICATIONS = 0x00030113;

    /**
     * Defines the possible types for a property.
     *
     * Note that the {@code TYPE_OBJECT} and {@code TYPE_ENUM} are not
     * supported in Capture.
     */
    @IntDef ( {
            TYPE_NONE,
            TYPE_NOT_APPLICABLE,
            TYPE_BYTE,
            TYPE_LONG,
            TYPE_ARRAY,
            TYPE_STRING,
            TYPE_VERSION,
            TYPE_DATA_SOURCE,
            TYPE_ENUM,
            TYPE_OBJECT
    } )
    @Retention ( RetentionPolicy.SOURCE )
        public @interface PropertyType{}

    /**
     * The property carries no value, only its id.
     */
    public final static int TYPE_NONE = 0;

    /**
     * The property has a meaning but what matter is its id. The value
     * holds no specific data type.
     */
    public final static int TYPE_NOT_APPLICABLE = 1;

    /**
     * The property value is a byte.
     */
    public final static int TYPE_BYTE = 2;

    /**
     * The property value is an integer.
     */
    public final static int TYPE_LONG = 3;

    /**
     * The property value is a list of integers.
     */
    public final static int TYPE_ARRAY = 4;

    /**
     * The property value is a string.
     */
    public final static int TYPE_STRING = 5;

    /**
     * The property value is a {@link Version} object.
     */
    public final static int TYPE_VERSION = 6;

    /**
     * The property value is a {@link DataSource} object.
     */
    public final static int TYPE_DATA_SOURCE = 7;

    /**
     * The property value is an {@code enum} object.
     *
     * It is not supported in Capture.
     */
    public final static int TYPE_ENUM = 8;

    /**
     * The property value is a JSON object.
     *
     * It is not supported in Capture.
     */
    public final static int TYPE_OBJECT = 9;

    public final List<Integer> array;

    public final Byte byte_;

    public final Integer int_;

    public final String string;

    public final DataSource dataSource;

    public final Version version;

    public final int id;

    public final int type;

    /**
     * Creates a instance of the Property class.
     *
     * @param id the id of the property to create
     * @return a property object carrying the correct id
     */
    public static Property create(@PropertyId int id) {
        // A property built this way has type TYPE_NONE, an empty array and null for every other
        // value, so toJsonObject writes only "id" and "type".
        return new Property(id, TYPE_NONE, null, null, null, null, null, null);
    }

    /**
     * Holds static helpers for valueOf; the private constructor throws so the class can never be
     * instantiated, even through reflection.
     */
    private static final class Companion {
        private Companion() {
            throw new UnsupportedOperationException(
                    Companion.class.getSimpleName() + " is a companion class. Do not instantiate." );
        }

        /**
         * Reads every element with getInt, so a non-numeric entry makes the whole parse fail with
         * a JSONException instead of skipping that entry. An empty JSON array gives an empty list.
         */
        private static List<Integer> intListFromJsonArray(JSONArray jsonArray) throws JSONException {
            List<Integer> list = new ArrayList<>(jsonArray.length());
            for (int i=0; i<jsonArray.length(); i++) {
                list.add(jsonArray.getInt(i));
            }
            return list;
        }

        /**
         * Narrowing keeps only the low 8 bits, so values outside -128..127 wrap around: 200
         * becomes -56 and 256 becomes 0.
         */
        private static Byte byteFromInt(int anInt) {
            return (byte)anInt;
        }
    }

    /**
     * Rebuilds a Property from the shape written by toJsonObject. It returns null for an unknown
     * type code, throws UnsupportedOperationException for TYPE_OBJECT and TYPE_ENUM, and throws
     * JSONException when "id", "type" or a needed "value" is missing.
     */
    @Nullable
    public static Property valueOf(JSONObject jsonObject) throws JSONException {
        @PropertyId int id = jsonObject.getInt("id");
        @PropertyType int type = jsonObject.getInt("type");
        switch (type) {
            case TYPE_NONE:
                // TYPE_NOT_APPLICABLE has no case of its own, so it falls to the default branch
                // and gives null rather than an id-only property.
                return Property.create(id);
            case TYPE_BYTE:
                // The cast goes through the Byte overload, so the result has type TYPE_BYTE.
                // Passing the plain int would pick the Integer overload and give TYPE_LONG
                // instead.
                return Property.create(id, Companion.byteFromInt(jsonObject.getInt("value")));
            case TYPE_LONG:
                // The int is autoboxed to Integer, which selects the TYPE_LONG factory. A "value"
                // that does not fit in an int is narrowed by getInt rather than rejected.
                return Property.create(id, jsonObject.getInt("value"));
            case TYPE_ARRAY:
                return Property.create(id, Companion.intListFromJsonArray(jsonObject.getJSONArray("value")));
            case TYPE_STRING:
                return Property.create(id, jsonObject.getString("value"));
            case TYPE_VERSION:
                //noinspection ConstantConditions
                return Property.create(id, Version.valueOf(jsonObject.getJSONObject("value")));
            case TYPE_DATA_SOURCE:
                //noinspection ConstantConditions
                return Property.create(id, DataSource.valueOf(jsonObject.getJSONObject("value")));
            case TYPE_OBJECT:
            case TYPE_ENUM:
                throw new UnsupportedOperationException("Not supported in Capture");
            default:
                return null;
        }
    }

    /**
     * Creates a Property object with the given id and value.
     *
     * @param id    the property id of the property to create
     * @param array the value of the property as a List
     * @return a Property object carrying the given id and value
     */
    public static Property create(@PropertyId int id, List<Integer> array) {
        return new Property(id, TYPE_ARRAY, array, null, null, null, null, null);
    }

    /**
     * Creates a Property object with the given id and value.
     *
     * @param id    the property id of the property to create
     * @param array the value of the property as a byte array
     * @return a Property object carrying the given id and value
     */
    public static Property create(@PropertyId int id, byte [] array) {
        // Each signed byte is widened with its sign kept, so 0xFF is stored as -1, not 255.
        // Reading the list back as bytes needs a cast to byte again.
        List<Integer> list = new ArrayList<>(array.length);
        for (int i=0; i<array.length; i++) {
            list.add((int)array[i]);
        }
        return new Property(id, TYPE_ARRAY, list, null, null, null, null, null);
    }

    /**
     * Creates a Property object with the given id and value.
     *
     * @param dataSource the {@link DataSource} to build the {@link Property} with
     * @param id         the property id of the property to create
     * @return a Property object carrying the given id and {@link DataSource}.
     */
    public static Property create(@PropertyId int id, DataSource dataSource) {
        return new Property(id, TYPE_DATA_SOURCE, null, null, null, null, dataSource, null);
    }

    /**
     * Creates a Property object with the given id and value.
     *
     * @param id      the property id of the property to create
     * @param version the value of the property as a Version object
     * @return a Property object carrying the given id and value
     */
    public static Property create(@PropertyId int id, Version version) {
        return new Property(id, TYPE_VERSION, null, null, null, null, null, version);
    }

    /**
     * Creates a Property object with the given id and value.
     *
     * @param string the value of the property as a String object
     * @param id     the property id of the property to create
     * @return a Property object carrying the given id and value
     */
    public static Property create(@PropertyId int id, String string) {
        return new Property(id, TYPE_STRING, null, null, null, string, null, null);
    }

    /**
     * Creates a Property object with the given id and value.
     *
     * @param integer a {@link Integer} value
     * @param id      the property id of the property to create
     * @return a Property object carrying the given id and value
     */
    public static Property create(@PropertyId int id, Integer integer) {
        return new Property(id, TYPE_LONG, null, null, integer, null, null, null);
    }

    /**
     * Creates a Property object with the given id and value.
     *
     * @param b  a {@link Byte} value
     * @param id the property id of the property to create
     * @return a Property object carrying the given id and value
     */
    public static Property create(@PropertyId int id, Byte b) {
        return new Property(id, TYPE_BYTE, null, b, null, null, null, null);
    }

    /**
     * Every factory goes through this constructor. The type code is stored as given and is never
     * checked against which value field is set, so the factories are what keep the type and the
     * value in line.
     */
    private Property(@PropertyId int id,
                     @PropertyType int type,
                     @Nullable List<Integer> array,
                     @Nullable Byte byte_,
                     @Nullable Integer int_,
                     @Nullable String string,
                     @Nullable DataSource dataSource,
                     @Nullable Version version) {

        // A null list is replaced by an empty one, so the array field is never null, even for
        // non-array properties.
        if (array == null) {
            array = Collections.emptyList();
        }
        this.id = id;
        this.type = type;
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // reach this property, and getArray's result cannot be modified.
        this.array = Collections.unmodifiableList(new ArrayList<Integer>(array));
        this.byte_ = byte_;
        this.int_ = int_;
        this.string = string;
        this.dataSource = dataSource;
        this.version = version;
    }

    /**
     * Gets the property identifier.
     *
     * @return the id as an Integer
     */
    public int getId() {
        return id;
    }

    /**
     * Gets the type of the property.
     *
     * @return the type of the property
     */
    public @PropertyType
    int getType() {
        return type;
    }

    /**
     * Gets the property value as an array of Integer.
     *
     * It is valid only for property holding the array data type.
     * Use the getType() method to know prior to access the value.
     *
     * @return the property value as an array of Integer
     */
    public List<Integer> getArray() {
        return array;
    }

    /**
     * Gets the property value as a byte.
     *
     * It is valid only for property holding the byte data type.
     * Use the getType() method to know prior to access the value.
     *
     * @return the property value as a byte
     */
    public byte getByte() {
        // A missing byte reads as 0, which looks the same as a stored 0. Check getType to tell the
        // two apart.
        return (byte_ != null) ? byte_ : 0;
    }

    /**
     * Gets the property value as a DataSource.
     *
     * It is valid only for property holding the dataSource data type.
     * Use the getType() method to know prior to access the value.
     *
     * @return the property value as a DataSource
     */
    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Gets the property value as an integer.
     *
     * It is valid only for property holding the int data type.
     * Use the getType() method to know prior to access the value.
     *
     * @return the property value as an integer
     */
    public int getInt() {
        // A missing integer reads as 0, which looks the same as a stored 0. Check getType to tell
        // the two apart.
        return (int_ != null) ? int_ : 0;
    }

    /**
     * Gets the property value as a String.
     *
     * It is valid only for property holding the String data type.
     * Use the getType() method to know prior to access the value.
     *
     * @return the property value as a String
     */
    public String getString() {
        return string;
    }

    /**
     * Gets the property value as a Version.
     *
     * It is valid only for property holding the Version data type.
     * Use the getType() method to know prior to access the value.
     *
     * @return the property value as a Version
     */
    public Version getVersion() {
        return version;
    }

    /**
     * Compares the id, the type and every value slot. Two properties that carry the same number as
     * TYPE_BYTE and as TYPE_LONG are not equal, because both the type and the filled field differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Property other = (Property) obj;
        return  id == other.id
                && type == other.type
                && (
                    (array == null) ?
                            other.array == null :
                            array.equals(other.array)
                )
                && (
                    (byte_ == null) ?
                            other.byte_ == null :
                            byte_.equals(other.byte_)
                )
                && (
                    (int_ == null) ?
                            other.int_ == null :
                            int_.equals(other.int_)
                )
                && (
                    (string == null) ?
                            other.string == null :
                            string.equals(other.string)
                )
                && (
                    (dataSource == null) ?
                            other.dataSource == null :
                            dataSource.equals(other.dataSource)
                )
                && (
                    (version == null) ?
                            other.version == null :
                            version.equals(other.version)
                );
    }

    /**
     * Uses the same fields as equals so that equal properties give equal hashes. The array term is
     * never skipped, because the constructor keeps it non-null.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + type;
        result = 31 * result + ((array != null) ? array.hashCode() : 0);
        result = 31 * result + ((byte_ != null) ? byte_.hashCode() : 0);
        result = 31 * result + ((int_ != null) ? int_.hashCode() : 0);
        result = 31 * result + ((string != null) ? string.hashCode() : 0);
        result = 31 * result + ((dataSource != null) ? dataSource.hashCode() : 0);
        result = 31 * result + ((version != null) ? version.hashCode() : 0);
        return result;
    }

    /**
     * Writes "id", "type" and, for the typed cases, a "value" in the shape valueOf reads back.
     * TYPE_NOT_APPLICABLE and unknown type codes get no value at all.
     */
    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("type", type);
            switch (type) {
                case TYPE_NONE: break;
                case TYPE_BYTE:
                    jsonObject.put("value", byte_);
                    break;
                case TYPE_LONG:
                    jsonObject.put("value", int_);
                    break;
                case TYPE_ARRAY:
                    jsonObject.put("value", new JSONArray(array));
                    break;
                case TYPE_STRING:
                    jsonObject.put("value", string);
                    break;
                case TYPE_VERSION:
                    // A TYPE_VERSION or TYPE_DATA_SOURCE property made with a null value fails
                    // here with a NullPointerException, because the nested object is dereferenced
                    // without a check.
                    jsonObject.put("value", version.toJsonObject());
                    break;
                case TYPE_DATA_SOURCE:
                    jsonObject.put("value", dataSource.toJsonObject());
                    break;
                case TYPE_OBJECT:
                case TYPE_ENUM:
                    throw new UnsupportedOperationException("Not supported in Capture");
                default:
                    break;
            }
        } catch (JSONException e) {
            // Passes the checked JSONException on unchanged, even though toJsonObject does not
            // declare it.
            throw rethrow(e);
        }
        return jsonObject;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the original checked exception is thrown as
        // it is. The declared RuntimeException return value is never produced; it only lets
        // callers write "throw rethrow(e)".
        throw (T) thrown;
    }

    @IntDef ( {
            DEVICE_CAPABILITIES,
            DEVICE_SPECIFIC,
            DEVICE_DATA_FORMAT,
            MONITOR_MODE,
            DEVICE_APPLY_CONFIG,
            DEVICE_FACTORY_RESET,
            DEVICE_DISCONNECT,
            DEVICE_FRIENDLY_NAME,
            DATA_CONFIRMATION_MODE,
            DEVICE_SOUND_CONFIG,
            DEVICE_BLUETOOTH_ADDRESS,
            DEVICE_CONNECT_REASON,
            DEVICE_DATA_SOURCE,
            DEVICE_APP_MODE_STARTUP_ROLE,
            DEVICE_TRIGGER,
            DEVICE_DELETE_BOND,
            DEVICE_PIN_CODE,
            DEVICE_PREAMBLE,
            DEVICE_POSTAMBLE,
            DEVICE_POWER_STATE,
            DEVICE_POWER_OFF,
            DEVICE_STATS_COUNTERS,
            DEVICE_CHANGE_ID,
            DEVICE_RUMBLE_CONFIG,
            DEVICE_TIMERS,
            DEVICE_LOCAL_DECODE_ACTION,
            DEVICE_LOCAL_ACKNOWLEDGEMENT,
            DEVICE_BUTTON_STATUS,
            DEVICE_NOTIFICATIONS,
            DEVICE_CONNECTION_BEEP,
            DEVICE_STAND_MODE,
            CAPTURE_VERSION,
            INTERFACE_VERSION,
            DEVICE_TYPE,
            DATA_CONFIRMATION_ACTION,
            DEVICE_FIRMWARE_VERSION,
            DEVICE_DATA_CONFIRMATION,
            DEVICE_DATA_STORE,
            DEVICE_PROFILE_CONFIG,
            DEVICE_BATTERY_LEVEL,
            DEVICE_SECURITY_MODE,
            CONFIGURATION
    } )
    @Retention ( RetentionPolicy.SOURCE )
    public @interface PropertyId{}
}
