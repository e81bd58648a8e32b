/*
 * Hands React Native one CyririoBridgeModule per React context and no view managers.
 */
package com.cyririo.CyririoMobile;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers CyririoBridgeModule with React Native and supplies no native views.
 */
public class CyririoBridgeModulePackage implements ReactPackage {
	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		List<NativeModule> modules = new ArrayList<>();
		// Constructing the module also replaces its static reactContext with the context given
		// here, which every module method then uses.
		modules.add(new CyririoBridgeModule(reactContext));
		return modules;
	}
}
