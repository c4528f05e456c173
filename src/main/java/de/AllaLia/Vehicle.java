/*
 * Holds one vehicle row for the list: its database id, name and combined make and type text.
 */
package de.AllaLia;

public class Vehicle {

    public String makeAndModel;
    public String name;
    public int id;


}
