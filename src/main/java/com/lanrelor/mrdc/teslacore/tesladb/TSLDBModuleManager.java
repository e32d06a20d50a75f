/*
 * Process-wide holder for the database adapter used by TSLDBModule; it creates TSLDBAdapterIml
 * lazily unless another implementation was set first.
 */
package com.lanrelor.mrdc.teslacore.tesladb;

public class TSLDBModuleManager {
	private static TSLDBModuleManager ourInstance = new TSLDBModuleManager();
	
	public static TSLDBModuleManager getInstance() {
		return ourInstance;
	}
	
	private TSLDBModuleManager() {
	}
	
	TSLDBAdapterInterface tsldbAdapterInterface;
	
	public TSLDBAdapterInterface getTSLDBAdapter() {
		if (tsldbAdapterInterface == null) {
			tsldbAdapterInterface = new TSLDBAdapterIml();
		}
		return tsldbAdapterInterface;
	}
	
	/**
	 * Returns the singleton so calls can chain; setting null makes the next get create the default
	 * again.
	 */
	public TSLDBModuleManager setTSLDBAdapterInterface(TSLDBAdapterInterface tsldbAdapterInterface) {
		this.tsldbAdapterInterface = tsldbAdapterInterface;
		return getInstance();
	}
}
