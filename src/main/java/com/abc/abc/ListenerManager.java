/*
 * Holds one process-wide list, which PushDemoReceiver walks in insertion order for every push it
 * parses.
 */
package com.abc.abc;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners that PushDemoReceiver tells of each push message.
 */
public class ListenerManager {
	public static final List<PushDemoReceiver.NotificationListener> notificationListener = new ArrayList<PushDemoReceiver.NotificationListener>();
}
