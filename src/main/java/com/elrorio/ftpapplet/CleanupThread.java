/*
 * Background thread that deletes temporary files via TempFileCleaner, then disconnects the
 * registry only if it reports a live connection.
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.registry.Registry;

class CleanupThread extends Thread{

	final AppFrame owner;


	CleanupThread(AppFrame owner){
		this.owner = owner;
	}
	

	@Override
	public void run(){
		TempFileCleaner.deleteAll();
		if (Registry.connected){
			Registry.disconnect();
		}
	}
}
