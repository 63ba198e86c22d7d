/*
 * Point with three integer coordinates, zeroed by the constructor.
 */
package it.gm.hotmap;

class JTHMP_Point {
    int x, y, z;

    JTHMP_Point() {
        x = 0;
        y = 0;
        z = 0;
    }
}
