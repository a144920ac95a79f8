package com.garnorex.serviceinterface.event;

/**
 * Posted after the shake debug menu changed the page address; CoreActivity reloads the page.
 */
public class SharkChangeEvent {
}
