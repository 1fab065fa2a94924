/*
 * Converts contacts between React Native maps and Java. fromReadableNativeMap copies each known
 * key that is present and leaves absent ones null or false. toWritableNativeMap writes every field
 * back and adds a derived display name. Key names come from ReactContactManagementModule, except
 * the middle and company name keys, which this class defines. Email records follow the same rules
 * entry by entry, nested in an array.
 */
package com.vuforia.Chalk;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact as JS sees it: names, company, invite status, thumbnail flag and email records, under
 * the keys of ReactContactManagementModule.
 */
public class ChalkContact {
    /**
     * These two keys are defined here rather than taken from ReactContactManagementModule like the
     * others.
     */
    private static final String MIDDLE_NAME = "middleName";
    private static final String COMPANY_NAME = "companyName";

    private String recordID;
    private String givenName;
    private String middleName;
    private String familyName;
    private String companyName;
    private String jobTitle;
    private String inviteStatus;
    private boolean hasThumbnail;
    /**
     * Starts as an empty list, so fromReadableNativeMap can append to it and toWritableNativeMap
     * can iterate it directly; setEmailAddresses replaces the list object itself.
     */
    private List<EmailRecord> emailAddresses = new ArrayList<>();

    public static class EmailRecord {
        private String email;
        private String label;
        private String chalkUUID;

        public void setEmail(String email) {
            this.email = email;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setChalkUUID(String chalkUUID) {
            this.chalkUUID = chalkUUID;
        }
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setInviteStatus(String inviteStatus) {
        this.inviteStatus = inviteStatus;
    }

    public void setHasThumbnail(boolean hasThumbnail) {
        this.hasThumbnail = hasThumbnail;
    }

    /**
     * Returns the contact's own list, not a copy, so additions by the caller appear in the next
     * toWritableNativeMap.
     */
    public List<EmailRecord> getEmailAddresses() {
        return emailAddresses;
    }

    public void setEmailAddresses(ArrayList<EmailRecord> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    private static String string(ReadableMap map, String key) {
        // hasKey is checked first, so a key that JS left out becomes null instead of being read.
        return map.hasKey(key) ? map.getString(key) : null;
    }

    public static ChalkContact fromReadableNativeMap(ReadableNativeMap map) {
        final ChalkContact contact = new ChalkContact();
        contact.recordID = string(map, ReactContactManagementModule.RECORD_ID);
        contact.givenName = string(map, ReactContactManagementModule.GIVEN_NAME);
        contact.middleName = string(map, MIDDLE_NAME);
        contact.familyName = string(map, ReactContactManagementModule.FAMILY_NAME);
        contact.companyName = string(map, COMPANY_NAME);
        contact.jobTitle = string(map, ReactContactManagementModule.JOB_TITLE);
        contact.inviteStatus = string(map, ReactContactManagementModule.INVITE_STATUS);
        // True only when the key exists and holds true; an absent key gives false.
        contact.hasThumbnail = map.hasKey(ReactContactManagementModule.HAS_THUMBNAIL) && map.getBoolean(ReactContactManagementModule.HAS_THUMBNAIL);
        // A missing email array gives null here, and the null test in the loop condition makes the
        // loop run zero times, leaving the list empty.
        final ReadableArray emails = map.hasKey(ReactContactManagementModule.EMAIL_ADDRESSES) ? map.getArray(ReactContactManagementModule.EMAIL_ADDRESSES) : null;
        for (int i = 0; emails != null && i < emails.size(); i++) {
            final EmailRecord record = new EmailRecord();
            // Each email entry follows the same presence rule, so an entry without a label keeps a
            // null label.
            record.email = string(emails.getMap(i), ReactContactManagementModule.EMAIL);
            record.label = string(emails.getMap(i), ReactContactManagementModule.LABEL);
            record.chalkUUID = string(emails.getMap(i), ReactContactManagementModule.CHALK_UUID);
            contact.emailAddresses.add(record);
        }
        return contact;
    }

    public WritableNativeMap toWritableNativeMap() {
        final WritableNativeMap map = new WritableNativeMap();
        map.putString(ReactContactManagementModule.RECORD_ID, recordID);
        map.putString(ReactContactManagementModule.GIVEN_NAME, givenName);
        map.putString(MIDDLE_NAME, middleName);
        map.putString(ReactContactManagementModule.FAMILY_NAME, familyName);
        // Joins given and family names with a space and trims the result; the middle name is not
        // included. Given "Jo" with family "Lim" gives "Jo Lim". Given "Jo" with a null family
        // name gives "Jo". Both null give an empty string.
        map.putString(ReactContactManagementModule.DISPLAY_NAME,
                ((givenName == null ? "" : givenName) + " " + (familyName == null ? "" : familyName)).trim());
        map.putString(COMPANY_NAME, companyName);
        map.putString(ReactContactManagementModule.JOB_TITLE, jobTitle);
        map.putString(ReactContactManagementModule.INVITE_STATUS, inviteStatus);
        map.putBoolean(ReactContactManagementModule.HAS_THUMBNAIL, hasThumbnail);
        final WritableNativeArray emails = new WritableNativeArray();
        for (EmailRecord record : emailAddresses) {
            final WritableNativeMap email = new WritableNativeMap();
            email.putString(ReactContactManagementModule.EMAIL, record.email);
            email.putString(ReactContactManagementModule.LABEL, record.label);
            email.putString(ReactContactManagementModule.CHALK_UUID, record.chalkUUID);
            emails.pushMap(email);
        }
        // The email array is always written, and is empty when the contact has none.
        map.putArray(ReactContactManagementModule.EMAIL_ADDRESSES, emails);
        return map;
    }
}
