package com.cyrotia.audioguide.data.providers;

/**
 * A provider that hands a request it cannot serve to the next provider of the chain.
 */
public abstract class AbstractAccessProviderChain implements IResourceAccessProvider {
	protected IResourceAccessProvider next;

	public void setNext(IResourceAccessProvider next) {
		this.next = next;
	}
}
