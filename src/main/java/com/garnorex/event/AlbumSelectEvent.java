/*
 * Holds no fields or methods, so an instance carries nothing beyond its type.
 */
package com.garnorex.event;

public class AlbumSelectEvent {
}
