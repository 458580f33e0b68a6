/*
 * Declares an empty public class with no fields or methods.
 */
package com.alnetec.mikro;

public class mikrocontrollerStruktur 
{
}
