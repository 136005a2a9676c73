/*
 * Empty marker interface that declares no methods for implementers to supply.
 */
package com.torreto.gallerylocker.callback;

public interface Marker {
}
