/*
 * Bridges the React Native layer to native address-book logic and to the Android contacts
 * provider, under the JS module name returned by getName. Most bridge calls validate their
 * arguments, then hand an AsyncTask to startAsyncTaskOnUIThread, which starts it from the UI
 * thread once an Activity exists. The task runs the blocking work on a background thread and
 * settles the JS promise from there. Device contacts are read from ContactsContract.Data rows;
 * loadContacts merges the rows by raw contact id into ChalkContact objects before they are
 * converted to writable maps. The singleton set by createInstance is the instance that getInstance
 * returns.
 */
package com.vuforia.Chalk;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ReactContactManagementModule extends ReactContextBaseJavaModule
{
    /**
     * Lower-case keys below are read from the HashMap the Native calls return; the upper-case
     * RESPONSE_KEY values are the keys of the map sent back to JS. OK and TRUE are compared
     * against the stringified values of that map.
     */
    private static final String GENERIC_ERROR_MSG = "ERROR";
    public static final String OK = "OK";
    public static final String TRUE = "true";
    public static final String FETCH_ERROR = "FETCH_ERROR";
    public static final String RESPONSE_KEY_INVITE_URL = "INVITE_URL";
    public static final String RESPONSE_KEY_UUID = "UUID";
    public static final String RESPONSE_KEY_IS_CHALK_USER = "IS_CHALK_USER";
    public static final String UUID = "uuid";
    public static final String IN_DATABASE = "in_database";
    public static final String INVITE_URL = "invite_url";
    public static final String IS_CHALK_USER = "is_chalk_user";
    public static final String CHALK_UUID = "chalk_uuid";
    public static final String FETCH_ERROR_CODE = "fetch_error_code";

    // Structure
    public static final String RECORD_ID     = "recordID";
    /**
     * Keys of the contact maps that JS passes in, used when rebuilding a ChalkContact from a
     * company record.
     */
    public static final String GIVEN_NAME    = "givenName";
    public static final String FAMILY_NAME   = "familyName";
    public static final String JOB_TITLE     = "jobTitle";
    public static final String INVITE_STATUS = "inviteStatus";
    public static final String HAS_THUMBNAIL = "hasThumbnail";
    public static final String EMAIL         = "email";
    public static final String LABEL         = "label";

    /**
     * Record id that marks a manually entered contact, so no device-contact lookup is attempted
     * for it.
     */
    public static final String DIRECT_ENTRY_CONTACT = "directEntryContact";

    public static final String EMAIL_ADDRESSES = "emailAddresses";
    public static final String DISPLAY_NAME    = "displayName";

    /**
     * Labels given to device emails; any email type not mapped explicitly keeps OTHER.
     */
    public static final String WORK   = "work";
    public static final String HOME   = "home";
    public static final String MOBILE = "mobile";
    public static final String OTHER  = "other";

    /**
     * Fragments for building selections such as "mimetype=? OR mimetype=?", so each MIME type
     * value goes in as a bound argument rather than in the SQL text.
     */
    public static final String QUERY_ARG = "=?";
    public static final String QUERY_OR = "=? OR ";

    /**
     * Kept so the static helpers can reach the context that emitEvent sends through.
     */
    private transient ReactContext applicationContext;

    /**
     * Replaced on every createInstance call, so getInstance returns the most recent module, or
     * null before the first call.
     */
    private static ReactContactManagementModule sReactContactManagementModule = null;

    /**
     * Columns fetched for each Data row; one row holds either a name, an email or an organization,
     * depending on its MIMETYPE. Only the columns that match the row's type are read in
     * loadContacts.
     */
    private transient String[] mProjectionFields = new String[] {
            ContactsContract.Data.RAW_CONTACT_ID, //If not unique individuals can have duplicate entries
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.PHOTO_THUMBNAIL_URI,
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
            ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.CommonDataKinds.Email.TYPE,
            ContactsContract.CommonDataKinds.Email.LABEL,
            ContactsContract.CommonDataKinds.Organization.DATA,
            ContactsContract.CommonDataKinds.Organization.TITLE
    };

    /**
     * Private, so instances come only from createInstance, which also records the singleton.
     */
    private ReactContactManagementModule(ReactApplicationContext reactContext)
    {
        super(reactContext);
        this.applicationContext = reactContext;
    }

    /**
     * Synchronized so two concurrent creations cannot interleave; each call builds a fresh module
     * and overwrites the previous singleton.
     */
    public static synchronized ReactContactManagementModule createInstance(ReactApplicationContext reactContext)
    {
        sReactContactManagementModule = new ReactContactManagementModule(reactContext);
        return sReactContactManagementModule;
    }

    public static ReactContactManagementModule getInstance()
    {
        return sReactContactManagementModule;
    }

    /**
     * Emits on the RCTNativeAppEventEmitter JS module; params may be null, as
     * updateStatusOfInvitedUsers passes.
     */
    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params)
    {
        reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit(eventName, params);
    }

    /**
     * React Native exposes this module to JS under the returned name.
     */
    @Override
    public String getName()
    {
        return "ContactManagementNative";
    }

    /**
     * Resolves synchronously with the device's default zone id, for example a region id such as
     * "Europe/Paris" or an offset id, depending on the system setting.
     */
    @ReactMethod
    public void getLocalTimezoneID(Promise promise)
    {
        promise.resolve(ZoneId.systemDefault().getId());
    }

    /**
     * No-op pair kept for the JS event emitter's listener bookkeeping; events are emitted whether
     * or not anything was registered here.
     */
    @ReactMethod
    public void addListener(String eventName) { }

    @ReactMethod
    public void removeListeners(Integer count) { }

    /**
     * Ignores both arguments and always resolves with an empty string.
     */
    @ReactMethod
    public void getThumbnailPath(String contactId, boolean original, Promise promise)
    {
        promise.resolve("");
    }

    @ReactMethod
    public void clearLastUsedConnectCode()
    {
        Native.clearConnectCodeForRejoin();
    }

    /**
     * A non-null deleteForEmail removes just that email from the contact identified by uuid; null
     * removes the whole contact. The promise resolves with whatever the Native call returns.
     */
    @ReactMethod
    public void deleteContact(String uuid, String deleteForEmail, Promise promise)
    {
        if (deleteForEmail != null)
        {
            promise.resolve(Native.deleteEmailFromChalkAddressBook(uuid, deleteForEmail));
        }
        else
        {
            promise.resolve(Native.deleteFromChalkAddressBook(uuid));
        }

    }

    /**
     * Looks up whether the given emails belong to a Chalk user and inserts the contact into the
     * Chalk address book. It resolves with {UUID, INVITE_URL, IS_CHALK_USER} or rejects with
     * FETCH_ERROR and the native error code.
     */
    @ReactMethod
    public void getChalkUserStatusAndAddToAddressBookAsync(ReadableArray emails, String recordId, ReadableMap direntryName, String inviteId, Promise promise)
    {
        // Null arguments are logged, and the method returns before any task is started.
        if(emails == null || recordId == null || inviteId == null || direntryName == null || promise == null)
        {
            AppLogger.e("Invalid null parameter sent to getChalkUserStatusAndAddToAddressBookAsync");
            return;
        }
        startAsyncTaskOnUIThread(new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object... response)
            {
                // Same length as the input; an entry whose map is null stays null, so indexes line
                // up with the JS array.
                String[] emailAddresses = new String[emails.size()];
                for (int i = 0; i < emails.size(); i++)
                {
                    ReadableMap readableMap = emails.getMap(i);
                    if(readableMap != null)
                    {
                        emailAddresses[i] = readableMap.getString(EMAIL);
                    }
                }

                HashMap<Object, Object> response2;
                // Only the name parts present in the JS map are copied, so the native side may
                // receive an empty map.
                HashMap<Object, Object> directName = new HashMap<Object, Object>();
                if(direntryName.hasKey(GIVEN_NAME))
                {
                    directName.put(GIVEN_NAME, direntryName.getString(GIVEN_NAME));
                }

                if(direntryName.hasKey(FAMILY_NAME))
                {
                    directName.put(FAMILY_NAME, direntryName.getString(FAMILY_NAME));
                }

                // Direct entries pass no ChalkContact and true for the flag; device contacts are
                // fetched by raw id first and pass false.
                if( recordId.equals(DIRECT_ENTRY_CONTACT))
                {
                    response2 = Native.getChalkUserStatusAndInsertIntoAddressBook(inviteId, emailAddresses, null, true, directName);
                }
                else
                {
                    try
                    {
                        ReadableNativeArray arr = getDeviceContact(recordId);
                        // getDeviceContact returns null when the provider query throws. An empty
                        // result array instead makes getMap(0) throw, which the catch below turns
                        // into the same empty-map resolution.
                        if (arr == null)
                        {
                            AppLogger.e("Empty info from the user while obtaining contact status.");
                            promise.resolve(new WritableNativeMap());
                            return null;
                        }
                        ChalkContact contact = ChalkContact.fromReadableNativeMap(arr.getMap(0));
                        response2 = Native.getChalkUserStatusAndInsertIntoAddressBook(inviteId, emailAddresses, contact, false, directName);
                    }
                    catch (Exception e)
                    {
                        AppLogger.e("Error while obtaining contact status: " +  e.getLocalizedMessage());
                        promise.resolve(new WritableNativeMap());
                        return null;
                    }
                }

                // Any code other than exactly "OK" rejects; the other response keys are read only
                // on success.
                if (!response2.get(FETCH_ERROR_CODE).toString().equals(OK)) //Error check
                {
                    promise.reject(FETCH_ERROR, response2.get(FETCH_ERROR_CODE).toString());
                }
                else // Result
                {
                    WritableNativeMap result = new WritableNativeMap();
                    result.putString(RESPONSE_KEY_UUID, response2.get(UUID).toString());
                    result.putString(RESPONSE_KEY_INVITE_URL, response2.get(INVITE_URL).toString());
                    // Only the string "true" yields true; any other stringified value yields
                    // false.
                    result.putBoolean(RESPONSE_KEY_IS_CHALK_USER, response2.get(IS_CHALK_USER).toString().equals(TRUE));
                    promise.resolve(result);
                }
                return null;
            }
        });
    }

    /**
     * Same flow as the add variant, but the native side updates an existing record identified by
     * recordId, and no device lookup or name map is involved.
     */
    @ReactMethod
    public void getChalkUserStatusAndUpdateAddressBookAsync(ReadableArray emails, String recordId, String inviteId, Promise promise)
    {
        if(emails == null || recordId == null || inviteId == null || promise == null)
        {
            AppLogger.e("Invalid null parameter sent to getChalkUserStatusAndUpdateAddressBookAsync");
            return;
        }

        startAsyncTaskOnUIThread(new AsyncTask() {
            @Override
            protected Object doInBackground(Object... response) {

                // Null email maps leave null slots, keeping positions aligned with the JS array.
                String[] emailAddresses = new String[emails.size()];
                for (int i = 0; i < emails.size(); i++) {
                    ReadableMap readableMap = emails.getMap(i);
                    if (readableMap != null) {
                        emailAddresses[i] = readableMap.getString(EMAIL);
                    }
                }

                HashMap<Object, Object> response2 = Native.getChalkUserStatusAndUpdateAddressBook(inviteId, emailAddresses, recordId);
                if (!response2.get(FETCH_ERROR_CODE).toString().equals(OK)) //Error check
                {
                    promise.reject(FETCH_ERROR, response2.get(FETCH_ERROR_CODE).toString());
                }
                else // Result
                {
                    WritableNativeMap result = new WritableNativeMap();
                    result.putString(RESPONSE_KEY_UUID, response2.get(UUID).toString());
                    result.putString(RESPONSE_KEY_INVITE_URL, response2.get(INVITE_URL).toString());
                    result.putBoolean(RESPONSE_KEY_IS_CHALK_USER, response2.get(IS_CHALK_USER).toString().equals(TRUE));
                    promise.resolve(result);
                }
                return null;
            }
        });
    }

    /**
     * Fire-and-forget: there is no promise. On native success, JS hears about it through an
     * "updatedContactEvent" with no payload.
     */
    @ReactMethod
    public void updateStatusOfInvitedUsers(String uuid)
    {
        if(uuid == null)
        {
            AppLogger.e("Invalid null parameter sent to updateStatusOfInvitedUsers");
            return;
        }
        startAsyncTaskOnUIThread(new AsyncTask() {
            @Override
            protected Object doInBackground(Object... response) {

                boolean success = Native.updateStatusOfInvitedUsers(uuid);

                if(success)
                {
                    // Static helpers are called with the enclosing instance because this code runs
                    // inside the anonymous AsyncTask.
                    emitEvent(ReactContactManagementModule.this, getModuleContext(ReactContactManagementModule.this), "updatedContactEvent", null);
                }
                return null;
            }
        });
    }

    /**
     * Resolves with the first contact matching the Chalk UUID or, if there are none, with a
     * placeholder whose names are "Unknown"; it never rejects.
     */
    @ReactMethod
    public void getChalkUserWithChalkUuid(String uuid, Promise promise)
    {
        if(uuid == null || promise == null)
        {
            AppLogger.e("Invalid null parameter sent to getChalkUserWithChalkUuid");
            return;
        }
        startAsyncTaskOnUIThread(new AsyncTask() {
            @Override
            protected Object doInBackground(Object... response)
            {
                // When several contacts share the UUID, only index 0 is returned below.
                ArrayList<ChalkContact> contacts = Native.getUsersForChalkUUID(uuid);
                if (contacts.size() == 0)
                {
                    // Could not find this User in the device address book.  return a dummy fake entry
                    AppLogger.i("in getChalkUserWithChalkUuid, could not find User in device address book with Uuid " + uuid + "\n" );
                    WritableNativeMap result = new WritableNativeMap();
                    result.putString("displayName", "Unknown");
                    result.putString("givenName", "Unknown");
                    result.putString("familyName", "");

                    promise.resolve(result);
                }
                else
                {
                    promise.resolve(contacts.get(0).toWritableNativeMap());
                }
                return null;
            }
        });
    }

    /**
     * Invalid credentials reject right away on the calling thread; otherwise the directory is
     * fetched in the background.
     */
    @ReactMethod
    public void getCompanyContactDir(String accountId, String idToken, Promise promise)
    {
        if (accountId == null || accountId.isEmpty() || idToken == null || idToken.isEmpty())
        {
            promise.reject(GENERIC_ERROR_MSG, "accountId or idToken is not valid");
            return;
        }
        startAsyncTaskOnUIThread(new AsyncTask() {
            @Override
            protected Object doInBackground(Object... response)
            {
                try
                {
                    WritableNativeArray writableNativeArray = new WritableNativeArray();
                    // One-element array used as an out-parameter that the Native call fills with
                    // its status code.
                    String[] errorCode = new String[1];
                    ArrayList<ChalkContact> contactDir = Native.getCompanyDirectory(accountId, idToken, errorCode);
                    // Rejects only when the list is empty and the code does not end in "OK". A
                    // non-empty list resolves even if the code reports an error, and an empty list
                    // whose code ends in "OK" resolves as an empty array.
                    if (contactDir.size() == 0 && !errorCode[0].endsWith(OK))
                    {
                        promise.reject(GENERIC_ERROR_MSG, errorCode[0]);
                    }
                    else
                    {
                        for (ChalkContact contact: contactDir)
                        {
                            writableNativeArray.pushMap(contact.toWritableNativeMap());
                        }
                        promise.resolve(writableNativeArray);
                    }
                }
                catch (Exception e)
                {
                    AppLogger.e("Error when retrieving company directory: " + e.getLocalizedMessage());
                    promise.reject(GENERIC_ERROR_MSG, "EXCEPTION");
                }
                return null;
            }
        });
    }

    /**
     * Failures are logged and resolved as an empty array, so JS cannot tell an error from an empty
     * address book.
     */
    @ReactMethod
    public void getChalkAddressBookContacts(Promise promise)
    {
        startAsyncTaskOnUIThread(new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object... response)
            {
                WritableNativeArray writableNativeArray = new WritableNativeArray();
                try
                {
                    ArrayList<ChalkContact> chalkAddressBookContacts = Native.getChalkAddressBook();
                    for(ChalkContact record: chalkAddressBookContacts)
                    {
                        writableNativeArray.pushMap(record.toWritableNativeMap());
                    }
                    promise.resolve(writableNativeArray);
                }
                catch (Exception e)
                {
                    AppLogger.e("Error when retrieving chalk address book: " + e.getLocalizedMessage());
                    promise.resolve(new WritableNativeArray());
                }
                return null;
            }
        });
    }


    /**
     * Reads every contact's name, email and organization rows from the Data table and resolves
     * with the merged contacts; any exception resolves with an empty array instead.
     */
    @ReactMethod
    public void getDeviceContacts(Promise promise)
    {
        startAsyncTaskOnUIThread(new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object... response)
            {
                Cursor cursor = null;
                try
                {
                    // Query data table on contacts
                    cursor = getReactApplicationContext().getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI, getProjectionFields(), ContactsContract.Data.MIMETYPE + QUERY_OR + ContactsContract.Data.MIMETYPE + QUERY_OR + ContactsContract.Data.MIMETYPE + QUERY_OR + ContactsContract.Data.MIMETYPE + QUERY_ARG, new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null);
                    // The cursor is fully consumed here, before the finally block closes it.
                    WritableNativeArray array = loadContacts(cursor); //Read the cursor
                    promise.resolve(array); //JS Promise success callback
                }
                catch (Exception e)
                {
                    //ignore
                    promise.resolve(new WritableNativeArray());
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Same query as getDeviceContacts with an extra RAW_CONTACT_ID filter, so the result normally
     * holds at most one merged contact. Returns null only when the query or the read throws; the
     * cursor is closed in either case.
     */
    public WritableNativeArray getDeviceContact(String recordId)
    {
        Cursor cursor = null;
        try
        {
            cursor = getReactApplicationContext().getContentResolver()
                    .query(android.provider.ContactsContract.Data.CONTENT_URI, getProjectionFields(),
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? AND (" + ContactsContract.Data.MIMETYPE + QUERY_OR + ContactsContract.Data.MIMETYPE + QUERY_OR + ContactsContract.Data.MIMETYPE + QUERY_OR + ContactsContract.Data.MIMETYPE + QUERY_ARG+ ")",
                            new String[] {recordId,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null); // contacts emails
            return loadContacts(cursor); //Read the cursor
        }
        catch (Exception e)
        {
            AppLogger.e("Exception while query device contacts: " + e.getLocalizedMessage());
            return null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * One pass over the cursor groups rows by raw contact id, each row filling in the part of the
     * contact its MIME type describes. For example, a name row and two email rows sharing raw id 7
     * become one contact with two EmailRecords. Output order follows HashMap iteration, not cursor
     * order. A null cursor yields an empty array.
     */
    public WritableNativeArray loadContacts(Cursor cursor)
    {
        HashMap<String, ChalkContact> rawIdAndContactData = new HashMap<>(); // raw_contact_id vs contact

        while (cursor != null && cursor.moveToNext())
        {
            //Check MIMETYPE for change in Email/Name/Organization
            String mimeType = getCursorString(cursor, ContactsContract.Data.MIMETYPE);
            // Rows without a readable MIME type are skipped before any contact object is created
            // for them.
            if (mimeType == null)
            {
                continue;
            }
            // Created before the type checks, so a row of any other MIME type still produces a
            // contact entry for its raw id.
            ChalkContact chalkContactRecord = getChalkContact(rawIdAndContactData, cursor); // Get/Create ChalkContact Object

            //Note: it is possible to support numbers and photos too by fetching additional records
            if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE))
            {
                chalkContactRecord.setGivenName(getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                chalkContactRecord.setMiddleName(getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                chalkContactRecord.setFamilyName(getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
            }
            else if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE))
            {
                String data = getCursorString(cursor, ContactsContract.CommonDataKinds.Email.ADDRESS);
                // Empty or null addresses are dropped entirely, with no label record added.
                if (!TextUtils.isEmpty(data))
                {
                    // type starts at -1, so a missing TYPE column or an unmapped value such as
                    // TYPE_OTHER leaves the label as OTHER.
                    int type = -1;
                    String label = OTHER;
                    int type_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                    if (type_index >= 0)
                    {
                        type = cursor.getInt(type_index);
                        switch (type)
                        {
                            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                label = HOME;
                                break;
                            case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                                label = MOBILE;
                                break;
                            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                label = WORK;
                                break;
                            case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                                final String customLabel = getCursorString(cursor, ContactsContract.CommonDataKinds.Email.LABEL);
                                // Custom labels are lower-cased with the default locale, so
                                // "Personal" becomes "personal"; a null custom label becomes an
                                // empty string rather than OTHER.
                                label = (customLabel != null) ? customLabel.toLowerCase(Locale.getDefault()) : "";
                                break;
                        }
                    }
                    ChalkContact.EmailRecord record = new ChalkContact.EmailRecord();
                    record.setLabel(label);
                    record.setEmail(data);
                    chalkContactRecord.getEmailAddresses().add(record);
                }
            }
            else if (mimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE))
            {
                // Organization.COMPANY and the projected Organization.DATA name the same data
                // column, so the company value is present in the projection.
                chalkContactRecord.setCompanyName(getCursorString(cursor, ContactsContract.CommonDataKinds.Organization.COMPANY));
                chalkContactRecord.setJobTitle(getCursorString(cursor, ContactsContract.CommonDataKinds.Organization.TITLE));
            }
        }
        WritableNativeArray writableArray = new WritableNativeArray();
        for(ChalkContact value: rawIdAndContactData.values())
        {
            writableArray.pushMap(value.toWritableNativeMap());
        }
        return writableArray;
    }

    // Get/Create ChalkContact object
    private ChalkContact getChalkContact(HashMap<String, ChalkContact> rawIdAndContactData, Cursor cursor)
    {
        String rawId = getCursorString(cursor, ContactsContract.Data.RAW_CONTACT_ID);
        if (rawIdAndContactData.containsKey(rawId))
        {
            //There is already some contact data in record
            return rawIdAndContactData.get(rawId);
        }
        else
        {
            //There is no record, create
            ChalkContact contactData = new ChalkContact();
            rawIdAndContactData.put(rawId, contactData);
            contactData.setRecordID(getCursorString(cursor, ContactsContract.Data.RAW_CONTACT_ID));
            String photoThumbUri = getCursorString(cursor, ContactsContract.Data.PHOTO_THUMBNAIL_URI);
            if(photoThumbUri != null && !photoThumbUri.isEmpty())
            {
                contactData.setHasThumbnail(true);
            }
            return contactData;
        }
    }

    /**
     * Returns null both for a column absent from the projection and for a SQL NULL value, so
     * callers cannot tell the two apart.
     */
    private String getCursorString(Cursor cursor, String column)
    {
        int colIndex = cursor.getColumnIndex(column);
        return (colIndex >= 0) ? cursor.getString(colIndex) : null;
    }

    /**
     * Returns the shared array itself, not a copy.
     */
    private String[] getProjectionFields()
    {
        return mProjectionFields;
    }

    /**
     * Rebuilds a ChalkContact from a company-directory map and inserts it into the Chalk address
     * book. It resolves true once the insert call returns, without checking any result.
     */
    @ReactMethod
    public void getCompanyChalkUserStatusAndAddToAddressBook(ReadableMap companyRecord, Promise promise)
    {
        if(companyRecord == null || promise == null)
        {
            AppLogger.e("Invalid null parameter sent to getCompanyChalkUserStatusAndAddToAddressBook");
            return;
        }
        startAsyncTaskOnUIThread(new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object... response)
            {
                ChalkContact chalkContactRecord = new ChalkContact();
                chalkContactRecord.setRecordID(companyRecord.getString(RECORD_ID));
                chalkContactRecord.setGivenName(companyRecord.getString(GIVEN_NAME));
                chalkContactRecord.setFamilyName(companyRecord.getString(FAMILY_NAME));
                chalkContactRecord.setJobTitle(companyRecord.getString(JOB_TITLE));
                chalkContactRecord.setInviteStatus(companyRecord.getString(INVITE_STATUS));
                chalkContactRecord.setHasThumbnail(companyRecord.getBoolean(HAS_THUMBNAIL));

                ArrayList<ChalkContact.EmailRecord> emailAddresses = new ArrayList<>();
                // A missing array leaves an empty email list; an empty array is logged but still
                // inserted.
                ReadableArray emailList = companyRecord.getArray(EMAIL_ADDRESSES);
                if(emailList != null)
                {
                    if(emailList.size() == 0)
                    {
                        AppLogger.e("getCompanyChalkUserStatusAndAddToAddressBook: missing email element for company contact \n" );
                    }
                    for(int i=0; i < emailList.size(); i++)
                    {
                        ChalkContact.EmailRecord emailRecord = new ChalkContact.EmailRecord();
                        ReadableMap emailRecordObj = emailList.getMap(i);
                        if(emailRecordObj != null)
                        {
                            emailRecord.setEmail(emailRecordObj.getString(EMAIL));
                            emailRecord.setChalkUUID(emailRecordObj.getString(CHALK_UUID));
                            emailRecord.setLabel(emailRecordObj.getString(LABEL));
                        }
                        // The record is added even when its map is null, so the list keeps one
                        // entry per JS element.
                        emailAddresses.add(emailRecord);
                    }
                }
                chalkContactRecord.setEmailAddresses(emailAddresses);
                Native.insertUserIntoChalkAddressBook(chalkContactRecord);
                promise.resolve(true);
                return null;
            }
        });
    }

    /**
     * Runs synchronously on the bridge thread and answers through a callback instead of a promise.
     */
    @ReactMethod
    public void getLastUsedConnectCode(Callback callback)
    {
        callback.invoke(Native.getConnectCodeForRejoin());
    }

    /**
     * AsyncTask.execute must be called on the main thread, so the start is posted there through
     * the current Activity. Plain execute() queues on AsyncTask's serial executor, so these tasks
     * run one at a time.
     */
    public void startAsyncTaskOnUIThread(final android.os.AsyncTask<Object, Object, Object> task)
    {
        Activity activity = getCurrentActivity();
        if ( activity == null )
        {
            AppLogger.i("getCurrentActivity() returned null. Trying to recover...");
            // getCurrentActivity() can return null here; wait until it is available again, on a
            // pool thread, so that the bridge's thread goes on with its other calls meanwhile.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                // Polls every 100 ms with no time limit; an interrupt is printed and the loop
                // simply continues.
                while (getCurrentActivity() == null)
                {
                    try
                    {
                        Thread.sleep( 100 );
                    }
                    catch ( InterruptedException interruptedException )
                    {
                        interruptedException.printStackTrace();
                    }
                }
                AppLogger.d("Recovered getCurrentActivity()");
                // Recursing repeats the null check, so if the Activity disappears again before
                // this call, polling starts over.
                startAsyncTaskOnUIThread(task);
            });
            return;
        }
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                task.execute();
            }
        });
    }

    /**
     * Static accessors that take the module explicitly, letting code inside the anonymous tasks
     * reach its private members.
     */
    static ReactContext getModuleContext(ReactContactManagementModule sReactContactManagementModule) {
        return sReactContactManagementModule.applicationContext;
    }

    static String[] getProjectionFields(ReactContactManagementModule sReactContactManagementModule) {
        return sReactContactManagementModule.getProjectionFields();
    }

    static void emitEvent(ReactContactManagementModule sReactContactManagementModule, ReactContext reactContext, String eventName, WritableMap params) {
        sReactContactManagementModule.sendEvent(reactContext, eventName, params);
    }
}
