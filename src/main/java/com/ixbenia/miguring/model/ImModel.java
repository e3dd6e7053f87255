/*
 * Declares an empty model class with no fields or methods.
 */
package com.ixbenia.miguring.model;

public class ImModel {

}
