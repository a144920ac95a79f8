/*
 * Empty abstract class with no fields, constructors or methods.
 */
package com.zalvario;

public abstract class d {
}
