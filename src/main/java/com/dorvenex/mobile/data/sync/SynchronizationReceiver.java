/*
 * Gives the base receiver SynchronizationService as the service class it works with. It holds no
 * state of its own.
 */
package com.dorvenex.mobile.data.sync;

import com.zalveza.tkmbusiness.sync.AbstractSynchronizationReceiver;

/**
 * SynchronizationReceiver defines the corresponding service class.
 */
public class SynchronizationReceiver extends AbstractSynchronizationReceiver {
	@Override
	protected Class<?> getSynchroServiceClass() {
		return SynchronizationService.class;
	}
}
