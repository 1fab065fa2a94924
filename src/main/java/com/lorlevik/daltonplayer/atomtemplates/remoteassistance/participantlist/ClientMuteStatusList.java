/*
 * Wraps a native list of ClientMuteStatus elements so Java code can use it as a List, keeping only
 * the native pointer and a flag saying whether this wrapper must free it. Each public List method
 * forwards to a private do* helper that calls the matching ParticipantListJNI function with
 * swigCPtr and this. Results that are element pointers are wrapped in new ClientMuteStatus
 * objects. Adding and removing bump modCount so AbstractList's iterators can detect changes, and
 * delete() frees the native side when owned.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist;

import java.util.AbstractList;
import java.util.RandomAccess;

public class ClientMuteStatusList extends AbstractList<AtomWithParticipantList.ClientMuteStatus> implements RandomAccess {
    /**
     * Native address passed as the first argument of each JNI call; it becomes 0 once delete()
     * runs.
     */
    private transient long swigCPtr;

    /**
     * Decides whether delete() calls delete_ClientMuteStatusList or only forgets the pointer.
     */
    protected transient boolean swigCMemOwn;

    private void doAdd(int index, AtomWithParticipantList.ClientMuteStatus x) {
        ParticipantListJNI.ClientMuteStatusList_doAdd__SWIG_1(this.swigCPtr, this, index, AtomWithParticipantList.ClientMuteStatus.getCPtr(x), x);
    }

    public ClientMuteStatusList(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public static long getCPtr(ClientMuteStatusList obj) {
        // getCPtr(null) returns 0, so the copy constructor passes 0 for a null source.
        return (obj == null) ? 0L : obj.swigCPtr;
    }

    public void add(int index, AtomWithParticipantList.ClientMuteStatus e) {
        // Counts as a structural change for AbstractList's iterators, as do add(e), remove and
        // removeRange.
        this.modCount++;
        doAdd(index, e);
    }

    public AtomWithParticipantList.ClientMuteStatus get(int index) {
        return doGet(index);
    }

    public AtomWithParticipantList.ClientMuteStatus remove(int index) {
        this.modCount++;
        return doRemove(index);
    }

    public AtomWithParticipantList.ClientMuteStatus set(int index, AtomWithParticipantList.ClientMuteStatus e) {
        // Replacing an element keeps the size, so modCount is not touched here.
        return doSet(index, e);
    }

    public ClientMuteStatusList(int count, AtomWithParticipantList.ClientMuteStatus value) {
        this(ParticipantListJNI.new_ClientMuteStatusList__SWIG_2(count, AtomWithParticipantList.ClientMuteStatus.getCPtr(value), value), true);
    }

    private void doAdd(AtomWithParticipantList.ClientMuteStatus x) {
        ParticipantListJNI.ClientMuteStatusList_doAdd__SWIG_0(this.swigCPtr, this, AtomWithParticipantList.ClientMuteStatus.getCPtr(x), x);
    }

    public boolean add(AtomWithParticipantList.ClientMuteStatus e) {
        this.modCount++;
        doAdd(e);
        // Appending cannot be refused, so the result is always true.
        return true;
    }

    public ClientMuteStatusList() {
        this(ParticipantListJNI.new_ClientMuteStatusList__SWIG_0(), true);
    }

    public ClientMuteStatusList(ClientMuteStatusList other) {
        // The new native list is built from the other list's pointer and is owned by this wrapper.
        this(ParticipantListJNI.new_ClientMuteStatusList__SWIG_1(getCPtr(other), other), true);
    }

    public ClientMuteStatusList(Iterable<AtomWithParticipantList.ClientMuteStatus> initial) {
        this();
        for (AtomWithParticipantList.ClientMuteStatus element : initial) {
            add(element);
        }
    }

    public ClientMuteStatusList(AtomWithParticipantList.ClientMuteStatus[] initial) {
        this();
        // For a three-element array this calls reserve(3), then add three times, raising modCount
        // by 3.
        reserve(initial.length);
        for (AtomWithParticipantList.ClientMuteStatus element : initial) {
            add(element);
        }
    }

    private AtomWithParticipantList.ClientMuteStatus doGet(int index) {
        // The wrapper gets false for ownership, while doRemove and doSet hand back wrappers
        // flagged true.
        return new AtomWithParticipantList.ClientMuteStatus(ParticipantListJNI.ClientMuteStatusList_doGet(this.swigCPtr, this, index), false);
    }

    private AtomWithParticipantList.ClientMuteStatus doRemove(int index) {
        return new AtomWithParticipantList.ClientMuteStatus(ParticipantListJNI.ClientMuteStatusList_doRemove(this.swigCPtr, this, index), true);
    }

    private void doRemoveRange(int fromIndex, int toIndex) {
        ParticipantListJNI.ClientMuteStatusList_doRemoveRange(this.swigCPtr, this, fromIndex, toIndex);
    }

    private AtomWithParticipantList.ClientMuteStatus doSet(int index, AtomWithParticipantList.ClientMuteStatus e) {
        return new AtomWithParticipantList.ClientMuteStatus(ParticipantListJNI.ClientMuteStatusList_doSet(this.swigCPtr, this, index, AtomWithParticipantList.ClientMuteStatus.getCPtr(e), e), true);
    }

    private int doSize() {
        return ParticipantListJNI.ClientMuteStatusList_doSize(this.swigCPtr, this);
    }

    public long capacity() {
        return ParticipantListJNI.ClientMuteStatusList_capacity(this.swigCPtr, this);
    }

    public void clear() {
        ParticipantListJNI.ClientMuteStatusList_clear(this.swigCPtr, this);
    }

    /**
     * Synchronized, so two threads calling delete() cannot both see a non-zero owned pointer; the
     * flag and pointer are cleared so repeat calls do nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                ParticipantListJNI.delete_ClientMuteStatusList(this.swigCPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    protected void finalize() {
        // Lets the garbage collector release an owned native list that was never deleted
        // explicitly.
        delete();
    }

    public boolean isEmpty() {
        return ParticipantListJNI.ClientMuteStatusList_isEmpty(this.swigCPtr, this);
    }

    /**
     * Used by AbstractList when a subList is cleared; toIndex is exclusive.
     */
    protected void removeRange(int fromIndex, int toIndex) {
        this.modCount++;
        doRemoveRange(fromIndex, toIndex);
    }

    public void reserve(long n) {
        ParticipantListJNI.ClientMuteStatusList_reserve(this.swigCPtr, this, n);
    }

    public int size() {
        return doSize();
    }
}
