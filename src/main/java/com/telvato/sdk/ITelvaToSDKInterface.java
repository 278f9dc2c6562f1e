/*
 * Empty interface; it declares no methods of its own.
 */
package com.telvato.sdk;

public interface ITelvaToSDKInterface {
}
