/*
 * Declares an empty class with no fields, methods or data.
 */
package com.tech.bridgebetweencolleges.domain;

public class Iformation {
}
