/*
 * Entry point of the AIR native extension; each created context is a new TXSDKContext, whose
 * function map the runtime uses.
 */
package com.syroro.footballgodfather;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class TXSDK implements FREExtension {
	
	@Override
	public FREContext createContext(String extId) {
		return new TXSDKContext();
	}


	@Override
	public void dispose() {

	}


	@Override
	public void initialize() {
	}


	

}
