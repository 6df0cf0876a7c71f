/*
 * A plain pair of a name and its value, both strings.
 */
package com.wellaren.data;

public class NameValue {
    public String name;
    public String value;
}
