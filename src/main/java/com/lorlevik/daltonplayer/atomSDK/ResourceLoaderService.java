/*
 * Handle on the engine's resource loader. The two static getters read scheme constants from the
 * native side without any instance. createTempFile and getHttpHeaderProvider return new owning
 * wrappers that the caller deletes or leaves to the finalizer.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * The engine's resource loader: URI schemes of the app's resources, temporary files, and the headers for requests.
 */
public class ResourceLoaderService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ResourceLoaderService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ResourceLoaderService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * The URI scheme of files that the app keeps for the user.
   */
  public static String getKAppUserResource() {
    return AtomSDKJNI.ResourceLoaderService_kAppUserResource_get();
  }

  /**
   * The URI scheme of the app's bundled assets, as in app-bundle:///vanilla_chalk.json.
   */
  public static String getKAppBundleResource() {
    return AtomSDKJNI.ResourceLoaderService_kAppBundleResource_get();
  }

  /**
   * Completes with the absolute path of a new empty file.
   */
  public CompletableStringFuture createTempFile(String prefix, String suffix) {
    // The path arrives later through the returned future, which owns its native pointer.
    return new CompletableStringFuture(AtomSDKJNI.ResourceLoaderService_createTempFile(swigCPtr, this, prefix, suffix), true);
  }

  public HttpHeaderProvider getHttpHeaderProvider() {
    long cPtr = AtomSDKJNI.ResourceLoaderService_getHttpHeaderProvider(swigCPtr, this);
    // A 0 pointer means the engine has no provider and becomes null, which
    // HttpHeaderProvider.toIntf turns into a null Intf.
    return (cPtr == 0) ? null : new HttpHeaderProvider(cPtr, true);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_ResourceLoaderService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
