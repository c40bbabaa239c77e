/*
 * Queues runnables and runs each on its own new thread, capping how many run at once through a
 * shared singleton. push adds work and starts whatever fits; each started runnable stays counted
 * as active until didComplete is called for it, which frees the slot, records success and starts
 * more.
 */
package fr.calnevia.campanile.utils;

import java.util.ArrayList;

public class ConnectionManager {
	public static final int MAX_CONNECTIONS = 7;
	
	private ArrayList<Runnable> active = new ArrayList<Runnable>();
	private ArrayList<Runnable> queue = new ArrayList<Runnable>();
	boolean _oneRequestSuccessful=false;
	
	private static ConnectionManager instance;
	
	public static ConnectionManager getInstance() {
		if (instance == null) instance = new ConnectionManager();
		return instance;
	}
	
	public void push(Runnable r, boolean inFront) {
		synchronized (this) {
			if (inFront) queue.add(0, r);
			else queue.add(r);
		}
		startNext();
	}
	
	private void startNext() {
		synchronized (this) {
			// only one connection at a time until a request has succeeded
			int maxAllowed = _oneRequestSuccessful ? MAX_CONNECTIONS : 1;
			while (!queue.isEmpty() && active.size() < maxAllowed) {
				Runnable r = queue.get(0);
				queue.remove(0);
				if (r instanceof HttpConnection) {
					HttpConnection connection = (HttpConnection) r;
					// A queued HttpConnection whose _cancelled flag is set is dropped here,
					// without a thread or an active slot.
					if (connection._cancelled) continue;
				}
				active.add(r);
				Thread t = new Thread(r);
				t.setName("HTTP Connection");
				t.start();
			}
		}
	}
	
	/**
	 * Before any success the cap is 1; the first success lifts it to MAX_CONNECTIONS (7) for this
	 * and every later call.
	 */
	public void didComplete(Runnable r, boolean success) {
		synchronized (this) {
			active.remove(r);
			if (success) _oneRequestSuccessful=true;
			startNext();
		}
	}
}
