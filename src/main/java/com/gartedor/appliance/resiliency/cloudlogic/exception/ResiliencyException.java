/*
 * Unchecked wrapper used to rethrow checked I/O and interruption failures without declaring them.
 */
package com.gartedor.appliance.resiliency.cloudlogic.exception;

public final class ResiliencyException extends RuntimeException {
	
	public ResiliencyException(final Throwable cause) {
		
		super(cause);		
	}
}
