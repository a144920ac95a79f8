/*
 * Empty abstract base class that declares no fields or methods.
 */
package com.garnorex;

public abstract class SensorDataBase {

}
