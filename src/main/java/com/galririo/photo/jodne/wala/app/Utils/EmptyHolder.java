/*
 * Declares a public class with no fields, methods or behaviour.
 */
package com.galririo.photo.jodne.wala.app.Utils;

public class EmptyHolder {
}
