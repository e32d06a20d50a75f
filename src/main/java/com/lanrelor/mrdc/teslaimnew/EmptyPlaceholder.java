/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanrelor.mrdc.teslaimnew;

public class EmptyPlaceholder{

}
