/*
 * Holds the single extension service for template source processors. getInstance creates it lazily
 * through findInstance under a ReentrantLock, rechecking inside the lock so concurrent first
 * callers perform only one lookup.
 */
package com.fenvoza.contentcore.service;

import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.framework.template.ITemplateSourceProcessor;

import java.util.concurrent.locks.ReentrantLock;

public class CMSSourceProcessorService extends AbstractExtendService<ITemplateSourceProcessor> {
	private static CMSSourceProcessorService instance;
	private static ReentrantLock lock = new ReentrantLock();

	public static CMSSourceProcessorService getInstance() {
		if (instance == null) {
			lock.lock();
			try {
				if (instance == null) {
					instance = findInstance(CMSSourceProcessorService.class);
				}
			} finally {
				lock.unlock();
			}
		}
		return instance;
	}
}
