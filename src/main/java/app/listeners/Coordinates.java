/*
 * Holds one latitude and longitude pair as plain strings, with no parsing or checks.
 */
package app.listeners;

public class Coordinates {
    public String latitude;
    public String longitude;
    public Coordinates(){}
    public Coordinates(String pLatitude, String pLongitude){
        latitude  = pLatitude;
        longitude = pLongitude;
    }
}
