package com.garnorex.serviceinterface;

/**
 * Listener passed to HttpService.handleData. No code in the tree calls or implements it yet, so
 * it declares nothing.
 */
public interface HttpResponseListener {
}
