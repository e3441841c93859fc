/* Stand-in for the host platform: framework collections (Executor). */
package com.fenvoza.framework.collection;

/**
 * Deferred action, run by a Transaction after it commits.
 */
public abstract class Executor {
	public abstract boolean execute();
}
