/*
 * Point with three double coordinates, all starting at zero.
 */
package it.gm.hotmap;

class JTHMP_GeoPoint {
    public double x = 0;
    public double y = 0;
    public double z = 0;
}
