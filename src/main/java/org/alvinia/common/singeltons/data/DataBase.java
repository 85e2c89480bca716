/*
 * Declares a public class in the data package with no fields or methods.
 */
package org.alvinia.common.singeltons.data;

public class DataBase {
}
