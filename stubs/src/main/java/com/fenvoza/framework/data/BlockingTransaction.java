/* Stand-in for the host platform: framework data layer (BlockingTransaction). */
package com.fenvoza.framework.data;

/**
 * Transaction used for large deletions, committed several times; close() releases what is left.
 */
public class BlockingTransaction extends Transaction {
	public void close() {
		clear();
	}
}
