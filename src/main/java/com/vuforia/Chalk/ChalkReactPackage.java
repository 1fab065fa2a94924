/*
 * Builds the four modules that JS can call, each through its createInstance factory with the
 * shared context. ChalkBaseActivity registers this list when it creates its React context.
 */
package com.vuforia.Chalk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native modules, which the React context registers for JS.
 */
public class ChalkReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call makes fresh instances, and ReactCallInitModule's factory also replaces the
        // static instance that its getInstance returns.
        return Arrays.asList(
                ReactCallInitModule.createInstance(reactContext),
                ReactSessionSummaryModule.createInstance(reactContext),
                ReactPermissionModule.createInstance(reactContext),
                ReactContactManagementModule.createInstance(reactContext));
    }
}
