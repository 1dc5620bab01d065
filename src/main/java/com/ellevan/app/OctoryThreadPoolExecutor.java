/*
 * A lazily created shared pool with 15 core threads, up to 30 threads and a 20-slot queue. When
 * all 30 threads are busy and the queue is full, the oldest queued task is dropped to admit the
 * new one.
 */
package com.ellevan.app;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OctoryThreadPoolExecutor extends ThreadPoolExecutor {
	private static OctoryThreadPoolExecutor instance;
	
	private OctoryThreadPoolExecutor() {
		super(15, 30, 1, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(20), new DiscardOldestPolicy());
	}
	
	public static OctoryThreadPoolExecutor getInstance(){
		if(instance == null){
			instance = new OctoryThreadPoolExecutor();
		}
		
		return instance;
	}

}
