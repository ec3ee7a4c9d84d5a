package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.registry.Registry;

class CleanupThread extends Thread{

	final AppWorker owner;


	CleanupThread(AppWorker owner){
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
